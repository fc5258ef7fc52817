// Stand-in for the Spigot API: a crafting recipe. Not the real server.
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
