/*
 * Forwards every IInventory call to one Bukkit Inventory, so reads and writes act on the block's
 * live inventory and, unlike a container item's view, need no write-back step. Slots are the
 * inventory's own, 0 to getSize()-1.
 */
package dev.telsania.smartitemsort.portable.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Shows a block's inventory as an IInventory. Changes go straight into the inventory.
 */
public class GenericInventory implements IInventory
{
    /**
     * Package-visible, so other classes in this package can reach the wrapped inventory directly.
     */
    final Inventory inventory;

    public GenericInventory( Inventory inventory)
    {
        this.inventory = inventory;
    }

    @Override
    public ItemStack getItemStack()
    {
        // A block's inventory belongs to no item.
        return null;
    }

    @Override
    public ItemStack[] getInventory()
    {
        return this.inventory.getContents();
    }

    @Override
    public boolean isEmpty()
    {
        return this.inventory.isEmpty();
    }

    @Override
    public int getSize()
    {
        return this.inventory.getSize();
    }

    @Override
    public ItemStack getItem( int slot)
    {
        return this.inventory.getItem( slot);
    }

    @Override
    public void clearItem( int slot)
    {
        this.inventory.clear( slot);
    }

    @Override
    public void replaceItem( int slot, ItemStack item)
    {
        this.inventory.setItem( slot, item);
    }
}
