// Stand-in for the Spigot API: something that holds permissions. Not the real server.
package org.bukkit.permissions;

public interface Permissible {
    boolean hasPermission(String name);
}
