/*
 * Turns whatever the player is holding into an activation item. It writes fixed lore text into the
 * item's metadata, plus a byte flag under the plugin's "valid" key. It first checks the item-mark
 * permission and requires a player sender holding an item, then edits the meta and writes it back
 * to the stack.
 */
package dev.telsania.smartitemsort.commands;

import dev.telsania.smartitemsort.SmartItemSort;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * MarkItemCommand lets the player "mark" the item in hand as an activation item:
 * * Description of item is set to the text, 'smart item sorter activator'
 * * Item gets a plugin-specific "valid" persistent data flag
 */
public class MarkItemCommand implements ICommand {
    private final SmartItemSort plugin;

    public MarkItemCommand(SmartItemSort plugin) {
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
            // The main-hand stack is read through the selected hotbar slot.
            int slot = playerInventory.getHeldItemSlot();
            ItemStack activationItem = playerInventory.getItem(slot);

            // check if item slot has an item
            if(activationItem == null) {
                player.sendMessage("No item in hand.");
                return true;
            }

            ItemMeta activationItemMeta = activationItem.getItemMeta();
            List<String> lore = new ArrayList<>() {{
                add("smart item sorter activator");
            }};
            // Replaces any existing lore rather than adding to it.
            activationItemMeta.setLore(lore);
            PersistentDataContainer pd = activationItemMeta.getPersistentDataContainer();
            // The key is namespaced by the plugin, so the flag cannot clash with other plugins'
            // data; the value 1 is stored as a BYTE.
            NamespacedKey key = new NamespacedKey(plugin, "valid");
            pd.set(key, PersistentDataType.BYTE, (byte) 1);
            // getItemMeta returns a copy, so the edits take effect only once written back here.
            activationItem.setItemMeta(activationItemMeta);

            player.sendMessage("Item in hand marked with SmartItemSorter-specific metadata.");
            return true;
        }

        // Non-player senders have no held item to mark.
        sender.sendMessage(String.format("%s:mark command only supported for players.", plugin.getName()));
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

    /**
     * Permission node checked by hasPermission at the start of onCommand.
     */
    final static List<String> permissionRequired = new ArrayList<>() {{add("smartitemsort.command.item-mark");}};
}
