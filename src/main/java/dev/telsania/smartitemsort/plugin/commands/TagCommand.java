/*
 * Looks up a material tag by the name in the first argument and sends its members as a sorted,
 * comma-separated list of lowercase material names. The name is lowercased and may carry a leading
 * '#'. Without a namespace, NamespacedKey.fromString resolves it to minecraft. Item tags are
 * searched before block tags, so a key found in both reports the item tag. Tab completion reuses
 * TagsCommand's list of tag names.
 */
package dev.telsania.smartitemsort.plugin.commands;

import dev.telsania.smartitemsort.plugin.SmartItemSortPlugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;
import org.bukkit.command.CommandSender;
import org.bukkit.util.StringUtil;

// List the blocks or items within a tag.
@SuppressWarnings("UnstableApiUsage")
public class TagCommand implements ICommand {
    private final SmartItemSortPlugin plugin;

    public TagCommand(SmartItemSortPlugin plugin) {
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

        // false is handed back up the chain to Bukkit's onCommand, which then shows the command's
        // configured usage; this is also the result for unparseable names.
        if (args.size()==0) return false;
        String tagNameArg = args.get(0);
        // E.g. "#Minecraft:Logs" becomes "#minecraft:logs" before parsing.
        String normalizedTagName = tagNameArg.toLowerCase(Locale.ROOT);

        // Get the namespaced key from tag name.
        NamespacedKey key = getTagKey(normalizedTagName);
        if (key == null)
        {
            // An invalid name is only traced, not reported to the sender.
            trace(() -> String.format("TagCommand: %s is not a valid tag name",normalizedTagName));
            return false;
        }

        // Find item tag with the key, if exists.
        Tag<Material> itemTag = Bukkit.getTag("items",key,Material.class);
        if (itemTag != null)
        {
            sender.sendMessage(joinMaterialNames(itemTag));
            return true;
        }

        // Find block tag with the key, if exists.
        Tag<Material> blockTag = Bukkit.getTag("blocks",key,Material.class);
        if (blockTag != null)
        {
            sender.sendMessage(joinMaterialNames(blockTag));
            return true;
        }

        // Not found.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String alias, String[] args) {
        List<String> tags = TagsCommand.getTagNames();

        // No arguments yet: offer every tag name unfiltered.
        if (args.length == 0) {
            return tags;

        } else if (args.length == 1) {
            String partialArg = args[0];
            ArrayList<String> completions = new ArrayList<>();
            // Prefix match ignoring case against names where minecraft tags lack their namespace,
            // e.g. "lo" matches "logs".
            StringUtil.copyPartialMatches(partialArg, tags, completions);
            completions.sort(Comparator.naturalOrder());
            return completions;
        }

        // Only the first argument is completed; later positions get nothing.
        return ICommand.getEmptyList();
    }

    @Override
    public List<String> getPermissionRequired()
    {
        return PERMISSION_REQUIRED;
    }

    private NamespacedKey getTagKey(String tagName)
    {
        // An empty name or a lone "#" has nothing to parse, so both yield null. E.g.
        // "#minecraft:logs" parses "minecraft:logs", and "logs" parses to minecraft:logs;
        // fromString returns null for strings it cannot parse.
        if (tagName.isEmpty()) return null;
        if (tagName.charAt(0)=='#')
            return tagName.length()==1 ? null : NamespacedKey.fromString(tagName.substring(1));
        else
            return NamespacedKey.fromString(tagName);
    }

    private String joinMaterialNames(Tag<Material> tag)
    {
        // E.g. a tag holding OAK_LOG and BIRCH_LOG gives "birch_log,oak_log".
        Set<Material> taggedMaterials = tag.getValues();
        return taggedMaterials.stream()
                .map(Enum::toString)
                .map(name -> name.toLowerCase(Locale.ROOT))
                .sorted()
                .collect(Collectors.joining(","));
    }

    private void trace(Supplier<String> message) {
        // The message is passed as a Supplier, so building the string is left to the plugin's
        // trace method.
        this.plugin.trace(message);
    }

    final static List<String> PERMISSION_REQUIRED  =
            new ArrayList<>() {{
                add("smartitemsort.command.tag");
            }};
}
