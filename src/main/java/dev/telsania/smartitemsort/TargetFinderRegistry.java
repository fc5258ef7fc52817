/*
 * Holds one process-wide registry that shares a single TargetFinder for each location, so sorters
 * and teleports from the same block share one cache. clear drops every finder and the instance
 * itself; the next getInstance builds a new one.
 */
package dev.telsania.smartitemsort;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.Location;

public class TargetFinderRegistry {
    private final SmartItemSort plugin;

    private TargetFinderRegistry(SmartItemSort plugin) {
        this.plugin = plugin;
    }

    /**
     * The passed Location is set to zero pitch and yaw in place and then serves as the key.
     */
    public TargetFinder get(Location location, long maxTeleportDistance) {
        // normalize the orientation so equal positions map to the same finder
        location.setPitch(0.0f);
        location.setYaw(0.0f);
        return finders.computeIfAbsent(location, l -> new TargetFinder(plugin, l, maxTeleportDistance));
    }

    public void clearIfNear(Location near) {
        // Passes the location to every finder; each one checks its own world and range.
        for (TargetFinder finder : finders.values()) {
            finder.clearIfNear(near);
        }
    }

    private void trace(Supplier<String> message) {
        plugin.trace(message);
    }

    private final Map<Location, TargetFinder> finders = new HashMap<>();

    /**
     * Created on first use; once it exists, the plugin argument is ignored.
     */
    public static TargetFinderRegistry getInstance(SmartItemSort plugin) {
        if (instance == null) {
            instance = new TargetFinderRegistry(plugin);
        }

        return instance;
    }

    /**
     * Expects getInstance to have run first, since it reads the instance's map directly.
     */
    public static void clear() {
        instance.finders.clear();
        instance = null;
    }

    private static TargetFinderRegistry instance = null;
}
