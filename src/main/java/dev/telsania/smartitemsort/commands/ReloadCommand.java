/*
 * Lets any sender holding the reload permission, player or console, rerun the plugin's reload, and
 * reports when it returns.
 */
package dev.telsania.smartitemsort.commands;

import dev.telsania.smartitemsort.SmartItemSort;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * ReloadCommand handles "reloads" of the plugin.
 */
public class ReloadCommand implements ICommand {
    private final SmartItemSort plugin;

    public ReloadCommand(SmartItemSort plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, List<String> parsedArgs, List<String> args) {
        // Without the permission the reload is skipped. true is still returned so Bukkit prints no
        // usage.
        if(!hasPermission(sender)) {
            sender.sendMessage("You do not have permission to use this command.");
            return true;
        }

        // Runs in line, so the completion message is sent only after reload returns. No arguments
        // are read.
        plugin.reload();

        sender.sendMessage(String.format("%s reload complete.", plugin.getName()));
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

    final static List<String> permissionRequired = new ArrayList<>() {{add("smartitemsort.command.reload");}};
}
