// Stand-in for the Spigot API: a scheduled task. Not the real server.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();

    void cancel();
}
