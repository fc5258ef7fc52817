package dev.telsania.smartitemsort.portable.inventory;

import org.bukkit.inventory.ItemStack;

/**
 * A slotted inventory: a block's inventory or the contents of a container item.
 */
public interface IInventory
{
    /**
     * The container item whose contents this shows, or null for a block's inventory.
     */
    ItemStack getItemStack();

    ItemStack[] getInventory();

    boolean isEmpty();

    int getSize();

    ItemStack getItem( int slot);

    void clearItem( int slot);

    void replaceItem( int slot, ItemStack item);
}
