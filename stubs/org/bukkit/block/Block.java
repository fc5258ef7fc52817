// Stand-in for the Spigot API: one block position in a world. Not the real server.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    void setType(Material type);

    int getX();

    int getY();

    int getZ();

    World getWorld();

    Chunk getChunk();

    Location getLocation();

    Block getRelative(BlockFace face);

    BlockState getState();

    boolean isBlockPowered();
}
