/*
 * Lets a sender with the reload permission run the plugin's reload, then reports completion with
 * the plugin's name. Unlike the item commands it accepts any sender, including the console, and
 * ignores all arguments.
 */
package dev.telsania.smartitemsort.plugin.commands;

import dev.telsania.smartitemsort.plugin.SmartItemSortPlugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

// Reloads the plugin.
public class ReloadCommand implements ICommand {
    private final SmartItemSortPlugin plugin;

    public ReloadCommand(SmartItemSortPlugin plugin) {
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

        // The confirmation is sent only after reload returns; if reload throws, no message goes
        // out and the exception propagates to the caller.
        this.plugin.reload();
        sender.sendMessage(String.format("%s reload complete.", this.plugin.getName()));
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
     * Single permission; the default hasPermission needs any one entry.
     */
    final static List<String> permissionRequired =
        new ArrayList<>() {{
            add("smartitemsort.command.reload");
        }};
}
