// Stand-in for the Spigot API: a 16x16 column of a world. Not the real server.
package standin;

import java.util.Objects;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Entity;

public record StandInChunk(StandInWorld world, int x, int z) implements Chunk {
    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public boolean isLoaded() {
        return world.isChunkLoaded(x, z);
    }

    @Override
    public Entity[] getEntities() {
        return world.entitiesIn(this).toArray(new Entity[0]);
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof StandInChunk chunk && world == chunk.world && x == chunk.x && z == chunk.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, z);
    }
}
