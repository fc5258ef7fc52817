// Stand-in for the Spigot API: an open inventory window of a player. Not the real server.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public abstract class InventoryView {
    public abstract Inventory getTopInventory();

    public abstract Player getPlayer();
}
