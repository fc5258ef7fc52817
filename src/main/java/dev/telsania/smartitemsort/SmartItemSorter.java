/*
 * Turns an item frame hanging on a dispenser into a sorter that sends the dispenser's stacks to
 * matching item frames nearby. The constructor checks the frame, keeps a snapshot of the dispenser
 * and takes the shared TargetFinder for the dispenser's location from TargetFinderRegistry. Each
 * dispense call sends at most one stack: it drops a copy of the stack at a randomly chosen target
 * frame and then clears the source slot. A shulker box that still holds items is emptied one inner
 * stack per call, and shulkerboxSlot carries its slot from one call to the next. The static
 * teleportItem does the same for a loose item entity, but it moves the entity instead of dropping
 * a new one.
 */
package dev.telsania.smartitemsort;

import dev.telsania.smartitemsort.operations.Operation;

import java.util.function.Supplier;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.Dispenser;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

public class SmartItemSorter {
    /**
     * A frame is accepted only if the entity is valid, its type is exactly ITEM_FRAME, it holds an
     * item accepted by activationItemChoice and the block it hangs on is a dispenser. The type
     * test runs before the cast, so other entities are rejected instead of failing the cast.
     */
    public static boolean isValid(Entity entity) {
        if (!entity.isValid()) {
            return false;
        }

        if (!entity.getType().equals(EntityType.ITEM_FRAME)) {
            return false;
        }

        ItemFrame itemFrame = (ItemFrame) entity;

        if (!SmartItemSortTag.activationItemChoice.test(itemFrame.getItem())) {
            return false;
        }

        // Stepping from the frame's own block toward its attached face gives the block the frame
        // hangs on.
        Block attachedBlock = itemFrame.getLocation().getBlock().getRelative(itemFrame.getAttachedFace());
        return attachedBlock.getType().equals(Material.DISPENSER);
    }

    /**
     * Finds targets around the given location within the plugin's maximum teleport distance, then
     * moves the existing entity to one of them. The velocity is zeroed after a successful teleport
     * so the item keeps none of its earlier motion. With no targets the entity is left where it
     * is.
     */
    public static void teleportItem(SmartItemSort plugin, Item drop, Location from) {
        plugin.trace(() -> String.format("teleportItem(%s)", drop));

        TargetFinderRegistry registry = TargetFinderRegistry.getInstance(plugin);
        TargetFinder targetFinder = registry.get(from, plugin.getMaxTeleportDistance());

        ItemStack item = drop.getItemStack();
        ItemFrame[] targets = targetFinder.getCachedTargets(item);

        if (targets.length == 0) {
            plugin.debug(() -> String.format("teleportItem: no item frames found for %s", item.serialize()));
            return;
        }

        int targetCount = targets.length;
        // Math.random() is below 1, so the index stays below the count; for example, with 3
        // targets and a random value of 0.7, (int) 2.1 gives index 2.
        int targetIndex = targetCount > 1 ? (int) (Math.random() * targetCount) : 0;

        Location destination = targets[targetIndex].getLocation();

        if (drop.teleport(destination)) {
            drop.setVelocity(new Vector(0, 0, 0));
            plugin.debug(() -> String.format("teleportItem: teleport %s to %s", item, destination));
        } else {
            plugin.debug(() -> String.format("teleportItem: failed to teleport %s to %s", item, destination));
        }
    }

    private final SmartItemSort plugin;
    private final ItemFrame itemFrame;
    private final Dispenser dispenser;
    private final TargetFinder targetFinder;

    // slot of the shulker box currently being emptied, or -1 if none
    private int shulkerboxSlot = -1;
    /**
     * Raised by markActivity once for each stack that is sent.
     */
    private int itemsTeleported = 0;
    /**
     * Only stored and returned through the accessors here.
     */
    private long lastTick = 0;

    /**
     * The plugin and frame fields are set before the check, but isValid is static and does not
     * depend on them. maxTeleportDistance is used only if the registry has no finder for this
     * location yet; an existing finder keeps its own distance.
     */
    public SmartItemSorter(SmartItemSort plugin, ItemFrame itemFrame, long maxTeleportDistance) {
        this.plugin = plugin;
        this.itemFrame = itemFrame;

        if (!isValid(itemFrame)) {
            throw new RuntimeException("Smart Item Sorter constructor provided incorrect block");
        }

        Block attachedBlock = itemFrame.getLocation().getBlock().getRelative(itemFrame.getAttachedFace());
        // This snapshot is kept for the object's lifetime, while getContainer reads a fresh state
        // on every call.
        dispenser = (Dispenser) attachedBlock.getState();
        targetFinder = TargetFinderRegistry.getInstance(this.plugin).get(attachedBlock.getLocation(), maxTeleportDistance);

        // Names the block first, then hides the frame if configured, so a new sorter is named and
        // hidden right away.
        refresh();
        refreshFrameAppearance();
    }

    public long getLastTick() {
        return lastTick;
    }

    public ItemFrame getItemFrame() {
        return itemFrame;
    }

    @NotNull
    public Dispenser getDispenser() {
        return dispenser;
    }

    public Block getBlock() {
        return getDispenser().getBlock();
    }

    @NotNull
    public World getWorld() {
        return getDispenser().getWorld();
    }

    public int getX() {
        return getDispenser().getX();
    }

    public int getY() {
        return getDispenser().getY();
    }

    public int getZ() {
        return getDispenser().getZ();
    }

    public Location getLocation() {
        return getDispenser().getLocation();
    }

    public boolean isBlockPowered() {
        return getBlock().isBlockPowered();
    }

    public boolean isValid() {
        return isValid(itemFrame);
    }

    public boolean isEmpty() {
        // Reads the inventory through a fresh block state, so it reflects the current contents.
        return getInventory().isEmpty();
    }

    public boolean isLoaded() {
        return getBlock().getChunk().isLoaded();
    }

    public void setLastTick(long tickCount) {
        this.lastTick = tickCount;
    }

    public void refresh() {
        updateBlockName();
    }

    /**
     * While hiding is enabled, the frame is invisible exactly when it holds the activation item.
     * TargetFinder skips invisible frames, so a hidden sorter frame never receives items.
     */
    public void refreshFrameAppearance() {
        if (plugin.hideFrameWhenValid()) {
            itemFrame.setVisible(! SmartItemSortTag.activationItemChoice.test(itemFrame.getItem()));
        }
    }

    /**
     * Removes the custom name. The update is forced and applies no physics. It writes a fresh
     * state, since the stored snapshot would also put back the contents of construction time.
     */
    public void reset() {
        Dispenser dispenser = (Dispenser) getBlock().getState();
        dispenser.setCustomName(null);
        dispenser.update(true, false);
    }

    /**
     * When showActivity is on, each sent stack turns the frame one step clockwise, which shows
     * that the sorter is working.
     */
    public void markActivity() {
        itemsTeleported++;

        if (plugin.showActivity()) {
            ItemFrame itemFrame = getItemFrame();
            itemFrame.setRotation(itemFrame.getRotation().rotateClockwise());
        }
    }

    /**
     * Returns true when one stack was sent. A remembered slot is tried first. If that slot no
     * longer holds a shulker box (it is empty or holds some other item), the slot is forgotten and
     * the normal scan runs.
     */
    public boolean dispense() {
        trace(() -> String.format("ActivateDispenser: dispense from %s", this));
        Inventory inventory = getInventory();

        if (shulkerboxSlot >= 0) {
            ItemStack item = inventory.getItem(shulkerboxSlot);
            BlockStateMeta shulkerBoxMeta = getShulkerBoxMeta(item);
            Inventory shulkerInventory = getShulkerboxInventory(shulkerBoxMeta);

            if (shulkerInventory == null) {
                // The slot no longer holds a shulker box, so it is forgotten before the scan
                // below.
                shulkerboxSlot = -1;
            } else {
                if (! shulkerInventory.isEmpty()) {
                    if (dispenseFromShulkerbox(item, shulkerBoxMeta)) {
                        return true;
                    }

                    // nothing inside has a target, so the other slots get a turn
                    return dispenseFromInventory(inventory);
                }

                // the shulker box is empty, so send the box itself
                if (dispenseItem(item)) {
                    // The slot is cleared only after the drop succeeds, so a box with no target
                    // stays in place. shulkerboxSlot is left set; the next call finds nothing
                    // there and resets it.
                    inventory.clear(shulkerboxSlot);
                    markActivity();
                    return true;
                }
            }
        }

        // This scan also runs when sending an empty remembered box fails; that slot is then tried
        // again as an ordinary stack.
        return dispenseFromInventory(inventory);
    }

    @Override
    public String toString() {
        // Prints the world name and block coordinates, for example "world(10,64,-3)".
        return String.format("%s(%d,%d,%d)", getWorld().getName(), getX(), getY(), getZ());
    }

    @Override
    public boolean equals(Object obj) {
        // Two sorters are equal when their dispensers are equal. Any other argument is compared
        // directly with this sorter's dispenser.
        if (obj instanceof SmartItemSorter otherSorter) {
            Dispenser other = otherSorter.getDispenser();
            return getDispenser().equals(other);
        }

        return getDispenser().equals(obj);
    }

    @Override
    public int hashCode() {
        // Uses the dispenser's hash so that it agrees with equals.
        return getDispenser().hashCode();
    }

    @NotNull
    private Container getContainer() {
        return (Container)getBlock().getState();
    }

    @NotNull
    private Inventory getInventory() {
        return getContainer().getInventory();
    }

    /**
     * Writes the configured name onto the snapshot taken in the constructor and forces the update.
     */
    private void updateBlockName() {
        Dispenser dispenser = getDispenser();
        debug(() -> String.format("block data %s.", dispenser.getBlockData()));
        dispenser.setCustomName(plugin.getPluginConfig().getCustomName());
        dispenser.update(true);
    }

    /**
     * The block state in the meta is taken, one stack is sent from its inventory, and the changed
     * state is then written back into the meta and the item. Without that write-back, the box item
     * would still hold the stack that was just dropped.
     */
    private boolean dispenseFromShulkerbox(ItemStack item, BlockStateMeta shulkerBoxMeta) {
        ShulkerBox shulker = (ShulkerBox) shulkerBoxMeta.getBlockState();
        Inventory shulkerInventory = shulker.getInventory();
        if (dispenseFromInventory(shulkerInventory)) {
            // write the changed contents back into the shulker box item
            shulker.update();
            shulkerBoxMeta.setBlockState(shulker);
            item.setItemMeta(shulkerBoxMeta);
            return true;
        }

        return false;
    }

    /**
     * Scans slots in order, and the first slot that sends successfully ends the scan. Empty slots
     * and stacks with no target are passed over, so one stack with no target does not block the
     * slots after it.
     */
    private boolean dispenseFromInventory(Inventory inventory) {
        for (int i = 0; i < inventory.getSize(); ++i) {
            ItemStack item = inventory.getItem(i);

            if (! Operation.isItemProvided(item)) {
                continue;
            }

            BlockStateMeta shulkerBoxMeta = getShulkerBoxMeta(item);
            Inventory shulkerInventory = getShulkerboxInventory(shulkerBoxMeta);

            // A null inventory means the stack is not a shulker box. An empty box is sent whole,
            // like any other stack.
            if (shulkerInventory == null || shulkerInventory.isEmpty()) {
                if (dispenseItem(item)) {
                    inventory.clear(i);
                    markActivity();
                    return true;
                }

                continue;
            }

            // A box with contents is opened instead of sent. Its slot is remembered so later calls
            // keep emptying it; a box with nothing to send is skipped like any other stack.
            if (dispenseFromShulkerbox(item, shulkerBoxMeta)) {
                shulkerboxSlot = i;
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false when no item is given, when no frame matches or when the chosen frame has no
     * world. The caller clears the slot only when this returns true.
     */
    private boolean dispenseItem(ItemStack item) {
        if (! Operation.isItemProvided(item)) {
            return false;
        }

        trace(() -> String.format("ActivateDispenser: dispense %s from %s", item, this));
        ItemFrame[] targets = targetFinder.getCachedTargets(item);

        if (targets.length == 0) {
            debug(() -> String.format("ActivateDispenser: no item frames found for %s", item));
            debug(() -> String.format("ActivateDispenser: %s", item.serialize()));
            return false;
        }

        int targetCount = targets.length;
        // Picks a random target in the same way as teleportItem.
        int targetIndex = targetCount > 1 ? (int) (Math.random() * targetCount) : 0;

        Location destination = targets[targetIndex].getLocation();

        debug(() -> String.format("ActivateDispenser: dispense %s to %s", item, destination));

        World destWorld = destination.getWorld();
        if (destWorld == null) {
            error(() -> String.format("ActivateDispenser: destination for %s has no world?!?", item));
            return false;
        }

        // Spawns a new entity carrying the whole stack and zeroes its velocity so it stays at the
        // frame's position.
        Item droppedItem = destWorld.dropItem(destination, item);
        droppedItem.setVelocity(new Vector(0, 0, 0));
        return true;
    }

    /**
     * Returns the meta only when it holds a shulker box state. A null item, any other meta or any
     * other block state gives null.
     */
    private BlockStateMeta getShulkerBoxMeta(ItemStack item) {
        if (item == null) {
            return null;
        }

        ItemMeta itemMeta = item.getItemMeta();

        if (itemMeta instanceof BlockStateMeta blockStateMeta) {
            if (! (blockStateMeta.getBlockState() instanceof ShulkerBox)) {
                return null;
            }

            return blockStateMeta;
        }

        return null;
    }

    /**
     * Accepting null lets callers chain this after getShulkerBoxMeta and test for null only once.
     */
    private Inventory getShulkerboxInventory(BlockStateMeta blockStateMeta) {
        if (blockStateMeta == null) {
            return null;
        }

        ShulkerBox shulker = (ShulkerBox) blockStateMeta.getBlockState();
        return shulker.getInventory();
    }

    private void debug(Supplier<String> message) {
        plugin.debug(message);
    }

    private void error(Supplier<String> message) {
        plugin.error(message);
    }

    private void trace(Supplier<String> message) {
        plugin.trace(message);
    }
}
