package dev.telsania.smartitemsort.portable;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Decides whether a framed target item takes an item. A lower priority is a better match.
 */
public interface ITargetSelector {
    int getPriority();

    boolean isSelected( @NotNull ItemStack target, @NotNull ItemStack item );
}
