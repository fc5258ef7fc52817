package dev.telsania.smartitemsort.portable;

import dev.telsania.smartitemsort.portable.inventory.IInventory;

import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * What the version adapters may use of the plugin: its server, queue, container items and logging.
 */
public interface IPluginServices extends ILogger {
    JavaPlugin getPlugin();

    Server getServer();

    IInventory getTargetInventory( ItemStack item );

    void queueOp( IOperation operation );

    default PluginManager getPluginManager() {
        return getServer().getPluginManager();
    }
}
