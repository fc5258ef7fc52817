// Stand-in for the Spigot API: an event that listeners may cancel. Not the real server.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
