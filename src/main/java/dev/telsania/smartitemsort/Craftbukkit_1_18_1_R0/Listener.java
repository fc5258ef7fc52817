/*
 * Announces item frames on servers from 1.18.1, where EntitiesLoadEvent reports a chunk's entities
 * as they load. Each ItemFrame among them is passed to an ItemFrameLoadedEvent fired synchronously
 * through the plugin manager, with no delay or queue in between. Other entity types are ignored.
 */
package dev.telsania.smartitemsort.Craftbukkit_1_18_1_R0;

import dev.telsania.smartitemsort.portable.IPluginServices;
import dev.telsania.smartitemsort.portable.events.ItemFrameLoadedEvent;

import java.util.function.Supplier;

import org.bukkit.Chunk;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.world.EntitiesLoadEvent;

final class Listener implements org.bukkit.event.Listener
{
    private final IPluginServices services;

    public Listener( IPluginServices services)
    {
        this.services = services;
    }

    // region === Listener Implementation =========================================================================

    @EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=true)
    public void onEntitiesLoadEvent(EntitiesLoadEvent e)
    {
        // Announce every item frame that was loaded with this chunk.
        final Chunk chunk = e.getChunk();
        trace(() -> String.format("onEntitiesLoadEvent(%s(%d,%d))", chunk.getWorld().getName(), chunk.getX(), chunk.getZ()));
        // A load with one frame and three other entities, for example, fires one event.
        for( Entity entity : e.getEntities())
        {
            if ( entity instanceof ItemFrame itemFrame)
            {
                ItemFrameLoadedEvent event = new ItemFrameLoadedEvent( itemFrame);
                services.getPluginManager().callEvent(event);
            }
        }
    }

    // ==== Privates ==================================================================================================

    private void trace( Supplier<String> message)
    {
        services.trace( message);
    }

    // endregion ====================================================================================================
}
