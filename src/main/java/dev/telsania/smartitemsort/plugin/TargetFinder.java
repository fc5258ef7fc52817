/*
 * Finds the item frames near one sorter location that should receive a given item stack, and
 * caches the answers. Candidate frames face upward, are visible, lie within the squared distance
 * and are permitted by the plugin. They are gathered once and then split into inventory targets
 * and drop targets according to the target acceleration setting. identifyTargets ranks each list
 * through a TargetSet, where the lowest selector priority wins and configured default materials
 * come last. The results stay cached per ItemStack until clear, clearIfNear or clearIfInWorld
 * drops them; the latter two are reachable through TargetFinderRegistry.
 */
package dev.telsania.smartitemsort.plugin;

import dev.telsania.smartitemsort.plugin.loggers.LogDesc;
import dev.telsania.smartitemsort.plugin.selectors.ExactTargetSelector;
import dev.telsania.smartitemsort.plugin.selectors.SimilarTargetSelector;
import dev.telsania.smartitemsort.plugin.selectors.TagTargetSelector;
import dev.telsania.smartitemsort.portable.IPluginServices;
import dev.telsania.smartitemsort.portable.ITargetSelector;
import dev.telsania.smartitemsort.portable.inventory.IInventory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class TargetFinder {
    public TargetFinder(SmartItemSortPlugin plugin, Location center, long maxTeleportDistance)
    {
        this.plugin = plugin;
        this.center = center;
        // Stored squared so that checks can use distanceSquared without a square root: a distance
        // of 16 becomes 256.
        this.maxTeleportDistanceSquared = maxTeleportDistance * maxTeleportDistance;

        IPluginServices pluginServices = this.plugin.getIPluginServices();
        // Priorities interleave direct and bundled matches. A bundled exact match (1) still
        // outranks a direct tag match (10), and a bundled tag match (11) outranks a direct similar
        // match (20).
        this.directSelectors.add(new ExactTargetSelector(0, pluginServices));
        this.directSelectors.add(new TagTargetSelector(10, pluginServices));
        this.directSelectors.add(new SimilarTargetSelector(20, pluginServices));
        this.bundleSelectors.add(new ExactTargetSelector(1, pluginServices));
        this.bundleSelectors.add(new TagTargetSelector(11, pluginServices));
        this.bundleSelectors.add(new SimilarTargetSelector(21, pluginServices));

        trace(() -> String.format("TargetFinder(%s)", LogDesc.get(center)));
    }

    public Location getCenter() {
        return this.center;
    }

    public long getMaxTeleportDistanceSquared() {
        return this.maxTeleportDistanceSquared;
    }

    public ItemFrame[] getCachedInventoryTargets(ISmartItem smartItems) {
        ItemStack itemStack = smartItems.getItemStack();

        // Try to reuse cached targets for this item stack, then generate if needed
        return this.cachedInventoryTargets.computeIfAbsent(itemStack, _ignored -> identifyInventoryTargets(itemStack));
    }

    public ItemFrame[] getCachedDropTargets(ISmartItem smartItems) {
        ItemStack itemStack = smartItems.getItemStack();

        return this.cachedDropTargets.computeIfAbsent(itemStack, _ignored -> identifyDropTargets(itemStack));
    }

    public boolean hasLavaCauldron(ISmartItem smartItems) {
        // Scans only the drop targets chosen for this stack, looking for one that hangs on a block
        // the plugin reports as a lava cauldron.
        ItemFrame[] dropFrames = getCachedDropTargets(smartItems);
        for (ItemFrame frame : dropFrames) {
            Block block = getAttachedBlock(frame);
            if (isLavaCauldron(block))
                return true;
        }

        return false;
    }

    public void clear() {
        // Null makes the next lookup rescan the world. Both per-stack caches were built from that
        // list, so all three are dropped together.
        this.cachedTargets = null;
        this.cachedDropTargets.clear();
        this.cachedInventoryTargets.clear();
    }

    public void clearIfNear(Location near) {
        World world = near.getWorld();
        if (world == null)
            return;

        Location thisCenter = this.getCenter();
        // The world is checked first because Location.distanceSquared throws for locations in
        // different worlds.
        if (! world.equals(thisCenter.getWorld()))
            return;

        // Uses the same radius as target selection. With a distance of 16, a change 15 blocks away
        // (225 <= 256) clears the caches, but one 17 blocks away (289) does not.
        if (near.distanceSquared(thisCenter) <= this.maxTeleportDistanceSquared) {
            this.clear();
            debug(() -> String.format("TargetFinder.clearIfNear: clearing cache @%s because near %s", thisCenter, near));
        }
    }

    public void clearIfInWorld(World world) {
        Location thisCenter = this.getCenter();
        if (! world.equals(thisCenter.getWorld()))
            return;

        this.clear();
        debug(() -> String.format("TargetFinder.clearIfInWorld: clearing cache @%s because in %s", thisCenter, world));
    }

    public static boolean isTargetFrame(SmartItemSortPlugin plugin, Entity entity)
    {
        if (! plugin.getPluginConfig().isTargetItemFrame(entity))
            return false;

        return isTargetFrame((ItemFrame) entity);
    }

    public static boolean isTargetFrame(ItemFrame itemFrame)
    {
        // Tests only the facing, which is the same first test that isCandidateTarget applies.
        if (itemFrame.getFacing() != BlockFace.UP)
            return false;

        // Rotation is irrelevant for target frames

        return true;
    }

    private ItemFrame[] getCandidateTargets() {
        // Computed lazily on first use after construction or after clear.
        if (this.cachedTargets == null) {
            this.cachedTargets = identifyCandidateTargets();
        }

        return this.cachedTargets;
    }

    private static Inventory getInventory(ItemFrame target) {
        Block attachedBlock = getAttachedBlock(target);
        return getInventory(attachedBlock);
    }

    private static Inventory getInventory(Block block) {
        // A composter over a hopper yields the hopper's inventory. Any other composter goes
        // through getBlockInventory, which returns null for blocks that are not containers.
        if (block.getType().equals(Material.COMPOSTER)) {
            Block coveredBlock = block.getRelative(BlockFace.DOWN);

            // Interact with the hopper under composters rather than the composter itself
            if (coveredBlock.getType().equals(Material.HOPPER)) {
                return getBlockInventory(coveredBlock);
            }
        }

        return getBlockInventory(block);
    }

    private ItemFrame[] identifyCandidateTargets() {
        long      maxDistance = this.getMaxTeleportDistanceSquared();
        Location  near        = this.getCenter();
        World     world       = near.getWorld();

        List<ItemFrame> nearList = new ArrayList<>();
        if (world != null) {
            // Scans every item frame in the world, which is why the result is kept in
            // cachedTargets.
            Collection<ItemFrame> itemFrames = world.getEntitiesByClass(ItemFrame.class);

            for (ItemFrame frame : itemFrames) {
                if (isCandidateTarget(frame, near, maxDistance)) {
                    nearList.add(frame);
                }
            }
        }

        trace(() -> String.format("identifyCandidateTargets: Found %d item frames nearby (%s)", nearList.size(), LogDesc.getWithLoc(nearList)));

        return nearList.toArray(new ItemFrame[0]);
    }

    private boolean isPermittedTarget(Location from, ItemFrame target) {
        return this.plugin.isPermittedTarget(from, target);
    }

    private boolean isCandidateTarget(ItemFrame itemFrame, Location near, long maxDistanceSquared) {
        if (itemFrame.getFacing() != BlockFace.UP)
        {
            return false;
        }

        // Skip items that sorters have marked with visible = false
        if (! itemFrame.isVisible())
            return false;

        // Skip items far away
        if (near.distanceSquared(itemFrame.getLocation()) > maxDistanceSquared)
        {
            trace(() -> String.format("isCandidateTarget: too far, %s, %s, %d", LogDesc.get(near), LogDesc.get(itemFrame.getLocation()), maxDistanceSquared));
            return false;
        }

        // Skip items in a protected differing claim
        if (! isPermittedTarget(near, itemFrame))
        {
            trace(() -> String.format("isCandidateTarget: unequal claims, %s, %s", LogDesc.get(near), LogDesc.get(itemFrame.getLocation())));
            return false;
        }

        trace(() -> String.format("isCandidateTarget: %s at %s", LogDesc.get(itemFrame), LogDesc.get(itemFrame.getLocation())));

        return true;
    }

    private ItemFrame[] identifyDropTargets(ItemStack item) {
        return identifyTargets(item, getDropTargets(getCandidateTargets()));
    }

    private ItemFrame[] getDropTargets(ItemFrame[] potentialTargets) {
        List<ItemFrame> targetList = new ArrayList<>();

        // With acceleration on, frames on containers are left to getInventoryTargets, which
        // applies the same inventory test, so each candidate lands in exactly one of the two
        // lists. With it off, every candidate is a drop target.
        boolean useInventoryAcceleration = plugin.getPluginConfig().getTargetAcceleration();
        for (ItemFrame potentialTarget: potentialTargets) {
            Block attachedBlock = getAttachedBlock(potentialTarget);

            // If using inventory acceleration, we can ignore locations with inventories
            // otherwise, mark all item frames as possible targets
            if (! useInventoryAcceleration || getInventory(attachedBlock) == null) {
                targetList.add(potentialTarget);
            }
        }

        return targetList.toArray(new ItemFrame[0]);
    }

    private ItemFrame[] identifyInventoryTargets(ItemStack item) {
        return identifyTargets(item, getInventoryTargets(getCandidateTargets()));
    }

    private ItemFrame[] getInventoryTargets(ItemFrame[] potentialTargets) {
        List<ItemFrame> targetList = new ArrayList<>();

        // Without inventory acceleration there are no inventory targets;
        // all frames are handled as drop targets
        if (plugin.getPluginConfig().getTargetAcceleration()) {
            for (ItemFrame potentialTarget : potentialTargets) {
                Inventory inventory = getInventory(potentialTarget);
                if (inventory != null) {
                    targetList.add(potentialTarget);
                }
            }
        }

        return targetList.toArray(new ItemFrame[0]);
    }

    // Find the best fit target item frames for this item stack, by priority:
    // 1. Framed item matches directly (exact, tag, similar)
    // 2. An item bundled in the framed item matches (exact, tag, similar)
    // 3. Framed item is a configured default target material
    private ItemFrame[] identifyTargets(ItemStack item, ItemFrame[] potentialTargets) {
        // The set starts at weight Integer.MAX_VALUE, so the first match of any priority is kept.
        // For example, frame A matching as similar (20), then B as exact (0), then C as exact (0)
        // gives A, then B replaces it, then C joins: the result is B and C.
        TargetSet potentialSet = new TargetSet();
        for (ItemFrame itemFrame : potentialTargets) {
            ItemStack framedItem = itemFrame.getItem();

            // Skip frames with no items assigned
            if (framedItem.getType().isAir()) {
                continue;
            }

            // Check basic equality (exact+tag+similar)
            for (ITargetSelector selector : directSelectors) {
                // Selectors run in rising priority, so once one cannot compete with the current
                // best, none of the later ones can either.
                if (! potentialSet.isRelevant(selector.getPriority())) {
                    break;
                }

                if (selector.isSelected(framedItem, item)) {
                    potentialSet.addTarget(selector.getPriority(), itemFrame);
                    // The first direct match is the best this frame can reach directly.
                    break;
                }
            }

            // Check bundled contents
            IInventory targetInventory = plugin.getTargetInventory(framedItem);
            // A null inventory skips the bundled check for this frame.
            if (targetInventory != null) {
                for (ItemStack bundledItem : targetInventory.getInventory()) {
                    for (ITargetSelector selector : bundleSelectors) {
                        if (! potentialSet.isRelevant(selector.getPriority())) {
                            break;
                        }

                        if (bundledItem != null) {
                            // Empty slots and air entries are skipped.
                            if (! bundledItem.getType().isAir() && selector.isSelected(bundledItem, item)) {
                                potentialSet.addTarget(selector.getPriority(), itemFrame);
                                break;
                            }
                        }
                    }
                }
            }

            // Default!
            if (potentialSet.isRelevant(TargetSet.LOW_WEIGHT)
                    && plugin.getPluginConfig().isDefaultTargetMaterial(framedItem.getType())) {
                potentialSet.addTarget(TargetSet.LOW_WEIGHT, itemFrame);
            }
        }

        trace(() -> String.format("identifyTargets: Found %d targets for %s nearby: %s", potentialSet.getTargets().size(), LogDesc.get(item), LogDesc.getWithLoc(potentialSet.getTargets())));

        return potentialSet.getTargetArray();
    }

    public boolean isLavaCauldron(Block block) {
        return this.plugin.isLavaCauldron(block);
    }

    // Region: Implementation

    private void debug(Supplier<String> message) {
        plugin.debug(message);
    }

    private void trace(Supplier<String> message) { plugin.trace(message); }

    private static Block getAttachedBlock(ItemFrame target) {
        return target.getLocation().getBlock().getRelative(target.getAttachedFace());
    }

    private static Inventory getBlockInventory(Block block) {
        // Pattern-matches the block state, so non-containers such as a plain composter yield null.
        if (block.getState() instanceof Container container) {
            return container.getInventory();
        }

        return null;
    }

    /**
     * Per-stack results for drop targets and inventory targets. Both are derived from
     * cachedTargets and cleared along with it.
     */
    private final Map<ItemStack, ItemFrame[]> cachedDropTargets      = new HashMap<>();
    private final Map<ItemStack, ItemFrame[]> cachedInventoryTargets = new HashMap<>();
    private final List<ITargetSelector> directSelectors = new ArrayList<>();
    private final List<ITargetSelector> bundleSelectors = new ArrayList<>();

    private final SmartItemSortPlugin plugin;
    private final Location center;
    private final long maxTeleportDistanceSquared;
    /**
     * Null until first computed, and null again after clear.
     */
    private ItemFrame[] cachedTargets;
}
