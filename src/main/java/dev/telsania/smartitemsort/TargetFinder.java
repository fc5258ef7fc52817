/*
 * Finds and caches the item frames that can receive items sent from one fixed center. The first
 * lookup scans all item frames in the world once and keeps those that face up, are visible, lie
 * within the maximum distance and pass the plugin's permission check. For each item, that
 * candidate list is narrowed in tiers, and the result is cached under the item. clear drops both
 * caches, and clearIfNear does so only when a location lies within range, so the next lookup scans
 * the world again.
 */
package dev.telsania.smartitemsort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.ItemStack;

public class TargetFinder {
    private final SmartItemSort plugin;
    private final Location center;
    /**
     * Kept squared so it can be compared with distanceSquared without a square root; for example,
     * a distance of 16 is stored as 256.
     */
    private final long maxTeleportDistanceSquared;
    private ItemFrame []cachedItemFrames;
    /**
     * Keys use ItemStack equality, which also compares the amount, so 1 and 64 of the same item
     * are cached as separate entries.
     */
    private final Map<ItemStack, ItemFrame []> cachedTargets;

    public TargetFinder(SmartItemSort plugin, Location center, long maxTeleportDistance) {
        this.plugin = plugin;
        this.center = center;
        cachedTargets = new HashMap<>();
        this.maxTeleportDistanceSquared = maxTeleportDistance * maxTeleportDistance;
    }

    public Location getCenter() {
        return center;
    }

    public long getMaxTeleportDistanceSquared() {
        return maxTeleportDistanceSquared;
    }

    public ItemFrame[] getCachedTargets(ItemStack item) {
        // Empty results are cached too, so an item with no target is not searched for again until
        // the cache is cleared.
        return cachedTargets.computeIfAbsent(item, key -> getTargets(item));
    }

    public void clear() {
        cachedItemFrames = null;
        cachedTargets.clear();
    }

    /**
     * A location with no world or in another world never clears the cache. The bound is inclusive;
     * with a maximum of 16 (256 squared), a location 10 blocks away (100) clears it.
     */
    public void clearIfNear(Location near) {
        Location thisCenter = getCenter();
        World world = near.getWorld();

        if (world == null) {
            return;
        }

        if (! world.equals(thisCenter.getWorld())) {
            return;
        }

        if (near.distanceSquared(thisCenter) <= maxTeleportDistanceSquared) {
            clear();
            debug(() -> String.format("TargetFinder.clearIfNear: clearing cache @%s because near %s", thisCenter, near));
        }
    }

    private ItemFrame[] getCandidateItemFrames() {
        if (cachedItemFrames == null) {
            cachedItemFrames = findCandidateItemFrames();
        }

        return cachedItemFrames;
    }

    /**
     * Walks every item frame in the world, which is why the result is kept until a clear.
     */
    private ItemFrame[] findCandidateItemFrames() {
        long maxDistanceSquared = getMaxTeleportDistanceSquared();
        Location near = getCenter();
        World world = near.getWorld();
        List<ItemFrame> nearList = new ArrayList<>();

        if (world != null) {
            Collection<ItemFrame> itemFrames = world.getEntitiesByClass(ItemFrame.class);
            for (ItemFrame frame : itemFrames) {
                if (isCandidateItemFrame(frame, near, maxDistanceSquared)) {
                    nearList.add(frame);
                }
            }
        }

        trace(() -> String.format("getTargetItemFrames: Found %d item frames nearby (%s)", nearList.size(), nearList));

        return nearList.toArray(new ItemFrame[0]);
    }

    private boolean isPermittedTarget(Location from, ItemFrame target) {
        return plugin.isPermittedTarget(from, target);
    }

    private boolean isCandidateItemFrame(ItemFrame itemFrame, Location near, long maxDistanceSquared) {
        // Only frames that face up, as when lying on top of a block, qualify.
        if (itemFrame.getFacing() != BlockFace.UP) {
            return false;
        }

        // This also excludes sorter frames hidden by refreshFrameAppearance.
        if (! itemFrame.isVisible()) {
            return false;
        }

        // Distance is measured from the center, and a frame exactly at the limit is still
        // accepted.
        if (near.distanceSquared(itemFrame.getLocation()) > maxDistanceSquared) {
            trace(() -> String.format("isTargetItemFrame: too far, %s, %s, %d", near, itemFrame.getLocation(), maxDistanceSquared));
            return false;
        }

        if (! isPermittedTarget(near, itemFrame)) {
            trace(() -> String.format("isTargetItemFrame: unequal claims, %s, %s", near, itemFrame.getLocation()));
            return false;
        }

        trace(() -> String.format("isTargetItemFrame: %s %s %s", itemFrame, itemFrame.getFacing(), itemFrame.isVisible()));
        return true;
    }

    // Prefers frames holding a similar item, then frames holding the same material,
    // and finally frames holding a carrot on a stick as catch-all targets.
    private ItemFrame[] getTargets(ItemStack item) {
        ItemFrame []potentialTargets = getCandidateItemFrames();
        List<ItemFrame> targets = new ArrayList<>();

        for (ItemFrame itemFrame : potentialTargets) {
            ItemStack framedItem = itemFrame.getItem();
            if (framedItem.isSimilar(item)) {
                targets.add(itemFrame);
            }
        }

        // A later tier runs only when the earlier ones found nothing. For example, a renamed
        // diamond sword fails isSimilar against a frame holding a plain sword, but it still
        // matches that frame on material.
        if (targets.isEmpty()) {
            Material itemMaterial = item.getType();

            for (ItemFrame itemFrame : potentialTargets) {
                ItemStack framedItem = itemFrame.getItem();
                if (framedItem.getType().equals(itemMaterial)) {
                    targets.add(itemFrame);
                }
            }
        }

        if (targets.isEmpty()) {
            for (ItemFrame itemFrame : potentialTargets) {
                ItemStack framedItem = itemFrame.getItem();
                if (framedItem.getType().equals(Material.CARROT_ON_A_STICK)) {
                    targets.add(itemFrame);
                }
            }
        }

        trace(() -> String.format("getTargets: Found %d targets nearby", targets.size()));
        return targets.toArray(new ItemFrame[0]);
    }

    private void debug(Supplier<String> message) {
        plugin.debug(message);
    }

    private void trace(Supplier<String> message) {
        plugin.trace(message);
    }
}
