package dev.telsania.smartitemsort.plugin;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Items on their way to targets, either a stack not yet in the world or an item entity.
 */
public interface ISmartItem {
    Item dropItem(Location destination);

    ItemStack getItemStack();

    void setItemStack(ItemStack itemStack);

    boolean hasNoItems();

    void remove();
}
