/*
 * Contract for every command handler: run with the path consumed so far plus the remaining
 * arguments, supply tab completions, and name the permissions that unlock it.
 */
package dev.telsania.smartitemsort.plugin.commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

public interface ICommand
{
    /**
     * parsed_args holds the label and names already consumed; args holds what is left.
     */
    boolean onCommand(
        CommandSender sender,
        List<String> parsed_args,
        List<String> args
    );

    List<String> onTabComplete(CommandSender sender, String alias, String[] args);

    List<String> getPermissionRequired();

    // The sender needs any one of the required permissions.
    default boolean hasPermission(CommandSender sender)
    {
        return getPermissionRequired().stream().anyMatch(sender::hasPermission);
    }

    /**
     * One shared list instance handed out by handlers that offer no completions.
     */
    static List<String> getEmptyList() { return emptyList; }
    final static List<String> emptyList = new ArrayList<>();
}
