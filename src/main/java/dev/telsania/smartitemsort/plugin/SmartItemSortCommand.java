/*
 * Builds the handler for /smartitemsort: the constructor registers five subcommand objects on the
 * inherited dispatcher, each under the word typed after the command, such as "reload" in
 * "/smartitemsort reload", and each given the same plugin instance to work on.
 */
package dev.telsania.smartitemsort.plugin;

import dev.telsania.smartitemsort.plugin.commands.CommandDispatcher;
import dev.telsania.smartitemsort.plugin.commands.ItemCommand;
import dev.telsania.smartitemsort.plugin.commands.ReloadCommand;
import dev.telsania.smartitemsort.plugin.commands.ShowCommand;
import dev.telsania.smartitemsort.plugin.commands.TagCommand;
import dev.telsania.smartitemsort.plugin.commands.TagsCommand;

/**
 * The executor and tab completer of /smartitemsort.
 */
public class SmartItemSortCommand extends CommandDispatcher {
    public SmartItemSortCommand(SmartItemSortPlugin plugin) {
        registerCommand("item", new ItemCommand(plugin));
        registerCommand("reload", new ReloadCommand(plugin));
        registerCommand("show", new ShowCommand(plugin));
        registerCommand("tag", new TagCommand(plugin));
        registerCommand("tags", new TagsCommand(plugin));
    }
}
