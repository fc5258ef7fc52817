package dev.telsania.smartitemsort.plugin;

import org.bukkit.inventory.ItemStack;

/**
 * Picks a stack out of an inventory, then empties or updates the place that it came from.
 */
public interface IInventoryMgr {
    ItemStack getRandomItemStack();

    void clearItems();

    void updateItems(ItemStack itemStack);
}
