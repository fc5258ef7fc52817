/*
 * Routes a command to named subcommand handlers held in a CommandMap. Bukkit's onCommand wraps the
 * label and arguments into lists. The list form then removes the first argument, looks it up and
 * hands the rest to that handler, which may itself be a dispatcher for deeper nesting. parsed_args
 * grows by one name per level, so usage text shows the path typed so far. Tab completion descends
 * the same way over arrays. Subclasses fill the map through registerCommand, as ItemCommand does
 * in its constructor.
 */
package dev.telsania.smartitemsort.plugin.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;

// Provides default implementations of ICommand methods for a command that
// dispatches to subcommands.
public class CommandDispatcher implements CommandExecutor, TabCompleter, ICommand
{
    /**
     * Source of the subcommand names and of the aggregated permission list.
     */
    private final CommandMap commandMap = new CommandMap();

    @Override
    public boolean onCommand(
        CommandSender sender,
        List<String> parsed_args,
        List<String> args
    ) {
        // With nothing to dispatch on, the sender gets usage listing only the names they have
        // permission for; returning true stops Bukkit from also printing its own usage.
        if (args.size() == 0)
        {
            sender.sendMessage(getUsage(sender, parsed_args));
            return true;
        }

        // remove(0) mutates args, so the list must support removal. The lookup is an exact,
        // case-sensitive map key match, and an unknown name falls through to the same usage reply.
        String subcommandName = args.remove(0);
        ICommand subCommand = commandMap.getCommand(subcommandName);
        if (subCommand == null)
        {
            sender.sendMessage(getUsage(sender, parsed_args));
            return true;
        }

        // Recording the consumed name before delegating lets a nested dispatcher's usage show the
        // full path, e.g. "/label item [give|show]".
        parsed_args.add(subcommandName);

        return subCommand.onCommand(sender, parsed_args, args);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String alias, String[] args)
    {
        // This branch returns every registered name, not filtered by the sender's permissions as
        // the one-argument branch is.
        if (args.length == 0)
        {
            return getCommandNames();
        }
        else if (args.length == 1)
        {
            List<String> completions = new ArrayList<>();
            // Prefix match ignoring case, e.g. args ["G"] with give and mark visible yields
            // ["give"], then sorted alphabetically.
            StringUtil.copyPartialMatches(args[0], getCommandNames(sender), completions);
            Collections.sort(completions);
            return completions;
        }

        // With two or more arguments the first picks the handler, which receives the rest and the
        // name as alias, e.g. ["give","x"] passes ["x"] with alias "give".
        ICommand subcommand = commandMap.getCommand(args[0]);
        if (subcommand == null)
            return ICommand.getEmptyList();

        String[] sub_args = Arrays.copyOfRange(args,1,args.length);
        return subcommand.onTabComplete(sender,args[0],sub_args);
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        List<String> parsed_args = new ArrayList<>() {{
            add(label);
        }};

        // Arrays.asList is fixed-size and would throw on remove(0), so the arguments are copied
        // into a LinkedList first.
        return onCommand(sender, parsed_args, new LinkedList<>(Arrays.asList(args)));
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String[] args) {
        return onTabComplete(sender,alias,args);
    }

    @Override
    public List<String> getPermissionRequired()
    {
        // The union of every subcommand's permissions, so the default hasPermission passes if the
        // sender holds any one of them.
        return commandMap.getPermissionRequired();
    }

    protected void registerCommand(String name, ICommand command)
    {
        commandMap.registerCommand(name,command);
    }

    private List<String> getCommandNames()
    {
        return commandMap.getCommandNames();
    }

    private List<String> getCommandNames(CommandSender sender)
    {
        return commandMap.getCommandNames(sender);
    }

    private String getUsage(CommandSender sender, List<String> parsed_args)
    {
        String command = String.join(" ", parsed_args);
        String options = String.join("|", getCommandNames(sender));
        // E.g. parsed_args ["item"] with give and show visible gives "Usage: /item [give|show]";
        // name order follows HashMap iteration.
        return String.format("Usage: /%s [%s]", command, options);
    }
}
