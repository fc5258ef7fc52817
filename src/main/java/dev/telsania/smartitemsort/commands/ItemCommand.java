package dev.telsania.smartitemsort.commands;

import dev.telsania.smartitemsort.SmartItemSort;

/**
 * ItemCommand handles "item" command, dispatches to give, show and mark commands
 */
public class ItemCommand extends CommandDispatcher {
    public ItemCommand(SmartItemSort plugin) {
        super();

        registerCommand("give", new GiveItemCommand(plugin));
        registerCommand("mark", new MarkItemCommand(plugin));
        registerCommand("show", new ShowItemCommand(plugin));
    }
}
