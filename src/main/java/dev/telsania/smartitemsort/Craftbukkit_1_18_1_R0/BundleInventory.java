/*
 * Exposes a bundle item's contents as a slot-indexed inventory, where slot numbers are positions
 * in the bundle meta's item list. Reads fetch the meta fresh each time; writes copy the list,
 * change it, put it into the meta and set the meta back on the stack, since changes to fetched
 * item meta take effect only once set on the item.
 */
package dev.telsania.smartitemsort.Craftbukkit_1_18_1_R0;

import dev.telsania.smartitemsort.portable.inventory.IInventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BundleMeta;

public class BundleInventory implements IInventory
{
    final ItemStack bundleItem;

    public BundleInventory( ItemStack bundleItem)
    {
        this.bundleItem = bundleItem;
        // A missing meta also fails this check, so only stacks with bundle meta are accepted.
        if ( !(bundleItem.getItemMeta() instanceof BundleMeta))
        {
            throw new IllegalArgumentException( "expected a bundle item.");
        }
    }

    @Override
    public ItemStack getItemStack()
    {
        return this.bundleItem;
    }

    @Override
    public ItemStack[] getInventory()
    {
        return getBundleInventory().toArray(new ItemStack[0]);
    }

    @Override
    public boolean isEmpty()
    {
        return !getBundleMeta().hasItems();
    }

    @Override
    public int getSize()
    {
        return getBundleInventory().size();
    }

    @Override
    public ItemStack getItem(int slot)
    {
        return getBundleInventory().get(slot);
    }

    @Override
    public void clearItem(int slot)
    {
        BundleMeta bundleMeta = getBundleMeta();
        List<ItemStack> bundleInventory = new ArrayList<>(bundleMeta.getItems());
        // Removal by index shifts later items down: clearing slot 1 of [a, b, c] leaves [a, c] and
        // getSize drops from 3 to 2.
        bundleInventory.remove( slot);
        bundleMeta.setItems( bundleInventory);
        this.bundleItem.setItemMeta( bundleMeta);
    }

    @Override
    public void replaceItem(int slot, ItemStack item)
    {
        if ( item == null)
        {
            // A null item therefore removes the slot rather than leaving an empty one.
            this.clearItem(slot);
            return;
        }
        BundleMeta bundleMeta = getBundleMeta();
        List<ItemStack> bundleInventory = new ArrayList<>(bundleMeta.getItems());
        bundleInventory.set( slot, item);
        bundleMeta.setItems( bundleInventory);
        this.bundleItem.setItemMeta( bundleMeta);
    }

    // ==== Privates ==================================================================================================

    private List<ItemStack> getBundleInventory()
    {
        return getBundleMeta().getItems();
    }

    private BundleMeta getBundleMeta()
    {
        return (BundleMeta)this.bundleItem.getItemMeta();
    }
}
