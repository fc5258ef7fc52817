package dev.telsania.smartitemsort.plugin;

import dev.telsania.smartitemsort.plugin.loggers.LogDesc;
import dev.telsania.smartitemsort.plugin.operations.Operation;
import dev.telsania.smartitemsort.portable.IOperation;
import dev.telsania.smartitemsort.portable.events.ItemFrameLoadedEvent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.function.Supplier;

import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.Dispenser;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDropItemEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/**
 * Listens to the Bukkit events relevant to smart item sorters, target frames and teleport pads.
 */
public final class SmartItemSortListener implements Listener {

    /**
     * Number of InventoryMoveItemEvents skipped between sampled debug log lines.
     */
    private static final int SAMPLE_INTERVAL = 1000;
    private final SmartItemSortPlugin plugin;

    /**
     * Constructor.
     *
     * @param plugin The plugin for which events are trapped.
     */
    public SmartItemSortListener(final SmartItemSortPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Prevent a known smart item sorter dispenser from dispensing items.
     *
     * @param e the event
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockDispense(final BlockDispenseEvent e) {
        final Block block = e.getBlock();
        // The material check comes first, so the sorter lookup runs only for dispensers.
        if (!block.getType().equals(Material.DISPENSER)) {
            return;
        }
        if (plugin.isKnownSmartItemSorter(block)) {
            debug(() -> String.format("Canceled smartItemSort BlockDispenseEvent %s", block.getLocation()));
            e.setCancelled(true);
        }
    }

    /**
     * Handle an entity damage event. If it's a target frame, invalidate the target cache at its location.
     *
     * @param e the event.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamageEvent(final EntityDamageEvent e) {
        final Entity entity = e.getEntity();
        if (!TargetFinder.isTargetFrame(plugin, entity)) {
            return;
        }

        final ItemFrame itemFrame = (ItemFrame) entity;
        debug(() -> String.format("Item frame at %s damaged", itemFrame.getLocation()));
        // Only the cache at the frame's location is invalidated; the damage event itself is left
        // alone.
        plugin.queueInvalidateTargetCache(itemFrame.getLocation());
    }

    /**
     * Handle a dropped item. If it lands on a teleport pad it is teleported at once, otherwise a teleport is queued.
     *
     * @param e the event.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDropItem(final EntityDropItemEvent e) {
        trace(() -> String.format("onEntityDropItem(%s)", LogDesc.get(e.getItemDrop())));
        teleportItem(e.getItemDrop());
    }

    /**
     * Handle the interaction event with an Entity.
     * Just a pre-filter - actual decisions are made in the operation itself.
     *
     * @param e the event
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityInteract(final PlayerInteractEntityEvent e) {
        final Entity entity = e.getRightClicked();

        // A pre-filter for sorter frames only; all other entities return here.
        if (!isItemSorterItemFrame(entity)) {
            return;
        }
        trace(() -> String.format("onEntityInteract(%s)", LogDesc.get(entity)));

        // Queue deferred operations to add and catalog the item frame.
        final ItemFrame itemFrame = (ItemFrame) entity;
        queueOp(new Operation.AddNewItemFrame(plugin, itemFrame, e.getPlayer()));
        queueOp(new Operation.CatalogItemFrame(plugin, itemFrame));
    }

    /**
     * Handle the breaking of a hanging Entity.
     * Just a pre-filter - actual decisions are made in the operation itself.
     *
     * @param e the event.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHangingBreak(final HangingBreakEvent e) {
        final Entity entity = e.getEntity();
        if (!isItemSorterItemFrame(entity)) {
            return;
        }
        final ItemFrame itemFrame = (ItemFrame) e.getEntity();
        debug(() -> String.format("Item frame at %s broken", itemFrame.getLocation()));
        // The block the frame hangs on is reached by stepping from the frame's own block toward
        // its attached face. Only a dispenser there is reset.
        final Block attachedBlock = itemFrame.getLocation()
            .getBlock()
            .getRelative(itemFrame.getAttachedFace());
        if (attachedBlock.getType().equals(Material.DISPENSER)) {
            queueOp(new Operation.ResetItemSorter(plugin, attachedBlock));
        }
        plugin.queueInvalidateTargetCache(itemFrame.getLocation());
    }

    /**
     * Handle an item frame loaded event by cataloging the item frame.
     *
     * @param e the event.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemFrameLoadedEvent(final ItemFrameLoadedEvent e) {
        final ItemFrame itemFrame = e.getItemFrame();
        debug(() -> LogDesc.get(itemFrame));
        queueOp(new Operation.CatalogItemFrame(plugin, itemFrame));
    }

    /**
     * Handle an item merge by teleporting the merge target.
     *
     * @param e the event.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemMerge(final ItemMergeEvent e) {
        trace(() -> String.format("onItemMerge(%s)", LogDesc.get(e.getTarget())));
        teleportItem(e.getTarget());
    }

    /**
     * Handle an item spawn event by teleporting the spawned item.
     *
     * @param e the event.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemSpawn(final ItemSpawnEvent e) {
        final Item item = e.getEntity();
        trace(() -> String.format("onItemSpawn(%s)", LogDesc.get(item)));

        teleportItem(item);
    }

    /**
     * Wait until the owner of the dispenser closes their inventory window before acting.
     *
     * @param e the event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(final InventoryCloseEvent e) {
        final Inventory inventory = e.getInventory();
        // Only a non-empty dispenser inventory is considered, so closing an empty sorter never
        // schedules an activation. A null holder ends the handler.
        if (inventory.getType().equals(InventoryType.DISPENSER) && !inventory.isEmpty()) {
            final Container container = (Container) inventory.getHolder();
            if (container == null) {
                return;
            }

            final Block block = container.getBlock();
            if (plugin.isKnownSmartItemSorter(block)) {
                trace(() -> String.format("scheduling dispenser(%s) activation", block.getLocation()));
                plugin.queueItemSorterActivate(plugin.findSmartItemSorter(block));
            }
        }
    }

    /**
     * Trigger the item sorter from the InventoryMoveItemEvent. Moves into a destination
     * without room are cancelled.
     *
     * @param e the event
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryMoveItem(final InventoryMoveItemEvent e) {
        final ItemStack itemStack = e.getItem();
        final Inventory dstInventory = e.getDestination();

        // A move into a destination with no room for the stack is cancelled before any sampling or
        // sorter activation, so a full sorter is never re-queued by it.
        if (isSpuriousMoveItemEvent(dstInventory, itemStack)) {
            e.setCancelled(true);
            return;
        }

        // Log a sample once every SAMPLE_INTERVAL events.
        if (++sampleCount > SAMPLE_INTERVAL) {
            sampleCount = 0;

            final Inventory srcInventory = e.getSource();
            final Location srcLocation = srcInventory.getLocation();
            final Location dstLocation = dstInventory.getLocation();
            debug(() -> String.format("InventoryMoveItemEvent from %s to %s", LogDesc.get(srcLocation), LogDesc.get(dstLocation)));

            // Only on a sampled event do non-dispenser destinations leave here. All other events
            // reach the holder check below, which filters them the same way.
            if (dstInventory.getType() != InventoryType.DISPENSER) {
                return;
            }
        }

        try {
            final InventoryHolder dstHolder = dstInventory.getHolder();
            if (!(dstHolder instanceof Dispenser dispenser)) {
                return;
            }

            final Block block = dispenser.getBlock();
            if (plugin.isKnownSmartItemSorter(block)) {
                trace(() -> String.format("scheduling dispenser(%s) activation", block.getLocation()));
                plugin.queueItemSorterActivate(plugin.findSmartItemSorter(block));
            }
            else {
                trace(() -> String.format("dispenser(%s) is not an smartItemSort", block.getLocation()));
            }
        }
        catch (NullPointerException ex) {
            error(() -> String.format("onInventoryMoveItem() exception: %s", ex));
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            error(() -> String.format("onInventoryMoveItem() exception: %s", sw));
        }
    }

    /**
     * Handle the interaction event with an ItemSorter frame Entity.
     * Just a pre-filter - actual decisions are made in the operation itself.
     *
     * @param e the event
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerInteractEntitySorter(final PlayerInteractEntityEvent e) {
        final Entity entity = e.getRightClicked();
        if (!isItemSorterItemFrame(entity)) {
            return;
        }
        final ItemFrame itemFrame = (ItemFrame) entity;
        debug(() -> String.format("Item frame at %s changed", itemFrame.getLocation()));
        // Sorter frames also get a CatalogItemFrame queued by onEntityInteract for the same event.
        queueOp(new Operation.CatalogItemFrame(plugin, itemFrame));
    }

    /**
     * Handle the interaction event with a target frame Entity by invalidating the target cache.
     *
     * @param e the event
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerInteractEntityTarget(final PlayerInteractEntityEvent e) {
        final Entity entity = e.getRightClicked();
        // Both the config check and TargetFinder.isTargetFrame must pass before the cache at the
        // frame's location is invalidated.
        if (!isTargetItemFrame(entity)) {
            return;
        }
        final ItemFrame itemFrame = (ItemFrame) entity;
        debug(() -> String.format("Item frame at %s changed", itemFrame.getLocation()));
        if (TargetFinder.isTargetFrame(itemFrame)) {
            plugin.queueInvalidateTargetCache(itemFrame.getLocation());
        }
    }

    /**
     * Handle a player interact event by consuming right-clicks on smart item blocks made with
     * the tool item and sending the player the target locations for the off-hand item.
     *
     * @param e the event
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerInteractEvent(final PlayerInteractEvent e) {
        // Only right-clicks on blocks matter
        if (!e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            return;
        }

        final Block block = e.getClickedBlock();
        final Player player = e.getPlayer();
        final ItemStack toolItem = player.getInventory().getItemInMainHand();
        final ItemStack testItem = player.getInventory().getItemInOffHand();

        // If the thing in the player's hand can be used to trigger the report, go for it
        if (!plugin.isToolItem(toolItem)) {
            return;
        }

        // If there is no item in the offhand, skip
        if (testItem.getType().isAir()) {
            return;
        }

        // Click is not on a block, skip it
        if (block == null) {
            return;
        }

        final EquipmentSlot hand = e.getHand();
        if (hand == null) {
            return;
        }

        if (isSmartItemBlock(block)) {
            // Report only once, for the main hand event
            if (hand.equals(EquipmentSlot.HAND)) {
                tellPlayerTargetLocations(player, block.getLocation(), testItem);
            }
            e.setUseInteractedBlock(Event.Result.DENY);
            e.setUseItemInHand(Event.Result.DENY);
            e.setCancelled(true);
        }
    }

    /**
     * Replace the result of an activation item recipe with the configured activation item.
     *
     * @param e the event.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPrepareItemCraft(final PrepareItemCraftEvent e) {
        final Recipe recipe = e.getRecipe();
        // A null recipe means nothing is prepared to craft, so there is nothing to replace.
        if (recipe == null) {
            return;
        }

        trace(() -> String.format("onPrepareItemCraft(%s)", recipe));

        final CraftingInventory inventory = e.getInventory();
        final List<NamespacedKey> activationItemRecipes = plugin.getActivationItemRecipes();
        debug(() -> String.format("activationItemRecipes -> %s", activationItemRecipes));
        // Only Keyed recipes can be matched against the configured recipe keys. The result is a
        // clone, so changes to the crafted stack do not reach the configured activation item.
        if (recipe instanceof Keyed keyedRecipe && activationItemRecipes.contains(keyedRecipe.getKey())) {
            inventory.setResult(plugin.getActivationItem().clone());
        }
    }

    /**
     * A dispenser counts only when a smart item sorter is found for it. Any other block counts
     * only when it is a teleport pad.
     */
    private boolean isSmartItemBlock(final Block block) {
        // a non-dispenser block can only be a teleport pad.
        if (!block.getType().equals(Material.DISPENSER)) {
            return isTeleportPad(block.getLocation());
        }

        return plugin.isKnownSmartItemSorter(block);
    }

    private void tellPlayerTargetLocations(final Player player, final Location at, final ItemStack item) {
        final TargetFinderRegistry registry = TargetFinderRegistry.getInstance(plugin);
        // The finder is looked up for the clicked location within the configured maximum teleport
        // distance.
        final TargetFinder targetFinder = registry.get(at, plugin.getMaxTeleportDistance());

        // Prepare all target frames for the item specified
        final ISmartItem smartItem = new SmartItemStack(item);
        // Inventory targets are reported as primary and drop targets as overflow. An empty array
        // gives a "No ... targets" line.
        final ItemFrame[] cachedInventoryTargets = targetFinder.getCachedInventoryTargets(smartItem);
        if (cachedInventoryTargets.length == 0) {
            sendMessage(player, String.format("No primary targets in range for %s.", LogDesc.get(item)));
        }
        else {
            player.sendMessage(String.format("Primary targets in range for %s:", LogDesc.get(item)));
            for (final ItemFrame target : cachedInventoryTargets) {
                final Location targetAt = target.getLocation();
                // Coordinates are block integers, not the frame's exact position.
                sendMessage(player, String.format("   at %d %d %d", targetAt.getBlockX(), targetAt.getBlockY(), targetAt.getBlockZ()));
            }
        }

        final ItemFrame[] cachedDropTargets = targetFinder.getCachedDropTargets(smartItem);
        if (cachedDropTargets.length == 0) {
            sendMessage(player, String.format("No overflow targets in range for %s.", LogDesc.get(item)));
        }
        else {
            player.sendMessage(String.format("Overflow targets in range for %s:", LogDesc.get(item)));
            for (final ItemFrame target : cachedDropTargets) {
                final Location targetAt = target.getLocation();
                sendMessage(player, String.format("   at %d %d %d", targetAt.getBlockX(), targetAt.getBlockY(), targetAt.getBlockZ()));
            }
        }

        // Whether lava can destroy excess items is reported for the same item.
        if (targetFinder.hasLavaCauldron(smartItem)) {
            player.sendMessage("Excess items will be destroyed by lava.");
        }
        else {
            player.sendMessage("Excess items will remain until space available.");
        }
    }

    private boolean isItemSorterItemFrame(final Entity entity) {
        return plugin.getPluginConfig().isItemSorterItemFrame(entity);
    }

    private boolean isTargetItemFrame(final Entity entity) {
        return plugin.getPluginConfig().isTargetItemFrame(entity);
    }

    /**
     * Detect whether an InventoryMoveItemEvent is spurious because the destination
     * inventory has no room for the moving item.
     *
     * @param inventory The destination inventory.
     * @param itemStack The itemStack moving
     * @return true if definitely spurious
     */
    private boolean isSpuriousMoveItemEvent(final Inventory inventory, final ItemStack itemStack) {
        // trivial case -- not moving into an inventory at all.
        if (inventory == null) {
            return false;
        }

        // check each slot in the destination inventory for room
        if (!hasRoom(inventory, itemStack)) {
            return true;
        }

        return false;
    }

    /**
     * Returns true as soon as any slot is null or air, so any empty slot counts as room. Otherwise
     * it subtracts the free space of each similar stack from the moving amount. Example: moving 10
     * with max stack 64, slots holding 60 and 58 leave 10-4=6, then 6-6=0, so there is room. The
     * limit comes from the item's max stack size, not from the inventory.
     */
    private boolean hasRoom(final Inventory inventory, final ItemStack itemStack) {
        int amount = itemStack.getAmount();
        final int maxStackSize = itemStack.getMaxStackSize();

        for (final ItemStack invSlot : inventory) {
            if (invSlot == null || invSlot.getType().isAir()) {
                return true;
            }

            if (invSlot.isSimilar(itemStack)) {
                amount -= maxStackSize - invSlot.getAmount();

                if (amount <= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void queueOp(final IOperation operation) {
        plugin.queueOp(operation);
    }

    private void sendMessage(final Player player, final String message) {
        trace(() -> String.format("sendMessage %s -> %s", message, player.getDisplayName()));
        player.sendMessage(message);
    }

    private void teleportItem(final Item item) {
        final Location itemLocation = item.getLocation();
        // Looks at the block one unit below the item's position, which is the block the item rests
        // on. It is snapped to block coordinates so it can be compared with pad locations.
        final Location blockLocation = itemLocation.subtract(0.0D, 1.0D, 0.0D)
            .getBlock()
            .getLocation();
        // An item already on a pad is teleported at once. Any other item is queued for a later
        // check.
        if (isTeleportPad(blockLocation)) {
            final ISmartItem smartItem = new SmartItem(item);
            plugin.teleportItem(smartItem, blockLocation);
        }
        else {
            plugin.queueTeleportItem(item);
            trace(() -> "queued teleport operation");
        }
    }

    private boolean isTeleportPad(final Location blockLocation) {
        return plugin.isTeleportPad(blockLocation);
    }

    private void debug(final Supplier<String> message) {
        plugin.debug(message);
    }

    private void error(final Supplier<String> message) {
        plugin.error(message);
    }

    private void trace(final Supplier<String> message) {
        plugin.trace(message);
    }

    /**
     * One counter shared by all move events. It is reset to 0 after each sampled log line.
     */
    private int sampleCount = 0;
}
