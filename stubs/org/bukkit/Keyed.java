// Stand-in for the Spigot API: something named by a NamespacedKey. Not the real server.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
