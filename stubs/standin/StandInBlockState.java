// Stand-in for the Spigot API: block states, with the container, dispenser and shulker box kinds.
// Not the real server.
package standin;

import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.Dispenser;
import org.bukkit.block.ShulkerBox;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class StandInBlockState implements BlockState {
    /** Null for the state inside an item, which stands in no world. */
    private final StandInBlock block;
    private final Material type;

    StandInBlockState(StandInBlock block, Material type) {
        this.block = block;
        this.type = type;
    }

    /**
     * The state of the block as it is now, of the kind that fits its type.
     */
    static StandInBlockState of(StandInBlock block) {
        Material type = block.getType();
        if (StandInWorld.containerType(type) == null) {
            return new StandInBlockState(block, type);
        }
        Inventory inventory = block.getStandInWorld().getInventory(block);
        return switch (type) {
            case DISPENSER -> new DispenserState(block, inventory);
            case SHULKER_BOX, RED_SHULKER_BOX -> new ShulkerBoxState(block, type, inventory);
            default -> new ContainerState(block, type, inventory);
        };
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public Material getType() {
        return type;
    }

    @Override
    public World getWorld() {
        return block.getWorld();
    }

    @Override
    public int getX() {
        return block.getX();
    }

    @Override
    public int getY() {
        return block.getY();
    }

    @Override
    public int getZ() {
        return block.getZ();
    }

    @Override
    public Location getLocation() {
        return block.getLocation();
    }

    @Override
    public BlockData getBlockData() {
        // Holds only the material, whereas Spigot's block data also carries the block's
        // properties, such as a dispenser's facing.
        return new StandInBlockData(type);
    }

    @Override
    public boolean update() {
        return update(false);
    }

    @Override
    public boolean update(boolean force) {
        return update(force, true);
    }

    /**
     * Writes the state back, unless the block has changed type and force is not set.
     */
    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        if (block == null) {
            return true;
        }
        if (block.getType() != type) {
            if (!force) {
                return false;
            }
            block.setType(type);
        }
        // applyPhysics is ignored here, unlike Spigot, where true lets neighbouring blocks react
        // to the change.
        applyTo(block);
        return true;
    }

    protected void applyTo(StandInBlock target) {
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof StandInBlockState state && type == state.type && java.util.Objects.equals(block, state.block);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(block, type);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + type + " at " + block + ")";
    }

    record StandInBlockData(Material getMaterial) implements BlockData {
    }

    /**
     * A container block: its inventory is the block's own. Update writes its name and the
     * contents it had when the state was taken.
     */
    public static class ContainerState extends StandInBlockState implements Container {
        private final Inventory inventory;
        private final ItemStack[] contents;
        private String customName;

        ContainerState(StandInBlock block, Material type, Inventory inventory) {
            super(block, type);
            this.inventory = inventory;
            this.customName = block == null ? null : block.getStandInWorld().getCustomName(block);
            this.contents = block == null ? null : Arrays.stream(inventory.getContents())
                .map(item -> item == null ? null : item.clone())
                .toArray(ItemStack[]::new);
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }

        @Override
        public String getCustomName() {
            return customName;
        }

        @Override
        public void setCustomName(String name) {
            customName = name;
        }

        @Override
        protected void applyTo(StandInBlock target) {
            target.getStandInWorld().setCustomName(target, customName);
            Inventory live = target.getStandInWorld().getInventory(target);
            for (int slot = 0; slot < contents.length; slot++) {
                live.setItem(slot, contents[slot]);
            }
        }
    }

    public static final class DispenserState extends ContainerState implements Dispenser {
        DispenserState(StandInBlock block, Inventory inventory) {
            super(block, Material.DISPENSER, inventory);
        }
    }

    public static final class ShulkerBoxState extends ContainerState implements ShulkerBox {
        ShulkerBoxState(StandInBlock block, Material type, Inventory inventory) {
            super(block, type, inventory);
        }

        /**
         * The state held by a shulker box item, with an inventory of its own.
         */
        ShulkerBoxState(Material type) {
            this(null, type, null);
        }

        private Inventory ownInventory;

        @Override
        public Inventory getInventory() {
            if (getBlock() != null) {
                return super.getInventory();
            }
            if (ownInventory == null) {
                ownInventory = new StandInInventory(InventoryType.SHULKER_BOX, this);
            }
            return ownInventory;
        }
    }
}
