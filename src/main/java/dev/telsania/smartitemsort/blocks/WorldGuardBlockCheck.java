package dev.telsania.smartitemsort.blocks;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import dev.telsania.smartitemsort.ITargetCheck;
import dev.telsania.smartitemsort.SmartItemSort;

import java.util.function.Supplier;

import org.bukkit.block.Block;
import org.bukkit.entity.ItemFrame;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Provides a WorldGuard check to determine if we are allowed to place items in a block.
 */
class WorldGuardBlockCheck implements ITargetCheck {
    @SuppressWarnings("FieldCanBeLocal")
    private final SmartItemSort parentPlugin;
    @SuppressWarnings("FieldCanBeLocal")
    private final WorldGuardPlugin worldGuardPlugin;

    /**
     * Constructor for WorldGuardBlockCheck takes a parent plugin so it can access the plugin manager.
     * @param parentPlugin The parent plugin we are associated with.
     */
    public WorldGuardBlockCheck(SmartItemSort parentPlugin) {
        this.parentPlugin = parentPlugin;

        PluginManager pluginManager = parentPlugin.getServer().getPluginManager();

        final Plugin dependentPlugin = pluginManager.getPlugin("WorldGuard");
        if(dependentPlugin instanceof WorldGuardPlugin wgPlugin) {
            worldGuardPlugin = wgPlugin;
            info(() -> String.format("Found WorldGuard %s",worldGuardPlugin.getDescription().getVersion()));
        } else {
            worldGuardPlugin = null;
            error(() -> "Could not find WorldGuard");
        }
    }

    /**
     * isPermittedTarget checks to see if the target item frame is valid to place items in.
     * @param srcBlock The activated block
     * @param target The target item frame
     * @return Whether the target is a valid destination.
     */
    @Override
    public boolean isPermittedTarget(Block srcBlock, ItemFrame target) {
        // if there is no worldguard plugin, no need to check whether the block is permitted
        if(worldGuardPlugin == null) return true;

        return true;
    }

    private void info(Supplier<String> message) {
        parentPlugin.info(message);
    }

    private void error(Supplier<String> message) {
        parentPlugin.error(message);
    }
}
