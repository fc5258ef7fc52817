/*
 * Carries a Bukkit event that pairs a source block with a target item frame; listeners can read
 * both ends and cancel the pairing through the Cancellable flag.
 */
package dev.telsania.smartitemsort;

import org.bukkit.block.Block;
import org.bukkit.entity.ItemFrame;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityEvent;
import org.jetbrains.annotations.NotNull;

/**
 * This class binds a source block and a target item frame as a pair.
 */
@SuppressWarnings({"unused", "unchecked"})
public class BindDropTargetEvent extends EntityEvent implements Cancellable
{
    // Bukkit looks up handlers through the static getHandlerList, so one list is shared by every
    // instance and getHandlers returns that same object.
    private static final HandlerList handlers = new HandlerList();
    private boolean cancelled = false;
    private final @NotNull Block source;
    private final @NotNull ItemFrame target;

    public BindDropTargetEvent(@NotNull Block source, @NotNull ItemFrame target)
    {
        // The item frame, not the block, is the event's entity.
        super(target);
        this.source = source;
        this.target = target;
    }

    @Override
    public boolean isCancelled()
    {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean cancel)
    {
        this.cancelled = cancel;
    }

    public @NotNull Block getSource()
    {
        return this.source;
    }

    public @NotNull ItemFrame getTarget()
    {
        return this.target;
    }

    public @NotNull HandlerList getHandlers()
    {
        return handlers;
    }

    public static @NotNull HandlerList getHandlerList()
    {
        return handlers;
    }
}
