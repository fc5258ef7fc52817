/*
 * Stores subcommand handlers by exact name and derives two lists from them: all names, and the
 * flattened permissions of every handler. Both lists are built lazily and cached in volatile
 * fields with double-checked locking. Registering a command clears both caches, so the next read
 * rebuilds them. The per-sender name list is recomputed on each call, because it depends on each
 * handler's permission check.
 */
package dev.telsania.smartitemsort.plugin.commands;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;

public class CommandMap
{
    private final Map<String, ICommand> commandMap = new HashMap<>();
    private volatile List<String> commandNames = null;
    private volatile List<String> permissionRequired = null;

    public void registerCommand(String name, ICommand command)
    {
        // Registering an existing name replaces the earlier handler.
        commandMap.put(name, command);
        // Clearing the caches forces the next read to include the new handler.
        commandNames = null;
        permissionRequired = null;
    }

    public ICommand getCommand(String name)
    {
        return commandMap.get(name);
    }

    public List<String> getCommandNames(CommandSender sender)
    {
        return commandMap.entrySet()
            .stream()
            .filter(entry -> entry.getValue().hasPermission(sender))
            .map(Map.Entry::getKey)
            .toList();
    }

    public List<String> getCommandNames()
    {
        if (commandNames == null)
        {
            // The lock is the class object, shared by all CommandMap instances; the second null
            // check stops two threads from both building the list.
            synchronized (CommandMap.class)
            {
                if (commandNames == null)
                {
                    commandNames = makeCommandNames();
                }
            }
        }
        return commandNames;
    }

    public List<String> getPermissionRequired() {
        if (permissionRequired ==null)
        {
            synchronized (CommandMap.class)
            {
                if (permissionRequired ==null)
                {
                    permissionRequired = makePermissionRequired();
                }
            }
        }
        return permissionRequired;
    }

    private List<String> makeCommandNames()
    {
        // Order follows HashMap iteration, not registration order; toList returns an unmodifiable
        // list.
        return commandMap.keySet().stream().toList();
    }

    public List<String> makePermissionRequired()
    {
        // A permission shared by several handlers appears once per handler.
        return commandMap.entrySet()
            .stream()
            .flatMap(entry -> entry.getValue().getPermissionRequired().stream())
            .toList();
    }
}
