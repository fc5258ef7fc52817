// Stand-in for the Spigot API: entities, with the item frame and dropped item kinds. They have no physics.
// Not the real server.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Rotation;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public abstract class StandInEntity implements Entity {
    private final StandInWorld world;
    private final EntityType type;
    private Location location;
    private boolean removed;

    StandInEntity(StandInWorld world, Location location, EntityType type) {
        this.world = world;
        this.location = location.clone();
        this.type = type;
    }

    StandInWorld getStandInWorld() {
        return world;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return world;
    }

    /**
     * False once removed, and while its chunk is not loaded.
     */
    @Override
    public boolean isValid() {
        return !removed && world.isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    @Override
    public void remove() {
        removed = true;
        world.removeEntity(this);
    }

    /**
     * Only the location changes here and the result is always true: getWorld keeps the old world,
     * where a server moves the entity into the destination's world and can refuse, for example
     * while it has passengers.
     */
    @Override
    public boolean teleport(Location destination) {
        location = destination.clone();
        return true;
    }

    /**
     * Velocity is ignored, as these entities have no physics; a server sets it and the entity
     * moves.
     */
    @Override
    public void setVelocity(Vector velocity) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + type + " at " + location + ")";
    }

    public static final class ItemFrameImpl extends StandInEntity implements ItemFrame {
        private final BlockFace facing;
        private ItemStack item;
        private boolean visible = true;
        private Rotation rotation = Rotation.NONE;

        ItemFrameImpl(StandInWorld world, Block block, BlockFace facing, EntityType type) {
            super(world, block.getLocation().add(0.5, 0.5, 0.5), type);
            this.facing = facing;
        }

        @Override
        public BlockFace getAttachedFace() {
            return facing.getOppositeFace();
        }

        @Override
        public BlockFace getFacing() {
            return facing;
        }

        /**
         * A copy; air for an empty frame.
         */
        @Override
        public ItemStack getItem() {
            return item == null ? new ItemStack(Material.AIR) : item.clone();
        }

        @Override
        public void setItem(ItemStack newItem) {
            item = newItem == null || newItem.getType().isAir() ? null : newItem.clone();
            if (item != null) {
                item.setAmount(1);
            }
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        @Override
        public Rotation getRotation() {
            return rotation;
        }

        @Override
        public void setRotation(Rotation rotation) {
            this.rotation = rotation;
        }
    }

    public static final class ItemImpl extends StandInEntity implements Item {
        private ItemStack stack;

        ItemImpl(StandInWorld world, Location location, ItemStack stack) {
            super(world, location, EntityType.DROPPED_ITEM);
            this.stack = stack.clone();
        }

        @Override
        public ItemStack getItemStack() {
            return stack.clone();
        }

        @Override
        public void setItemStack(ItemStack stack) {
            this.stack = stack.clone();
        }
    }
}
