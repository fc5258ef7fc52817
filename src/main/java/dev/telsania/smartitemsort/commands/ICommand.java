/*
 * Contract for one node in the nested command tree: run with the used and remaining words, offer
 * completions, and list the permissions that grant access.
 */
package dev.telsania.smartitemsort.commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * ICommand is a very simple command executor that allows for handling nested commands.
 */
public interface ICommand {
    boolean onCommand(CommandSender sender, List<String> parsed_args, List<String> args);
    List<String> onTabComplete(CommandSender sender, String alias, String[] args);
    List<String> getPermissionRequired();
    default boolean hasPermission(CommandSender sender) {
        // Passes if the sender holds any listed permission, so an empty list denies everyone.
        return getPermissionRequired().stream().anyMatch(sender::hasPermission);
    }
    static List<String> getEmptyList() { return emptyList;}

    List<String> emptyList = new ArrayList<>();
}
