// Stand-in for the Spigot API: the meta of an item that holds a block state, such as a shulker box.
// Not the real server.
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

public interface BlockStateMeta extends ItemMeta {
    BlockState getBlockState();

    void setBlockState(BlockState blockState);
}
