// Stand-in for the Spigot API: a shulker box block state. Not the real server.
package org.bukkit.block;

public interface ShulkerBox extends Container {
}
