// Stand-in for the Spigot API: an entity hung on a block face. Not the real server.
package org.bukkit.entity;

import org.bukkit.block.BlockFace;

public interface Hanging extends Entity {
    /**
     * The face of the frame's own block that touches the block it hangs on.
     */
    BlockFace getAttachedFace();

    BlockFace getFacing();
}
