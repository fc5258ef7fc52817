// Stand-in for the Spigot API: a dispenser block state. Not the real server.
package org.bukkit.block;

public interface Dispenser extends Container {
}
