// Stand-in for the Spigot API: what owns an inventory. Not the real server.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
