/*
 * Wraps one dispenser that has an activated item frame on it as an item sorter, and moves items
 * from the dispenser to nearby framed targets. The static isValid test decides whether a frame
 * qualifies, and the constructor rejects any frame that fails it. The constructor then names the
 * dispenser and obtains a TargetFinder that TargetFinderRegistry shares per dispenser block. Each
 * dispense call picks a random stack from the live inventory, passes it through transferItem to
 * the plugin together with that finder, and writes back whatever is left. markActivity counts each
 * successful move and can rotate the frame as a visible signal.
 */
package dev.telsania.smartitemsort.plugin;

import dev.telsania.smartitemsort.plugin.loggers.LogDesc;
import dev.telsania.smartitemsort.portable.inventory.GenericInventory;
import dev.telsania.smartitemsort.portable.inventory.IInventory;

import java.util.function.Supplier;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.Dispenser;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class SmartItemSorter
{
    /**
     * Checks in order that the entity still exists, that the config accepts it as a sorter frame,
     * that it holds the activation item, and that the block it hangs on is a dispenser. The cast
     * to ItemFrame relies on the config check passing first.
     */
    public static boolean isValid(SmartItemSortPlugin plugin, Entity entity)
    {
        if (! entity.isValid())
            return false;

        if (! plugin.getPluginConfig().isItemSorterItemFrame(entity))
            return false;

        ItemFrame itemFrame = (ItemFrame) entity;

        if (! plugin.isActivationItem(itemFrame.getItem()))
            return false;

        // The frame occupies its own block, so one step toward its attached face reaches the block
        // it hangs on.
        Block attachedBlock = itemFrame.getLocation().getBlock().getRelative(itemFrame.getAttachedFace());

        return attachedBlock.getType().equals(Material.DISPENSER);
    }

//region Constructor

    public SmartItemSorter(
            SmartItemSortPlugin     plugin,
            ItemFrame               itemFrame,
            long                    maxTeleportDistance)
    {
        this.plugin = plugin;
        this.itemFrame = itemFrame;

        // Rechecked here so that no instance exists for a frame that fails the static test.
        if (! isValid(plugin, itemFrame))
            throw new RuntimeException("Smart Item Sorter constructor provided incorrect block");

        Block attachedBlock = itemFrame.getLocation().getBlock().getRelative(itemFrame.getAttachedFace());
        // A snapshot taken now: getDispenser, equals and hashCode use it, while inventory access
        // goes through a fresh state on each call.
        this.dispenser       = (Dispenser) attachedBlock.getState();

        // Sorters on the same dispenser block share one TargetFinder and its caches, and the
        // distance only takes effect when the registry first creates that finder.
        this.targetFinder    = TargetFinderRegistry.getInstance(this.plugin).get(attachedBlock.getLocation(), maxTeleportDistance);

        refresh();
        // A hidden frame is skipped by TargetFinder.isCandidateTarget, which ignores invisible
        // frames.
        refreshFrameAppearance();
    }

    public long getLastTick() {
        return this.lastTick;
    }

    public ItemFrame getItemFrame() { return this.itemFrame; }

    @NotNull
    public Dispenser getDispenser()
    {
        return this.dispenser;
    }

    public Block getBlock()
    {
        return getDispenser().getBlock();
    }

    @NotNull
    public World    getWorld() { return getDispenser().getWorld(); }

    public int      getX()     { return getDispenser().getX();    }

    public int      getY()     { return getDispenser().getY();    }

    public int      getZ()     { return getDispenser().getZ();    }

    public Location getLocation() { return getDispenser().getLocation(); }

    public boolean  isBlockPowered()
    {
        return getBlock().isBlockPowered();
    }

    public boolean isValid() {
        return isValid(plugin, itemFrame);
    }

    public boolean isEmpty() { return getInventory().isEmpty(); }

    public boolean isLoaded()
    {
        Block block = getBlock();
        // Converts block coordinates to chunk coordinates with an arithmetic shift, which floors:
        // x = 35 gives chunk 2 and x = -17 gives chunk -2.
        return block.getWorld().isChunkLoaded(block.getX() >> 4, block.getZ() >> 4);
    }

    public void setLastTick(long tickCount) {
        this.lastTick = tickCount;
    }

    public void refresh()
    {
        updateBlockName();
    }

    public void refreshFrameAppearance()
    {
        // Visibility follows the activation item: holding it hides the frame and losing it shows
        // the frame again. With the option off, the frame is left as it is.
        if (plugin.hideFrameWhenValid())
            itemFrame.setVisible(! plugin.isActivationItem(itemFrame.getItem()));
    }

    public void reset()
    {
        // A fresh state: the stored one is a snapshot from construction, and a forced write of it
        // would put back the contents the dispenser had then.
        Dispenser dispenser = (Dispenser) getBlock().getState();

        dispenser.setCustomName(null);
        // A forced write without physics, so removing the name does not update neighbouring
        // blocks.
        dispenser.update(true, false);
    }


    public void markActivity()
    {
        // Counts one per call. The rotation is only a signal, because rotation plays no part in
        // isValid or in target selection.
        this.itemsTeleported++;

        if (plugin.showActivity())
        {
            ItemFrame itemFrame = getItemFrame();
            itemFrame.setRotation(itemFrame.getRotation().rotateClockwise());
        }
    }

//endregion

//region Item Manipulation

    public boolean dispense() {
        trace(() -> String.format("dispense: dispense from %s", this));

        // Builds a fresh inventory view on each call, and InventoryMgr both picks the stack and
        // later rewrites the slot it came from.
        IInventory inventory = new GenericInventory(getInventory());
        IInventoryMgr inventoryMgr = new InventoryMgr(plugin, inventory);

        ItemStack itemStack = inventoryMgr.getRandomItemStack();

        // The transfer may replace or drop the stack, and after a drop or remove SmartItemStack
        // reports null.
        ISmartItem smartItems = new SmartItemStack(itemStack);
        transferItem(smartItems);
        ItemStack remainder = smartItems.getItemStack();

        // Null means the whole stack left, for example as a dropped entity, so the chosen slot is
        // emptied.
        if (remainder == null) {
            inventoryMgr.clearItems();
            trace(() -> "dispense: all items transferred. Clearing inventory slot");
            markActivity();
            return true;
        }

        trace(() -> String.format("dispense: compare %s to %s", remainder, itemStack));
        // ItemStack.equals includes the amount: 64 in and 64 back counts as no progress, while 64
        // in and 40 back falls through to updateItems with the 40.
        if (remainder.equals(itemStack)) {
            trace(() -> "dispense: no items transferred.");
            return false;
        }

        inventoryMgr.updateItems(remainder);
        trace(() -> "dispense: some items transferred. Adjusting inventory.");
        markActivity();
        return true;
    }

//endregion

    public String toString() {
        // Gives the world name followed by the block coordinates in parentheses, which is what
        // trace messages show for a sorter.
        return String.format("%s(%d,%d,%d)", this.getWorld().getName(), this.getX(), this.getY(), this.getZ());
    }

    /**
     * Identity is the dispenser snapshot, and a bare Dispenser argument is compared directly
     * against it.
     */
    public boolean equals(Object that) {
        if (that instanceof SmartItemSorter thatSorter) {
            Dispenser thatDispenser = thatSorter.getDispenser();
            return this.getDispenser().equals(thatDispenser);
        }

        return this.getDispenser().equals(that);
    }

    public int hashCode()
    {
        return this.getDispenser().hashCode();
    }


//region Implementation

    @NotNull
    private Container getContainer()
    {
        // Reads a new state on every call, so the inventory reflects current contents rather than
        // the construction-time snapshot.
        return (Container) getBlock().getState();
    }

    @NotNull
    private Inventory getInventory()
    {
        return getContainer().getInventory();
    }

    private void updateBlockName()
    {
        Dispenser dispenser = getDispenser();

        debug(() -> String.format("block data %s.", dispenser.getBlockData()));
        // Writes the configured name into the stored snapshot and forces it onto the block.
        dispenser.setCustomName(plugin.getPluginConfig().getCustomName());
        dispenser.update(true);
    }

    public void transferItem(ISmartItem smartItems) {
        // Null, zero-amount and air stacks never reach the plugin.
        if (smartItems.hasNoItems())
            return;

        trace(() -> String.format("transferItem: dispense %s from %s", LogDesc.get(smartItems), this));

        plugin.transferItem(smartItems, targetFinder);
    }

    private void debug(Supplier<String> message)
    {
        plugin.debug(message);
    }

    private void error(Supplier<String> message) { plugin.error(message); }

    private void trace(Supplier<String> message)
    {
        plugin.trace(message);
    }
//endregion

    private final    SmartItemSortPlugin plugin;
    private final    ItemFrame           itemFrame;
    private final    Dispenser           dispenser;
    private final    TargetFinder        targetFinder;
    private          int           itemsTeleported = 0;
    private long lastTick = 0;
}
