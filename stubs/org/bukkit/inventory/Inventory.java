// Stand-in for the Spigot API: slots of item stacks. Not the real server.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.ListIterator;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory extends Iterable<ItemStack> {
    InventoryType getType();

    InventoryHolder getHolder();

    Location getLocation();

    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    void clear(int index);

    /**
     * Merges into similar stacks up to their max stack size, then fills empty slots; the
     * leftovers are keyed by argument index.
     */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack[] getContents();

    boolean isEmpty();

    @Override
    ListIterator<ItemStack> iterator();
}
