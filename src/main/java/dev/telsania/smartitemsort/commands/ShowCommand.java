/*
 * Reports the plugin name and version to any sender holding the show permission, then one chat
 * line per active sorter.
 */
package dev.telsania.smartitemsort.commands;

import dev.telsania.smartitemsort.SmartItemSort;
import dev.telsania.smartitemsort.plugin.SmartItemSorter;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * ShowCommand handles "show" commands, showing the plugin version and the active SmartItemSorters.
 */
public class ShowCommand implements ICommand {
    private final SmartItemSort plugin;

    public ShowCommand(SmartItemSort plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, List<String> parsedArgs, List<String> args) {
        if(!hasPermission(sender)) {
            sender.sendMessage("You do not have permission to use this command.");
            return true;
        }

        // The version comes from the plugin description that Bukkit loads from plugin.yml.
        sender.sendMessage(String.format("%s version %s", plugin.getName(), plugin.getDescription().getVersion()));
        sender.sendMessage("Active smartItemSorters:");
        // With no sorters, only the header line is sent. Each sorter is printed through its
        // toString via the %s format.
        for(SmartItemSorter smartItemSorter : plugin.getSmartItemSorters()) {
            sender.sendMessage(String.format("%s", smartItemSorter));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String alias, String[] args) {
        return ICommand.getEmptyList();
    }

    @Override
    public List<String> getPermissionRequired() {
        return permissionRequired;
    }

    /**
     * This permission node is separate from the one for the item show subcommand.
     */
    final static List<String> permissionRequired = new ArrayList<>() {{add("smartitemsort.command.show");}};
}
