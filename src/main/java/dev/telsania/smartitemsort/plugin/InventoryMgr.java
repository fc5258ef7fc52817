package dev.telsania.smartitemsort.plugin;

import dev.telsania.smartitemsort.plugin.loggers.LogDesc;
import dev.telsania.smartitemsort.plugin.operations.Operation;
import dev.telsania.smartitemsort.portable.inventory.IInventory;

import java.util.function.Supplier;

import org.bukkit.inventory.ItemStack;

/**
 * Hands out one random stack of an inventory. A container item that still has contents is
 * unpacked first: a stack from inside it is handed out, and the box itself only once it is empty.
 */
public class InventoryMgr implements IInventoryMgr {
    public InventoryMgr(SmartItemSortPlugin plugin, IInventory inventory) {
        this.plugin = plugin;
        this.inventory = inventory;
    }

    /**
     * Expects a non-empty inventory.
     */
    @Override
    public ItemStack getRandomItemStack() {
        this.slot = getRandomSlot(this.inventory);
        ItemStack itemStack = this.inventory.getItem(this.slot);

        IInventory targetInventory = plugin.getTargetInventory(itemStack);
        if (targetInventory != null && ! targetInventory.isEmpty()) {
            this.containerInventory = targetInventory;
            this.containerSlot = getRandomSlot(targetInventory);
            trace(() -> String.format("getRandomItemStack: unpacking %s", LogDesc.get(itemStack)));
            return targetInventory.getItem(this.containerSlot);
        }

        return itemStack;
    }

    @Override
    public void clearItems() {
        if (this.containerInventory == null) {
            this.inventory.clearItem(this.slot);
            return;
        }

        this.containerInventory.clearItem(this.containerSlot);
        // The changed container item is written back into its slot.
        this.inventory.replaceItem(this.slot, this.containerInventory.getItemStack());
    }

    @Override
    public void updateItems(ItemStack itemStack) {
        if (this.containerInventory == null) {
            this.inventory.replaceItem(this.slot, itemStack);
            return;
        }

        this.containerInventory.replaceItem(this.containerSlot, itemStack);
        this.inventory.replaceItem(this.slot, this.containerInventory.getItemStack());
    }

    /**
     * The first non-empty slot in a random order, so each non-empty slot is equally likely.
     */
    private static int getRandomSlot(IInventory inventory) {
        RandomOrder randomOrder = new RandomOrder(inventory.getSize());
        while (! randomOrder.isEmpty()) {
            int slot = randomOrder.pop();
            if (Operation.isItemProvided(inventory.getItem(slot))) {
                return slot;
            }
        }
        return -1;
    }

    private void trace(Supplier<String> message) {
        plugin.trace(message);
    }

    private final SmartItemSortPlugin plugin;
    private final IInventory inventory;
    private IInventory containerInventory = null;
    private int slot = -1;
    private int containerSlot = -1;
}
