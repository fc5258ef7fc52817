// Stand-in for the Spigot API: a block that owns an inventory. Not the real server.
package org.bukkit.inventory;

import org.bukkit.block.Block;

public interface BlockInventoryHolder extends InventoryHolder {
    Block getBlock();
}
