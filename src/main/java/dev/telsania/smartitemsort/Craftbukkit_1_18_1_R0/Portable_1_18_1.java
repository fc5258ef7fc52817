/*
 * Adapts the plugin to 1.18.1 servers: onEnable keeps the plugin services and registers a Listener
 * that reacts to entity loads directly, and onDisable unregisters it. getTargetInventory maps a
 * held item to an inventory wrapper, shulker boxes first and then bundles, and isLavaCauldron
 * checks the block type. Logging goes through the stored services, so onEnable must come first.
 */
package dev.telsania.smartitemsort.Craftbukkit_1_18_1_R0;

import dev.telsania.smartitemsort.portable.IPluginServices;
import dev.telsania.smartitemsort.portable.IPortable;
import dev.telsania.smartitemsort.portable.inventory.IInventory;
import dev.telsania.smartitemsort.portable.inventory.ShulkerInventory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class Portable_1_18_1 implements IPortable
{
    private IPluginServices pluginServices;
    private Listener listener;

    @Override
    public void onEnable( IPluginServices pluginServices)
    {
        this.pluginServices = pluginServices;
        this.listener = new Listener(this.pluginServices);
        this.pluginServices.getPluginManager().registerEvents(listener, this.pluginServices.getPlugin());
        info( () -> "Loaded Craftbukkit_1_18_1_R0 specialization.");
    }

    @Override
    public void onDisable()
    {
        // Remove the listener.
        HandlerList.unregisterAll(listener);
        this.listener = null;

        info( () -> "Unloaded Craftbukkit_1_18_1_R0 specialization.") ;
    }

    @Override
    public IInventory getTargetInventory( ItemStack item)
    {
        try
        {
            if ( item == null)
                return null;
            else if ( Tag.SHULKER_BOXES.isTagged(item.getType()))
                return new ShulkerInventory(item);
            else if ( item.getType().equals(Material.BUNDLE))
                return new BundleInventory(item);
            else
                return null;
        }
        catch ( NullPointerException ex)
        {
            // A NullPointerException is logged as a message and then as a stack trace written into
            // a StringWriter, and null is returned as for an item with no inventory.
            error(() -> String.format("inTargetInventory() exception: %s", ex));
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace( pw);
            error(() -> String.format("inTargetInventory() exception: %s", sw));
            return null;
        }
    }

    @Override
    public boolean isLavaCauldron(Block block)
    {
        return block.getType().equals(Material.LAVA_CAULDRON);
    }

    /**
     * Nothing here reads a delay; the listener handles entities as they load, so the value is
     * discarded.
     */
    @Override
    public void setChunkLoadSearchDelay(long tickDelay)
    {
    }

    // ==== Privates ==================================================================================================

    private void info( Supplier<String> message)
    {
        this.pluginServices.info(message);
    }

    private void error( Supplier<String> message)
    {
        this.pluginServices.error(message);
    }
}
