/*
 * Serializes the held item as YAML under the activationItem key and sends that text to the player.
 * It then sends a clickable gold line that copies the same text to the clipboard. A held item is
 * needed, so only players holding the item-show permission get output; other senders get a refusal
 * message.
 */
package dev.telsania.smartitemsort.commands;

import dev.telsania.smartitemsort.SmartItemSort;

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

/**
 * ShowItemCommand shows the current item in the players hand.
 *
 * Outputs the item in the players hand, with the following features:
 * * YAML output of the item as an activationItem config entry
 * * A clickable message that copies that output to the clipboard
 */
public class ShowItemCommand implements ICommand {
    private final SmartItemSort plugin;

    public ShowItemCommand(SmartItemSort plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, List<String> parsedArgs, List<String> args) {
        if (!hasPermission(sender)) {
            sender.sendMessage("You do not have permission to use this command.");
            return true;
        }

        if(sender instanceof Player player) {
            PlayerInventory playerInventory = player.getInventory();
            // The held item is read through the selected hotbar slot.
            int slot = playerInventory.getHeldItemSlot();
            ItemStack item = playerInventory.getItem(slot);

            // check if item slot has an item
            if(item == null) {
                player.sendMessage("No item in hand.");
                return true;
            }

            // A fresh, empty configuration holds only this one key, so saveToString yields just
            // the item entry. ItemStack is configuration-serializable, so its type, amount and
            // meta are written out as nested YAML.
            YamlConfiguration config = new YamlConfiguration();
            config.set("activationItem", item);
            String itemConfig = config
                    .saveToString();
            player.sendMessage(itemConfig);
            // An empty message separates the raw YAML from the clickable line.
            player.sendMessage("");

            TextComponent clickToCopy = new TextComponent("Click to copy activationItem to clipboard");
            clickToCopy.setColor(ChatColor.GOLD);
            clickToCopy.setUnderlined(true);
            // COPY_TO_CLIPBOARD carries the exact string sent above, so the copied text matches
            // what was shown.
            clickToCopy.setClickEvent(
                    new ClickEvent(
                            ClickEvent.Action.COPY_TO_CLIPBOARD,
                            itemConfig
                    )
            );
            // Text components need the spigot() sender, because the plain sendMessage accepts only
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
    public List<String> getPermissionRequired() {
        return permissionRequired;
    }

    final static List<String> permissionRequired = new ArrayList<>() {{add("smartitemsort.command.item-show");}};
}
