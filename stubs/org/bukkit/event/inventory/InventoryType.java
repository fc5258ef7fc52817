// Stand-in for the Spigot API: kinds of inventory with their sizes. Not the real server.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27), DISPENSER(9), HOPPER(5), SHULKER_BOX(27), PLAYER(41), WORKBENCH(10);

    private final int size;

    InventoryType(int defaultSize) {
        size = defaultSize;
    }

    public int getDefaultSize() {
        return size;
    }
}
