package dev.telsania.smartitemsort.portable;

import dev.telsania.smartitemsort.portable.inventory.IInventory;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

/**
 * A version adapter. Each one needs a public no-argument constructor, since the plugin builds it by
 * reflection.
 */
public interface IPortable {
    void onEnable( IPluginServices pluginServices );

    void onDisable();

    /**
     * Returns null for an item that is not a container item.
     */
    IInventory getTargetInventory( ItemStack item );

    boolean isLavaCauldron( Block block );

    void setChunkLoadSearchDelay( long tickDelay );
}
