/*
 * Reacts to chunk loads on the 1.16.5 platform by waiting a configurable number of ticks and then
 * queueing an AddChunk operation, which later scans the chunk for item frames. The delay comes
 * from the parent Portable_1_16_5 and is read at each load, so a changed delay affects only chunks
 * loaded afterwards.
 */
package dev.telsania.smartitemsort.Craftbukkit_1_16_5_R0;

import dev.telsania.smartitemsort.Craftbukkit_1_16_5_R0.operations.Operation;
import dev.telsania.smartitemsort.portable.IPluginServices;

import java.util.function.Supplier;

import org.bukkit.Chunk;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.scheduler.BukkitRunnable;

final class Listener implements org.bukkit.event.Listener
{
    private final Portable_1_16_5 parent;
    private final IPluginServices services;

    public Listener( Portable_1_16_5 parent, IPluginServices services)
    {
        this.parent = parent;
        this.services = services;
    }

    /**
     * MONITOR priority with ignoreCancelled means this runs after other handlers and only for
     * loads that were not cancelled.
     */
    @EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=true)
    public void onChunkLoad(ChunkLoadEvent e)
    {
        // Skip chunks that the server has just generated.
        if (e.isNewChunk())
            return;
        // Queue a search of this chunk's entities after the configured delay.
        final Chunk chunk = e.getChunk();
        trace(() -> String.format("onChunkLoad(%s(%d,%d))", chunk.getWorld().getName(), chunk.getX(), chunk.getZ()));
        BukkitRunnable chunkLoadTask = new BukkitRunnable() {
            @Override
            public void run() {
                // The chunk may unload during the delay, which AddChunk checks when it runs.
                services.queueOp(new Operation.AddChunk(services, chunk));
            }
        };
        chunkLoadTask.runTaskLater(services.getPlugin(), parent.getChunkLoadSearchDelay());
    }

    // ==== Privates ==================================================================================================

    private void trace(Supplier<String> message)
    {
        services.trace( message);
    }
}
