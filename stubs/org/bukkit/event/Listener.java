// Stand-in for the Spigot API: marks a class holding event handlers. Not the real server.
package org.bukkit.event;

public interface Listener {
}
