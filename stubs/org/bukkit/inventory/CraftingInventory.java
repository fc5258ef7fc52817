// Stand-in for the Spigot API: a crafting grid with its result slot. Not the real server.
package org.bukkit.inventory;

public interface CraftingInventory extends Inventory {
    ItemStack getResult();

    void setResult(ItemStack newResult);

    Recipe getRecipe();
}
