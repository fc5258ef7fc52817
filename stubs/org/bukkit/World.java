// Stand-in for the Spigot API: a world of blocks, chunks and entities. Not the real server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    Block getBlockAt(int x, int y, int z);

    Chunk[] getLoadedChunks();

    boolean isChunkLoaded(int x, int z);

    <T extends org.bukkit.entity.Entity> Collection<T> getEntitiesByClass(Class<T> cls);

    Item dropItem(Location location, ItemStack item);
}
