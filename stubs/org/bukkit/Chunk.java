// Stand-in for the Spigot API: a 16x16 column of a world. Not the real server.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();

    boolean isLoaded();

    Entity[] getEntities();
}
