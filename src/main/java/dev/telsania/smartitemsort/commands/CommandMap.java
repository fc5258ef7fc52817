/*
 * Stores subcommands by name and derives lists from them: all names, the names whose command a
 * given sender may use, and the combined permissions of every command. The two full lists are
 * built lazily and cached, and registerCommand clears both caches so the next read rebuilds them.
 */
package dev.telsania.smartitemsort.commands;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;

/**
 * CommandMap holds a list of commands, accessible by name.  A CommandMap also
 * lets you request which commands a sender has permission to run and gives you
 * convenience accessors like getting their permission required.
 */
public class CommandMap {
    private final Map<String, ICommand> commandMap = new HashMap<>();
    /**
     * These caches stay null until first read. They are volatile so the double-checked locking
     * below publishes a fully built list.
     */
    private volatile List<String> commandNames = null;
    private volatile List<String> permissionRequired = null;

    public void registerCommand(String name, ICommand command) {
        commandMap.put(name, command);
        commandNames = null;
        permissionRequired = null;
    }

    public ICommand getCommand(String name) {
        return commandMap.get(name);
    }

    /**
     * Not cached because the result depends on the sender. The order follows HashMap iteration.
     */
    public List<String> getCommandNames(CommandSender sender) {
        return commandMap
                .entrySet()
                .stream()
                .filter(entry -> entry.getValue().hasPermission(sender))
                .map(Map.Entry::getKey)
                .toList();
    }

    public List<String> getCommandNames() {
        if (commandNames == null) {
            synchronized (CommandMap.class) {
                if (commandNames == null) {
                    commandNames = makeCommandNames();
                }
            }
        }
        return commandNames;
    }

    public List<String> getPermissionRequired() {
        if (permissionRequired == null) {
            synchronized (CommandMap.class) {
                if (permissionRequired == null) {
                    permissionRequired = makePermissionRequired();
                }
            }
        }
        return permissionRequired;
    }

    private List<String> makeCommandNames() {
        return commandMap
                .keySet()
                .stream()
                .toList();
    }

    /**
     * Concatenates each command's list in map order, so a permission shared by two commands
     * appears twice.
     */
    public List<String> makePermissionRequired() {
        return commandMap
                .entrySet()
                .stream()
                .flatMap(entry -> entry.getValue().getPermissionRequired().stream())
                .toList();
    }
}
