// Stand-in for the Spigot API: an item frame. Not the real server.
package org.bukkit.entity;

import org.bukkit.Rotation;
import org.bukkit.inventory.ItemStack;

public interface ItemFrame extends Hanging {
    ItemStack getItem();

    void setItem(ItemStack item);

    boolean isVisible();

    void setVisible(boolean visible);

    Rotation getRotation();

    void setRotation(Rotation rotation);
}
