/*
 * Routes a slash command through a tree of named subcommands. Bukkit calls onCommand or
 * onTabComplete with the raw words, and the dispatcher removes the first word, looks it up in its
 * CommandMap and hands the rest to that ICommand. That ICommand may itself be a CommandDispatcher,
 * so nesting works by recursion. parsed_args collects the words used up so far, which the usage
 * text echoes back. Subcommands are added with registerCommand before commands arrive.
 */
package dev.telsania.smartitemsort.commands;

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

/**
 * CommandDispatcher handles nested commands.
 *
 * Essentially this supports commands with complex structures, like:
 *
 *     * /plugin sub_command1
 *     * /plugin sub_command1 sub_sub_command
 *     * /plugin sub_command2
 *
 * This works by defining a base command plugin that is a CommandDispatcher, then registering matching commands and
 * sub commands using registerCommand.
 *
 * Each subcommand executes a command with a simple signature - an ICommand.  The CommandDispatcher will dispatch
 * CommandExecutor.onCommand and TabCompleter.onTabComplete signals to their matching registered ICommand.
 */
public class CommandDispatcher implements CommandExecutor, TabCompleter, ICommand {
    private final CommandMap commandMap = new CommandMap();

    @Override
    public boolean onCommand(CommandSender sender, List<String> parsed_args, List<String> args) {
        // With no words left, the sender is shown usage listing only the subcommands it holds a
        // permission for.
        if (args.size() == 0) {
            sender.sendMessage(getUsage(sender, parsed_args));
            return true;
        }

        // This removes the first word, so args must be modifiable. For "/sis item give" the top
        // level removes "item" and recurses with parsed_args [sis, item], and the next level
        // removes "give".
        String subCommandName = args.remove(0);
        ICommand subCommand = commandMap.getCommand(subCommandName);
        // Unknown names also get the usage text. Returning true keeps Bukkit from printing its own
        // usage.
        if (subCommand == null) {
            sender.sendMessage(getUsage(sender, parsed_args));
            return true;
        }

        parsed_args.add(subCommandName);
        // The dispatcher checks no permission here; each leaf command checks its own.
        return subCommand.onCommand(sender, parsed_args, args);
    }

    @Override
    public List<String> onTabComplete(
            CommandSender sender,
            String alias,
            String[] args
    ) {
        if (args.length == 0) {
            return getCommandNames();
        }

        // args includes the partly typed last word. With one word, the sender's allowed names are
        // prefix-matched and then sorted, whereas names themselves come in HashMap order.
        if (args.length == 1) {
            List<String> completions = new ArrayList<>();
            StringUtil.copyPartialMatches(args[0], getCommandNames(sender), completions);
            Collections.sort(completions);
            return completions;
        }

        // For deeper words, drop the first word and let the matched subcommand complete the rest,
        // passing that word as its alias.
        ICommand subCommand = commandMap.getCommand(args[0]);
        if (subCommand == null) {
            return ICommand.getEmptyList();
        }

        String[] sub_args = Arrays.copyOfRange(args, 1, args.length);
        return subCommand.onTabComplete(sender, args[0], sub_args);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // parsed_args starts with the label typed. args is copied into a LinkedList because
        // Arrays.asList is fixed-size and the recursive onCommand removes from the front.
        List<String> parsed_args = new ArrayList<>() {{
            add(label);
        }};
        return onCommand(sender, parsed_args, new LinkedList<>(Arrays.asList(args)));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return onTabComplete(sender, alias, args);
    }

    @Override
    public List<String> getPermissionRequired() {
        // This is the union of all the children's permissions, so hasPermission on a dispatcher
        // passes if the sender holds any child's permission.
        return commandMap.getPermissionRequired();
    }

    protected void registerCommand(String name, ICommand command) {
        commandMap.registerCommand(name, command);
    }

    private List<String> getCommandNames() {
        return commandMap.getCommandNames();
    }

    private List<String> getCommandNames(CommandSender sender) {
        return commandMap.getCommandNames(sender);
    }

    private String getUsage(CommandSender sender, List<String> parsed_args) {
        String command = String.join(" ", parsed_args);
        String options = String.join("|", getCommandNames(sender));
        return String.format("Usage: /%s [%s]", command, options);
    }
}
