package dev.telsania.smartitemsort.portable.events;

import org.bukkit.entity.ItemFrame;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Announces an item frame that has loaded, so the plugin can check whether it makes a sorter.
 */
@SuppressWarnings("unused")
public class ItemFrameLoadedEvent extends EntityEvent
{
    // Bukkit requires each event class to return one shared static HandlerList from both
    // getHandlers and getHandlerList.
    private static final HandlerList handlers = new HandlerList();
    private final @NotNull ItemFrame itemFrame;

    public ItemFrameLoadedEvent(@NotNull ItemFrame itemFrame)
    {
        super(itemFrame);
        this.itemFrame = itemFrame;
    }

    public @NotNull ItemFrame getItemFrame()
    {
        return this.itemFrame;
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
