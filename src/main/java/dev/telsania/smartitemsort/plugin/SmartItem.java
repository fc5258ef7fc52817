package dev.telsania.smartitemsort.plugin;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * Wraps an item entity already in the world. Once it is dropped at a target or removed, it holds
 * no items left to place, and getItemStack returns null.
 */
public class SmartItem implements ISmartItem {
    public SmartItem(Item item) {
        this.item = item;
    }

    @Override
    public Item dropItem(Location destination) {
        Item droppedItem = this.item;
        droppedItem.teleport(destination);
        // Cleared so the item stays where it was placed.
        droppedItem.setVelocity(ZERO_VECTOR);

        // Placed once only, so a later target (a lava cauldron, say) never moves or destroys it.
        this.item = null;
        return droppedItem;
    }

    @Override
    public ItemStack getItemStack() {
        return this.item == null ? null : this.item.getItemStack();
    }

    @Override
    public void setItemStack(ItemStack itemStack) {
        this.item.setItemStack(itemStack);
    }

    @Override
    public boolean hasNoItems() {
        return this.item == null;
    }

    @Override
    public void remove() {
        if (this.item != null) {
            this.item.remove();
            this.item = null;
        }
    }

    private Item item;

    private final static Vector ZERO_VECTOR = new Vector(0,0,0);
}
