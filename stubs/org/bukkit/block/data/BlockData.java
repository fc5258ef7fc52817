// Stand-in for the Spigot API: the data of a block type. Not the real server.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
}
