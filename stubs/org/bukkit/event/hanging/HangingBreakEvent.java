// Stand-in for the Spigot API: a hanging entity being broken. Not the real server.
package org.bukkit.event.hanging;

import org.bukkit.entity.Hanging;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class HangingBreakEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Hanging hanging;
    private boolean cancelled;

    /**
     * The cause is dropped here, while Bukkit keeps it for getCause.
     */
    public HangingBreakEvent(Hanging hanging, RemoveCause cause) {
        this.hanging = hanging;
    }

    public Hanging getEntity() {
        return hanging;
    }

    public enum RemoveCause {
        ENTITY, EXPLOSION, OBSTRUCTION, PHYSICS, DEFAULT
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
