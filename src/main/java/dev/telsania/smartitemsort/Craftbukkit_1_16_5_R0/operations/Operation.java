/*
 * Holds operations that the 1.16.5 layer hands to the plugin's operation queue. AddChunk captures
 * a chunk when queued and, when executed, announces each item frame in it by firing an
 * ItemFrameLoadedEvent synchronously through the plugin manager, so listeners of that event learn
 * about frames in chunks that have loaded.
 */
package dev.telsania.smartitemsort.Craftbukkit_1_16_5_R0.operations;

import dev.telsania.smartitemsort.portable.IOperation;
import dev.telsania.smartitemsort.portable.IOperationMgr;
import dev.telsania.smartitemsort.portable.IPluginServices;
import dev.telsania.smartitemsort.portable.events.ItemFrameLoadedEvent;

import org.bukkit.Chunk;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;

@SuppressWarnings("unused")
public final class Operation {
    // ==== Nested Types ==============================================================================================

    public static final class AddChunk implements IOperation {
        private final IPluginServices services;
        private final Chunk chunk;

        public AddChunk( IPluginServices services, Chunk chunk)
        {
            this.services = services;
            this.chunk = chunk;
        }

        @Override
        public void execute(IOperationMgr operationMgr)
        {
            // The chunk may have unloaded between queueing and execution; then only a debug line
            // is logged and no events fire.
            if  ( !chunk.isLoaded())
            {
                services.debug(() -> String.format("AddChunk::execute(%s(%d,%d)): not loaded",
                                                   chunk.getWorld().getName(), chunk.getX(), chunk.getZ()));
                return; // if not loaded, then we'll shine it on.
            }
            services.trace(() -> String.format("AddChunk::execute(%s(%d,%d))",
                                              chunk.getWorld().getName(), chunk.getX(), chunk.getZ()));
            Entity[] entities = chunk.getEntities();
            for (Entity entity : entities)
            {
                // Other entity types are skipped; a chunk holding two frames and a cow fires two
                // events.
                if (entity instanceof ItemFrame itemFrame)
                {
                    ItemFrameLoadedEvent event = new ItemFrameLoadedEvent( itemFrame);
                    services.getPluginManager().callEvent(event);
                }
            }
        }
    }
}
