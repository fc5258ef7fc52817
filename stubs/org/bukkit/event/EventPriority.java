// Stand-in for the Spigot API: the order in which handlers run, lowest first. Not the real server.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
