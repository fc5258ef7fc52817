// Stand-in for the Spigot API: the server's inventories, a player's and a crafting grid among them.
// Not the real server.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.ListIterator;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;

public class StandInInventory implements Inventory {
    public static final int SHULKER_BOX_SIZE = InventoryType.SHULKER_BOX.getDefaultSize();

    private final InventoryType type;
    private InventoryHolder holder;
    private final ItemStack[] slots;
    /** addItem fills only the first storageSize slots. */
    private final int storageSize;

    public StandInInventory(InventoryType type, InventoryHolder holder) {
        this(type, holder, type.getDefaultSize());
    }

    protected StandInInventory(InventoryType type, InventoryHolder holder, int storageSize) {
        this.type = type;
        this.holder = holder;
        this.slots = new ItemStack[type.getDefaultSize()];
        this.storageSize = storageSize;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    void setHolder(InventoryHolder holder) {
        this.holder = holder;
    }

    @Override
    public Location getLocation() {
        return holder instanceof BlockInventoryHolder block && block.getBlock() != null
            ? block.getBlock().getLocation() : null;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    /**
     * The stack in the slot itself, so changes to it show in the inventory; null for an empty slot.
     */
    @Override
    public ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public void clear(int index) {
        slots[index] = null;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack remaining = items[i].clone();
            for (int slot = 0; slot < storageSize && remaining.getAmount() > 0; slot++) {
                if (remaining.isSimilar(slots[slot])) {
                    int moved = Math.min(remaining.getAmount(), remaining.getMaxStackSize() - slots[slot].getAmount());
                    if (moved > 0) {
                        slots[slot].setAmount(slots[slot].getAmount() + moved);
                        remaining.setAmount(remaining.getAmount() - moved);
                    }
                }
            }
            for (int slot = 0; slot < storageSize && remaining.getAmount() > 0; slot++) {
                if (slots[slot] == null) {
                    int moved = Math.min(remaining.getAmount(), remaining.getMaxStackSize());
                    slots[slot] = remaining.clone();
                    slots[slot].setAmount(moved);
                    remaining.setAmount(remaining.getAmount() - moved);
                }
            }
            if (remaining.getAmount() > 0) {
                leftovers.put(i, remaining);
            }
        }
        return leftovers;
    }

    @Override
    public ItemStack[] getContents() {
        return slots.clone();
    }

    @Override
    public boolean isEmpty() {
        return Arrays.stream(slots).allMatch(item -> item == null);
    }

    @Override
    public ListIterator<ItemStack> iterator() {
        return Arrays.asList(slots).listIterator();
    }

    @Override
    public String toString() {
        return type + Arrays.toString(slots);
    }

    /**
     * Slots 0 to 35 are storage, 40 is the off hand.
     */
    public static final class PlayerInventoryImpl extends StandInInventory implements PlayerInventory {
        private static final int OFF_HAND = 40;
        private int heldSlot = 0;

        /**
         * The inventory starts with no holder, where a server's player inventory gives its player
         * from getHolder.
         */
        public PlayerInventoryImpl() {
            super(InventoryType.PLAYER, null, 36);
        }

        @Override
        public int getHeldItemSlot() {
            return heldSlot;
        }

        /**
         * Any slot is kept, where a server refuses one outside 0 to 8 with
         * IllegalArgumentException and tells the client of the change.
         */
        @Override
        public void setHeldItemSlot(int slot) {
            heldSlot = slot;
        }

        @Override
        public ItemStack getItemInMainHand() {
            return orAir(getItem(heldSlot));
        }

        @Override
        public void setItemInMainHand(ItemStack item) {
            setItem(heldSlot, item);
        }

        @Override
        public ItemStack getItemInOffHand() {
            return orAir(getItem(OFF_HAND));
        }

        @Override
        public void setItemInOffHand(ItemStack item) {
            setItem(OFF_HAND, item);
        }

        private static ItemStack orAir(ItemStack item) {
            return item == null ? new ItemStack(org.bukkit.Material.AIR) : item;
        }
    }

    /**
     * Slot 0 is the result.
     */
    public static final class CraftingInventoryImpl extends StandInInventory implements CraftingInventory {
        private final Recipe recipe;

        /**
         * The result is the recipe's own from the start and the nine matrix slots stay empty,
         * where a server works the result out from what lies in the matrix.
         */
        public CraftingInventoryImpl(Recipe recipe) {
            super(InventoryType.WORKBENCH, null);
            this.recipe = recipe;
            setResult(recipe.getResult());
        }

        @Override
        public ItemStack getResult() {
            return getItem(0);
        }

        @Override
        public void setResult(ItemStack newResult) {
            setItem(0, newResult);
        }

        @Override
        public Recipe getRecipe() {
            return recipe;
        }
    }
}
