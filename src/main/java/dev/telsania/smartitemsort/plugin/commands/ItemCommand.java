package dev.telsania.smartitemsort.plugin.commands;

import dev.telsania.smartitemsort.plugin.SmartItemSortPlugin;

/**
 * Dispatches give, mark, show and tags. The first argument must match a name exactly, case
 * included.
 */
public class ItemCommand extends CommandDispatcher
{
    public ItemCommand(SmartItemSortPlugin plugin)
    {
        registerCommand("give", new GiveItemCommand(plugin));
        registerCommand("mark", new MarkItemCommand(plugin));
        registerCommand("show", new ShowItemCommand(plugin));
        registerCommand("tags", new ShowTagsCommand(plugin));
    }
}
