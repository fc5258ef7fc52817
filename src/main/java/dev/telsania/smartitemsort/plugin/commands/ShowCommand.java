/*
 * Reports the plugin's name and version from its description, then one line per active sorter
 * using that sorter's toString. Any sender with the show permission may use it, and arguments are
 * ignored.
 */
package dev.telsania.smartitemsort.plugin.commands;

import dev.telsania.smartitemsort.plugin.SmartItemSortPlugin;
import dev.telsania.smartitemsort.plugin.SmartItemSorter;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

// Display information about this plugin.
public class ShowCommand implements ICommand {
    private final SmartItemSortPlugin plugin;

    public ShowCommand(SmartItemSortPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(
        CommandSender sender,
        List<String> parsed_args,
        List<String> args
    )
    {
        if (!hasPermission(sender))
        {
            sender.sendMessage("You do not have permission to use this command.");
            return true;
        }

        // The version comes from the plugin's description file as loaded by Bukkit.
        sender.sendMessage(String.format("%s version %s",this.plugin.getName(),this.plugin.getDescription().getVersion()));
        sender.sendMessage("Active smartItemSorters:");
        // The header is always sent, so with no sorters the reply is just the header line.
        for (SmartItemSorter smartItemSorter : this.plugin.getSmartItemSorters())
            sender.sendMessage(String.format("%s", smartItemSorter));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String alias, String[] args) {
        return ICommand.getEmptyList();
    }

    @Override
    public List<String> getPermissionRequired()
    {
        return permissionRequired;
    }

    /**
     * Single permission checked by the default any-match hasPermission.
     */
    final static List<String> permissionRequired =
        new ArrayList<>() {{
            add("smartitemsort.command.show");
        }};
}
