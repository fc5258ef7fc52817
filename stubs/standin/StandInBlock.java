// Stand-in for the Spigot API: a block position; equal to any other Block at the same world and position.
// Not the real server.
package standin;

import java.util.Objects;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;

public final class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    StandInWorld getStandInWorld() {
        return world;
    }

    @Override
    public Material getType() {
        return world.getType(this);
    }

    @Override
    public void setType(Material type) {
        world.setType(this, type);
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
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
    public Chunk getChunk() {
        return world.getChunkAt(x >> 4, z >> 4);
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    @Override
    public BlockState getState() {
        return StandInBlockState.of(this);
    }

    /**
     * The stand-in's one redstone rule: a block is powered while a redstone block touches it.
     */
    @Override
    public boolean isBlockPowered() {
        // Only a touching redstone block counts here, unlike a real server, where levers, torches,
        // wires and other power sources also power a block.
        for (BlockFace face : BlockFace.values()) {
            if (getRelative(face).getType() == Material.REDSTONE_BLOCK) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof StandInBlock block && world == block.world && x == block.x && y == block.y && z == block.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return String.format("%s(%d,%d,%d)", world.getName(), x, y, z);
    }
}
