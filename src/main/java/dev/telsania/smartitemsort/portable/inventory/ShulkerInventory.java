package dev.telsania.smartitemsort.portable.inventory;

import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;

/**
 * Shows a shulker box item's contents as an inventory. The meta and its block state are copies,
 * so every change is written back through setBlockState and setItemMeta.
 */
public class ShulkerInventory implements IInventory
{
    final ItemStack shulkerItem;

    public ShulkerInventory( ItemStack shulkerItem)
    {
        this.shulkerItem = shulkerItem;
    }

    @Override
    public ItemStack getItemStack()
    {
        return this.shulkerItem;
    }

    @Override
    public ItemStack[] getInventory()
    {
        return getShulkerInventory().getContents();
    }

    @Override
    public boolean isEmpty()
    {
        return getShulkerInventory().isEmpty();
    }

    @Override
    public int getSize()
    {
        return getShulkerInventory().getSize();
    }

    @Override
    public ItemStack getItem( int slot)
    {
        return getShulkerInventory().getItem( slot);
    }

    @Override
    public void clearItem( int slot)
    {
        replaceItem( slot, null);
    }

    @Override
    public void replaceItem( int slot, ItemStack item)
    {
        BlockStateMeta blockStateMeta = getBlockStateMeta();
        ShulkerBox shulkerBox = (ShulkerBox)blockStateMeta.getBlockState();
        // Unlike a bundle, a shulker box keeps its slots, so a null item only empties the slot.
        shulkerBox.getInventory().setItem( slot, item);
        blockStateMeta.setBlockState( shulkerBox);
        this.shulkerItem.setItemMeta( blockStateMeta);
    }

    // ==== Privates ==================================================================================================

    private Inventory getShulkerInventory()
    {
        return ((ShulkerBox)getBlockStateMeta().getBlockState()).getInventory();
    }

    private BlockStateMeta getBlockStateMeta()
    {
        return (BlockStateMeta)this.shulkerItem.getItemMeta();
    }
}
