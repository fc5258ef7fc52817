/*
 * Bukkit plugin entry point that finds smart item sorters (keyed by block), ticks them on a
 * server-synchronous repeating task, and sends dispensed items first into container inventories
 * behind item frames, then as drops at other frames, and finally into a lava cauldron. The
 * constructor picks a version-specific IPortable adapter; load() builds the logger, config,
 * operation queue, listener, tick task and command, and unload() tears them down again. Work
 * discovered by events is queued as operations and run by onTick before the sorters are ticked.
 * PluginServices lets the adapter and operations call back into the plugin.
 */
package dev.telsania.smartitemsort.plugin;

import dev.telsania.smartitemsort.BindDropTargetEvent;
import dev.telsania.smartitemsort.Craftbukkit_1_16_5_R0.Portable_1_16_5;
import dev.telsania.smartitemsort.Craftbukkit_1_18_1_R0.Portable_1_18_1;
import dev.telsania.smartitemsort.plugin.loggers.LogDesc;
import dev.telsania.smartitemsort.plugin.operations.Operation;
import dev.telsania.smartitemsort.portable.ILogger;
import dev.telsania.smartitemsort.portable.IOperation;
import dev.telsania.smartitemsort.portable.IPluginServices;
import dev.telsania.smartitemsort.portable.IPortable;
import dev.telsania.smartitemsort.portable.inventory.IInventory;
import dev.telsania.smartitemsort.portable.loggers.ColorLogger;
import dev.telsania.smartitemsort.portable.operations.MainThreadOperationMgr;
import dev.telsania.smartitemsort.portable.operations.OperationMgr;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;
import java.util.logging.Level;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class SmartItemSortPlugin extends JavaPlugin {
    /**
     * Static so callers need no plugin reference; it relies on s_instance, which is set at the end
     * of onEnable and cleared at the start of onDisable.
     */
    public static void invalidateCache(World world) {
        TargetFinderRegistry.getInstance(s_instance).clearIfInWorld(world);
        s_instance.trace(() -> String.format("Target cache invalidated for %s", LogDesc.get(world)));
    }

    @SuppressWarnings("unused")
    public SmartItemSortPlugin() throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        pluginManager = Bukkit.getPluginManager();

        // Runs before onEnable, so an unsupported server fails while the plugin is being
        // constructed and never loads.
        var version = new BukkitVersion(Bukkit.getBukkitVersion());

        // Note: When using the .floorEntry(version), passing an exact match returns the exact match
        var portableEntry = PORTABLE_MAP.floorEntry(version);
        // floorEntry returns the adapter with the greatest key not above the running version, so
        // any version ordered between the two keys gets the 1.16.5 adapter. Only a version below
        // the lowest key gives null.
        if (portableEntry == null) {
            getLogger().severe("SmartItemSort requires at least Spigot 1.16.5");
            throw new InstantiationException("SmartItemSort requires at least Spigot 1.16.5");
        }
        var versionAdapter = portableEntry.getValue();
        // The adapter class is created through its no-argument constructor; the reflective
        // exceptions this can throw are declared on the constructor.
        portable = versionAdapter.getDeclaredConstructor().newInstance();
    }

    @Override
    public void onEnable() {
        // load() must run first because info() below writes through the logger that load()
        // creates.
        load();
        super.onEnable();

        s_instance = this;
        info(() -> "Enabled SmartItemSort by SampleDev");
    }

    @Override
    public void onDisable() {
        s_instance = null;
        info(() -> "Unloaded SmartItemSort by SampleDev");
        super.onDisable();
        // unload() runs after the disable message has been logged, because it sets the logger to
        // null.
        unload();
    }

    /**
     * Rebuilds all state from scratch, including config and the tick task, and clears the known
     * sorters; they are found again by the queued AddWorld operations.
     */
    public void reload() {
        unload();
        load();
    }
    private void load() {
        // Created first because every later step may log through it.
        logger = new ColorLogger(this);
        pluginConfig = new SmartItemSortConfig(this);

        debug(() -> String.format("Found Bukkit version -> %s", Bukkit.getBukkitVersion()));
        // Must exist before findAllSmartItemSorters, which queues one operation per world on it.
        operationMgr = new MainThreadOperationMgr(pluginServices, 1, 20);
        findAllSmartItemSorters();

        listener = new SmartItemSortListener(this);
        pluginManager.registerEvents(listener, this);

        tickRate = pluginConfig.getTickRate();
        tickCount = 0;
        var scheduler = getServer().getScheduler();
        // Runs onTick every server tick starting at once; the per-sorter rate is applied inside
        // tickAllSmartItemSorters, not by the scheduler period.
        tickTaskId = scheduler.scheduleSyncRepeatingTask(this, this::onTick, 0, 1);

        portable.setChunkLoadSearchDelay(pluginConfig.getChunkLoadSearchDelay());
        portable.onEnable(pluginServices);

        var command = new SmartItemSortCommand(this);
        var pluginCommand = getCommand("smartitemsort");
        if (pluginCommand != null) {
            pluginCommand.setExecutor(command);
            pluginCommand.setTabCompleter(command);
        }

        if (pluginConfig.getBStats()) {
            metrics = new Metrics(this, B_STATS_PLUGIN_ID);
        }

        PluginDescriptionFile description = this.getDescription();
        info(() -> String.format("Enabled %s %s by %s",
                description.getName(),
                description.getVersion(),
                description.getAuthors()
        ));
    }

    private void unload() {
        portable.onDisable();
        // Cancelling the task stops onTick from touching the operation manager and config that are
        // nulled below.
        getServer().getScheduler().cancelTask(tickTaskId);

        HandlerList.unregisterAll(listener);
        listener = null;
        operationMgr = null;
        pluginConfig = null;
        logger = null;
        blockMap.clear();
        TargetFinderRegistry.clear();
        metrics = null;
    }

    public ILogger getILogger() {
        return logger;
    }

    public IPluginServices getIPluginServices() {
        return pluginServices;
    }

    public long getMaxTeleportDistance() {
        return pluginConfig.getMaxTeleportDistance();
    }

    public boolean showActivity() {
        return pluginConfig.getShowActivity();
    }

    public boolean hideFrameWhenValid() {
        return pluginConfig.getHideFrameWhenValid();
    }

    public List<NamespacedKey> getActivationItemRecipes() {
        return pluginConfig.getActivationItemRecipes();
    }

    public ItemStack getActivationItem() {
        return pluginConfig.getActivationItem();
    }

    /**
     * isSimilar compares type and metadata but ignores stack size.
     */
    public boolean isActivationItem(ItemStack item) {
        return pluginConfig.getActivationItem().isSimilar(item);
    }

    public boolean isToolItem(ItemStack item) {
        return pluginConfig.getToolItem().isSimilar(item);
    }

    public boolean isTeleportPad(Location blockLocation) {
        return pluginConfig.isTeleportPad(blockLocation);
    }

    public SmartItemSortConfig getPluginConfig() {
        return pluginConfig;
    }

    public IInventory getTargetInventory(ItemStack item) {
        return portable.getTargetInventory(item);
    }

    /**
     * Any listener that cancels the BindDropTargetEvent vetoes the binding; false means vetoed.
     */
    public boolean isPermittedTarget(Location from, ItemFrame target) {
        // Let other plugins veto binding this block to the drop target
        var event = new BindDropTargetEvent(from.getBlock(), target);
        Bukkit.getPluginManager().callEvent(event);
        return ! event.isCancelled();
    }

    public boolean isLavaCauldron(Block block) {
        return portable.isLavaCauldron(block);
    }

    /**
     * Returns null for a frame that fails validation. If the sorter's block is already registered,
     * the new object is returned but the map keeps the existing sorter.
     */
    public SmartItemSorter addSmartItemSorter(ItemFrame itemFrame) {
        if (!SmartItemSorter.isValid(this, itemFrame)) {
            return null;
        }
        var itemSorter = new SmartItemSorter(this, itemFrame, getMaxTeleportDistance());
        if (blockMap.containsKey(itemSorter.getBlock())) {
            return itemSorter;
        }

        // smear out plugin ticking times so the ticks aren't concentrated on the same one
        itemSorter.setLastTick(tickCount - tickRate + getTickDelay());

        blockMap.put(itemSorter.getBlock(), itemSorter);
        debug(() -> String.format("discovered smart item sorter at %s", LogDesc.get(itemSorter.getLocation())));
        return itemSorter;
    }

    public Collection<SmartItemSorter> getSmartItemSorters() {
        // This is a live view of the map, not a copy, so it changes as sorters are added or
        // removed.
        return blockMap.values();
    }

    public SmartItemSorter setValidItemFrame(ItemFrame itemFrame) {
        return addSmartItemSorter(itemFrame);
    }

    /**
     * Removes the sorter from the map before resetting it, so it stops being ticked; an unknown
     * block is only logged.
     */
    public void resetItemSorter(Block block) {
        var itemSorter = blockMap.remove(block);
        if (itemSorter == null) {
            debug(() -> String.format("Could not find smart item sorter at %s", LogDesc.get(block)));
            return;
        }
        itemSorter.reset();
        debug(() -> String.format("Stopped ticking smart item sorter at %s", LogDesc.get(itemSorter.getLocation())));
    }

    public SmartItemSorter findSmartItemSorter(Block dispenser) {
        return blockMap.get(dispenser);
    }

    public boolean isKnownSmartItemSorter(Block dispenser) {
        return findSmartItemSorter(dispenser) != null;
    }

    /**
     * Queued operations run on the next onTick, before the sorters are ticked.
     */
    public void queueOp(IOperation operation) {
        operationMgr.add(operation);
    }

    public void queueAddItemFrame(ItemFrame itemFrame) {
        queueOp(new Operation.CatalogItemFrame(this, itemFrame));
    }

    public void queueItemSorterActivate(SmartItemSorter itemSorter) {
        queueOp(new Operation.ActivateDispenser(this, itemSorter));
    }

    public void queueTeleportItem(Item item) {
        queueOp(new Operation.TeleportItem(this, item));
    }

    public void queueInvalidateTargetCache(Location near) {
        queueOp(new Operation.InvalidateTargetCache(this, near));
    }

    public void teleportItem(ISmartItem item, Location from) {
        trace(() -> String.format("teleportItem(%s) from %s", LogDesc.get(item), LogDesc.get(from)));
        var registry = TargetFinderRegistry.getInstance(this);
        // The finder covers targets within the configured maximum teleport distance of the source
        // location.
        TargetFinder targetFinder = registry.get(from, getMaxTeleportDistance());
        transferItem(item, targetFinder);
    }

    /**
     * Tries the destinations in a fixed order: inventories first, then drop targets, then
     * destruction in a lava cauldron. Each later stage sees only what the earlier ones left.
     */
    public void transferItem(ISmartItem smartItems, TargetFinder targetFinder) {
        // Get the eligible inventory objects we may be able to move the items into
        ItemFrame[] cachedInventoryTargets = targetFinder.getCachedInventoryTargets(smartItems);
        if (cachedInventoryTargets.length > 0) {
            trace(() -> "transferItem: attempting to move items into available inventories");
            moveItemsIntoInventories(smartItems, cachedInventoryTargets);
        }

        // We're done here if the items are all in inventories
        if (smartItems.hasNoItems()) {
            trace(() -> "transferItem: all items transferred to inventories");
            return;
        }

        // Get the eligible ItemFrames we may be able to dispense the items into
        ItemFrame[] cachedDropTargets = targetFinder.getCachedDropTargets(smartItems);
        if (cachedDropTargets.length > 0) {
            trace(() -> "transferItem: attempting to teleport items");
            teleportItems(smartItems, cachedDropTargets);
        }

        // We're done here if the items have all been teleported away
        if (smartItems.hasNoItems()) {
            trace(() -> "transferItem: all items teleported");
            return;
        }

        // Items that could not be placed are destroyed if a lava cauldron is among the targets
        if (targetFinder.hasLavaCauldron(smartItems)) {
            debug(() -> String.format("transferItem: %s destroyed by lava", LogDesc.get(smartItems)));
            smartItems.remove();
        }
    }

    /**
     * A null remainder means everything fit, so the item itself is removed; otherwise it is shrunk
     * to what is left.
     */
    private void moveItemsIntoInventories(ISmartItem smartItem, ItemFrame[] itemFrames) {
        var remainingItems = moveItemsIntoInventories(smartItem.getItemStack(), itemFrames);
        if (remainingItems == null) {
            smartItem.remove();
        } else {
            smartItem.setItemStack(remainingItems);
        }
    }

    /**
     * Tries each frame's inventory at most once, in the order RandomOrder pops the indices, and
     * stops early once a move returns null. It returns the stack still left over, or null.
     */
    private ItemStack moveItemsIntoInventories(ItemStack items, ItemFrame[] itemFrames) {
        RandomOrder randomOrder = new RandomOrder(itemFrames.length);
        while (items != null && ! randomOrder.isEmpty()) {
            int indexRandom = randomOrder.pop();
            var target = itemFrames[indexRandom];
            var inventory = getInventory(target);
            items = moveItemsIntoInventory(items, inventory);
        }
        return items;
    }

    private ItemStack moveItemsIntoInventory(ItemStack items, Inventory inventory) {

        // A clone is passed so the caller's stack is not changed by addItem. The returned map
        // holds only what did not fit.
        HashMap<Integer, ItemStack> remainder = inventory.addItem(items.clone());
        if (remainder.isEmpty()) {
            debug(() -> String.format("moveItemsIntoInventory: all %s moved into %s", LogDesc.get(items), LogDesc.get(inventory)));
            return null;
        }

        // addItem keys leftovers by the position of the argument, and only one stack is passed, so
        // the leftover is always under key 0.
        var remainingItems = remainder.get(0);
        debug(() -> String.format("moveItemsIntoInventory: %s remaining after move into %s", LogDesc.get(remainingItems), LogDesc.get(inventory)));
        return remainingItems;
    }

    private void teleportItems(ISmartItem items, ItemFrame[] targets) {
        RandomOrder randomOrder = new RandomOrder(targets.length);

        // Stops when the items are gone or every target has been tried; each dropItem call may
        // take all or part of the items.
        while (! randomOrder.isEmpty() && ! items.hasNoItems()) {
            int targetIndex = randomOrder.pop();
            var target = targets[targetIndex];
            // A lava cauldron only takes what the other drop targets left (see transferItem).
            if (isLavaCauldron(getAttachedBlock(target)))
                continue;
            Location destination = target.getLocation();
            debug(() -> String.format("teleportItems: dispense %s to %s", LogDesc.get(items), LogDesc.get(destination)));
            items.dropItem(destination);
        }
    }

    private static Block getAttachedBlock(ItemFrame target) {
        // The frame hangs on a block face; stepping from the frame's block in the attached-face
        // direction reaches the block it is mounted on.
        return target.getLocation().getBlock().getRelative(target.getAttachedFace());
    }

    private static Inventory getBlockInventory(Block block) {
        // Only blocks whose state is a Container have an inventory; any other block gives null.
        if (block.getState() instanceof Container container) {
            return container.getInventory();
        }
        return null;
    }

    private static Inventory getInventory(ItemFrame target) {
        Block attachedBlock = getAttachedBlock(target);

        // A composter's own contents are not used; when a hopper sits directly under it, items go
        // into the hopper instead.
        if (attachedBlock.getType().equals(Material.COMPOSTER)) {
            var coveredBlock = attachedBlock.getRelative(BlockFace.DOWN);
            if (coveredBlock.getType().equals(Material.HOPPER)) {
                // If a hopper is under a composter on an ItemFrame, link the item to the hopper
                return getBlockInventory(coveredBlock);
            }
        }
        return getBlockInventory(attachedBlock);
    }

    public void setLevel(Level level) {
        logger.setLevel(level);
    }

    public void config(Supplier<String> message) {
        logger.config(message);
    }

    public void debug(Supplier<String> message) {
        logger.debug(message);
    }

    public void error(Supplier<String> message) {
        logger.error(message);
    }

    public void info(Supplier<String> message) {
        logger.info(message);
    }

    public void trace(Supplier<String> message) {
        logger.trace(message);
    }

    public void warn(Supplier<String> message) {
        logger.warn(message);
    }

    /**
     * The counter goes up before anything else, so operations and sorters in the same tick see the
     * same tickCount.
     */
    private void onTick() {
        tickCount += 1;
        operationMgr.execute();
        tickAllSmartItemSorters();
    }

    private void tickAllSmartItemSorters() {
        // An explicit iterator is used so unloaded or invalid sorters can be removed while looping
        // without a ConcurrentModificationException.
        Iterator<Map.Entry<Block, SmartItemSorter>> iterator = blockMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Block, SmartItemSorter> entry = iterator.next();
            SmartItemSorter itemSorter = entry.getValue();
            // The rate check comes first, so a sorter that is not due yet is skipped without any
            // load, validity or power check.
            if ((tickCount - itemSorter.getLastTick()) < tickRate) {
                continue;
            }
            // An unloaded sorter is only dropped from the map, not reset, so its frame is left as
            // it is.
            if (! itemSorter.isLoaded()) {
                iterator.remove();
                continue;
            }
            if (! itemSorter.isValid()) {
                debug(() -> String.format("Stopped ticking smart item sorter at %s", itemSorter));
                // The frame appearance is refreshed before removal, so the frame shows that the
                // sorter is no longer active.
                itemSorter.refreshFrameAppearance();
                iterator.remove();
                continue;
            }
            // A powered sorter keeps its old lastTick, so it is checked again on every following
            // tick until it is unpowered.
            if (pluginConfig.getDisableWhenPowered() && itemSorter.isBlockPowered()) {
                continue;
            }
            tickSmartItemSorter(itemSorter);
        }
    }

    private void tickSmartItemSorter(SmartItemSorter itemSorter) {
        // lastTick is updated even when the sorter is empty, so an empty sorter waits a full
        // tickRate before it is checked again.
        itemSorter.setLastTick(tickCount);
        if (! itemSorter.isEmpty()) {
            itemSorter.dispense();
        }
    }

    private void findAllSmartItemSorters() {
        // The map is emptied at once, but sorters are only found again later, when the queued
        // AddWorld operations run on following ticks.
        blockMap.clear();

        for (var world : Bukkit.getWorlds()) {
            queueOp(new Operation.AddWorld(this, world));
        }
    }

    /**
     * Cycles through 1 to tickRate so that sorters registered one after another get different
     * delays. With tickRate 20 it returns 1, 2, … 20, then 1 again.
     */
    private long getTickDelay() {
        this.tickDelay += 1;
        if (this.tickDelay > this.tickRate) {
            this.tickDelay = 1L;
        }
        return this.tickDelay;
    }

    /**
     * Keyed by the sorter's block, so there is at most one sorter per block.
     */
    private final Map<Block, SmartItemSorter> blockMap = new HashMap<>();
    private final PluginServices pluginServices = new PluginServices(this);
    private final PluginManager pluginManager;
    private final IPortable portable;
    private Metrics metrics;
    private SmartItemSortConfig pluginConfig;
    private SmartItemSortListener listener;
    private ColorLogger logger;
    private OperationMgr operationMgr;
    /**
     * Replaced by the configured rate in load(); the value here only applies before load runs.
     */
    private long tickRate = 20;
    private long tickCount = 0;
    private long tickDelay = 0;
    private int tickTaskId;
    private static SmartItemSortPlugin s_instance = null;
    // bStats plugin id (placeholder)
    private static final int B_STATS_PLUGIN_ID = 0;

    /**
     * Keys are sorted by BukkitVersion's ordering, which floorEntry in the constructor depends on;
     * each key is the lowest version its adapter is used for.
     */
    private static final TreeMap<BukkitVersion, Class<? extends IPortable>> PORTABLE_MAP = new TreeMap<>() {{
        put(new BukkitVersion("1.16.5-R0.1-SNAPSHOT"), Portable_1_16_5.class);
        put(new BukkitVersion("1.18.1-R0.1-SNAPSHOT"), Portable_1_18_1.class);
    }};

    /**
     * Hands the plugin's services to the version adapter and to operations. Every method passes
     * the call straight on to the plugin, so those callers go through the same logger and
     * operation queue.
     */
    private record PluginServices(SmartItemSortPlugin plugin) implements IPluginServices {
        @Override
        public JavaPlugin getPlugin() {
            return plugin;
        }

        @Override
        public Server getServer() {
            return getPlugin().getServer();
        }

        @Override
        public IInventory getTargetInventory(ItemStack item) {
            return plugin.getTargetInventory(item);
        }

        @Override
        public void queueOp(IOperation operation) {
            plugin.queueOp(operation);
        }

        @Override
        public void setLevel(Level level) {
            plugin.setLevel(level);
        }

        @Override
        public void config(Supplier<String> message) {
            plugin.config(message);
        }

        @Override
        public void debug(Supplier<String> message) {
            plugin.debug(message);
        }

        @Override
        public void error(Supplier<String> message) {
            plugin.error(message);
        }

        @Override
        public void info(Supplier<String> message) {
            plugin.info(message);
        }

        @Override
        public void trace(Supplier<String> message) {
            plugin.trace(message);
        }

        @Override
        public void warn(Supplier<String> message) {
            plugin.warn(message);
        }
    }
}
