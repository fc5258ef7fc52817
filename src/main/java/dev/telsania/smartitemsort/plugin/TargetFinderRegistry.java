/*
 * Keeps one process-wide registry that hands out a TargetFinder per block position, so every
 * sorter on the same block shares one finder and its caches. get creates finders on demand, keyed
 * by world and block coordinates. clearIfNear and clearIfInWorld pass invalidation on to every
 * finder. The static clear drops the map and the singleton, so the next getInstance call starts
 * fresh.
 */
package dev.telsania.smartitemsort.plugin;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

public class TargetFinderRegistry {
    public static TargetFinderRegistry getInstance(SmartItemSortPlugin plugin) {
        TargetFinderRegistry peek_instance = instance;
        // Double-checked locking: the volatile field is read once into a local, and only a miss
        // takes the lock and checks again, so concurrent first calls build a single registry. The
        // plugin argument matters only to the call that builds it.
        if (peek_instance == null) {
            synchronized(mutex) {
                peek_instance = instance;
                if (peek_instance == null) {
                    peek_instance = instance = new TargetFinderRegistry(plugin);
                }
            }
        }

        return peek_instance;
    }

    public TargetFinder get(Location location, long maxTeleportDistance) {
        Block block = location.getBlock();
        // Keyed by block, so any location inside the same block maps to the same finder.
        Key key = new Key(block);

        trace(() -> String.format("TargetFinderRegistry.get(%s)", key));

        // The distance is used only when the entry is created. A later call with a different
        // distance gets the existing finder unchanged.
        return this.finders.computeIfAbsent(key, _key -> new TargetFinder(this.plugin, block.getLocation(), maxTeleportDistance));
    }

    public void clearIfNear(Location near) {
        for (TargetFinder finder : this.finders.values()) {
            finder.clearIfNear(near);
        }
    }

    public void clearIfInWorld(World world) {
        for (TargetFinder finder : this.finders.values()) {
            finder.clearIfInWorld(world);
        }
    }

    // Reset the current map of target finders and discard the current singleton
    public static void clear() {
        // Finders already handed out stay referenced by the sorters that hold them; only new
        // lookups see the emptied state.
        if (TargetFinderRegistry.instance != null) {
            instance.finders.clear();
            TargetFinderRegistry.instance = null;
        }
    }

    private TargetFinderRegistry(SmartItemSortPlugin plugin) {
        this.plugin = plugin;
    }

    private void trace(Supplier<String> message) { plugin.trace(message); }

    private final Map<Key, TargetFinder> finders = new HashMap<>();
    private final SmartItemSortPlugin plugin;

    private static volatile TargetFinderRegistry instance = null;
    private static final Object mutex = new Object();

    final static class Key {
        public Key(Block block) {
            this.world = block.getWorld();
            this.x = block.getX();
            this.y = block.getY();
            this.z = block.getZ();
        }

        @Override
        public boolean equals(Object that) {
            if (that instanceof Key thatKey) {
                return this.world.equals(thatKey.world)
                    && this.x == thatKey.x
                    && this.y == thatKey.y
                    && this.z == thatKey.z;
            }

            return false;
        }

        @Override
        public int hashCode() {
            // The world is left out of the hash but is checked in equals, and equal keys still
            // hash alike. For example, (1,2,3) hashes to 1^2^3 = 0.
            return this.x ^ this.y ^ this.z;
        }

        @Override
        public String toString() {
            return String.format("(%d,%d,%d)", this.x, this.y, this.z);
        }

        private final World world;
        private final int x;
        private final int y;
        private final int z;
    }
}
