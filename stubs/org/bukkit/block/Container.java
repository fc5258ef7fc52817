// Stand-in for the Spigot API: a block state with an inventory and a custom name. Not the real server.
package org.bukkit.block;

import org.bukkit.inventory.BlockInventoryHolder;

public interface Container extends BlockState, BlockInventoryHolder {
    String getCustomName();

    void setCustomName(String name);
}
