/*
 * Gathers every material tag from the items and blocks registries into one set and sends their
 * names sorted and comma-joined. TagCommand reuses the static name list for tab completion. Names
 * in the minecraft namespace drop the prefix, and others keep the full "namespace:key" form. Any
 * sender with the tags permission may use it.
 */
package dev.telsania.smartitemsort.plugin.commands;

import dev.telsania.smartitemsort.plugin.SmartItemSortPlugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;
import org.bukkit.command.CommandSender;

// List the names of all item and block tags.
public class TagsCommand implements ICommand {
    private final SmartItemSortPlugin plugin;

    public TagsCommand(SmartItemSortPlugin plugin) {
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

        // Queried from the server on every call; nothing is cached.
        List<String> tags = getTagNames();
        String joinedTagNames = String.join(",", tags);
        sender.sendMessage(joinedTagNames);

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String alias, String[] args) {
        return ICommand.getEmptyList();
    }

    @Override
    public List<String> getPermissionRequired()
    {
        return PERMISSION_REQUIRED;
    }

    public static List<String> getTagNames()
    {
        Set<Tag<Material>> tagSet = getTags();
        // Sorted by plain string order across bare and namespaced names alike, e.g. "logs" before
        // "example:ores" is false, since 'e' sorts first.
        return tagSet.stream().map(TagsCommand::getTagName).sorted().toList();
    }

    public static Set<Tag<Material>> getTags()
    {
        HashSet<Tag<Material>> tagSet = new HashSet<>();
        for (Tag<Material> tag: Bukkit.getTags("items", Material.class))
            tagSet.add(tag);
        for (Tag<Material> tag: Bukkit.getTags("blocks", Material.class))
           tagSet.add(tag);
        return tagSet;
    }

    // Tags in the minecraft namespace are named without the namespace.
    public static String getTagName(Tag<Material> tag)
    {
        NamespacedKey namespacedKey = tag.getKey();
        // E.g. minecraft:logs becomes "logs", while example:ores keeps its namespace.
        if (namespacedKey.getNamespace().equals("minecraft"))
            return namespacedKey.getKey();
        else
            return namespacedKey.toString();
    }

    private static final List<String> PERMISSION_REQUIRED =
            new ArrayList<>() {{
                add("smartitemsort.command.tags");
            }};
}
