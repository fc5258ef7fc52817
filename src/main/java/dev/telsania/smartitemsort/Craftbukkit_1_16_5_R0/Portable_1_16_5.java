/*
 * Adapts the plugin to the 1.16.5 server: onEnable stores the plugin services and registers a
 * Listener that scans loaded chunks after a tick delay held here, and onDisable unregisters it. It
 * also decides which held items expose an inner inventory, here only shulker boxes, and reports
 * that no block is a lava cauldron. onEnable has to run before the logging helpers or the error
 * path of getTargetInventory, since both go through the stored services.
 */
package dev.telsania.smartitemsort.Craftbukkit_1_16_5_R0;

import dev.telsania.smartitemsort.portable.IPluginServices;
import dev.telsania.smartitemsort.portable.IPortable;
import dev.telsania.smartitemsort.portable.inventory.IInventory;
import dev.telsania.smartitemsort.portable.inventory.ShulkerInventory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.function.Supplier;

import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.ShulkerBox;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;

public class Portable_1_16_5 implements IPortable
{
    private IPluginServices pluginServices;
    private Listener listener;
    /**
     * Delay in server ticks; 100 ticks is about five seconds at the normal 20 ticks per second.
     */
    private long chunkLoadSearchDelay = 100L;

    @Override
    public void onEnable( IPluginServices pluginServices)
    {
        this.pluginServices = pluginServices;
        this.listener = new Listener(this, this.pluginServices);
        this.pluginServices.getPluginManager().registerEvents(listener, this.pluginServices.getPlugin());
        info( () -> "Loaded Portable_1_16_5 specialization.");
    }

    @Override
    public void onDisable()
    {
        // Remove the listener.
        HandlerList.unregisterAll(listener);
        this.listener = null;

        info( () -> "Unloaded Portable_1_16_5 specialization.") ;
    }

    public long getChunkLoadSearchDelay()
    {
        return chunkLoadSearchDelay;
    }

    @Override
    public IInventory getTargetInventory( ItemStack item)
    {
        try
        {
            // A null item or any item outside the shulker box tag yields null, meaning no inner
            // inventory; a chest item, for example, returns null.
            if ( item == null)
                return null;
            else if ( !Tag.SHULKER_BOXES.isTagged(item.getType()))
                return null;
            else
                return new ShulkerInventory(item);
        }
        catch ( NullPointerException ex)
        {
            // A NullPointerException is logged twice, first its message and then its full stack
            // trace captured through a StringWriter, and the caller gets null as for a
            // non-container.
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
        // This platform always answers false.
        return false;
    }

    @Override
    public void setChunkLoadSearchDelay(long tickDelay)
    {
        chunkLoadSearchDelay = tickDelay;
    }

    // ==== Privates ==================================================================================================

    private Iterator<ItemStack> getShulkerboxInventory(ItemStack framedItem)
    {
        if ( framedItem.getItemMeta() instanceof BlockStateMeta blockStateMeta
            && blockStateMeta.getBlockState() instanceof ShulkerBox shulkerBox)
        {
            return shulkerBox.getInventory().iterator();
        }
        return null;
    }

    private void info( Supplier<String> message)
    {
        this.pluginServices.info(message);
    }

    private void error( Supplier<String> message)
    {
        this.pluginServices.error(message);
    }
}
