/*
 * Serializes the item in the sender's held slot as YAML under the key activationItem and sends
 * that text. It adds a clickable line that copies the same text to the client's clipboard. The
 * text is a YAML document whose only top-level key is activationItem. Only players with the
 * item-show permission can use it.
 */
package dev.telsania.smartitemsort.plugin.commands;

import dev.telsania.smartitemsort.plugin.SmartItemSortPlugin;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

// Display information about the item in active hand.
public class ShowItemCommand implements ICommand {
    private final SmartItemSortPlugin plugin;

    public ShowItemCommand(SmartItemSortPlugin plugin) {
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

        if (sender instanceof Player player) {
            PlayerInventory playerInventory = player.getInventory();
            int slot = playerInventory.getHeldItemSlot();
            // Null when the held slot is empty, which ends the command with a message.
            ItemStack item = playerInventory.getItem(slot);

            if (item == null)
            {
                player.sendMessage("No item in hand.");
                return true;
            }

            // A fresh, empty configuration holds only this entry. ItemStack is
            // configuration-serializable, so saveToString writes its fields as nested YAML.
            YamlConfiguration config = new YamlConfiguration();
            config.set("activationItem", item);
            String itemConfig = config.saveToString();
            player.sendMessage(itemConfig);
            // The blank line separates the YAML dump from the click prompt.
            player.sendMessage("");

            // Copy config to clipboard by clicking on message.
            TextComponent clickToCopy = new TextComponent("Click to copy activationItem to clipboard");
            clickToCopy.setColor(ChatColor.GOLD);
            clickToCopy.setUnderlined(true);
            // The clipboard receives exactly the saved YAML string, line breaks included.
            clickToCopy.setClickEvent(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, itemConfig));
            // Component messages go through spigot() because the plain sendMessage accepts only
            // strings.
            player.spigot().sendMessage(clickToCopy);

            return true;
        }

        sender.sendMessage(String.format("%s:show command only supported for players.", plugin.getName()));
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
     * Single permission checked by the default any-match hasPermission.
     */
    final static List<String> permissionRequired =
        new ArrayList<>() {{
            add("smartitemsort.command.item-show");
        }};
}
