/*
 * Turns the item in the sender's held slot into an activation item in place. It replaces the
 * item's lore with a single line and stores a byte flag under the plugin-namespaced key "valid" in
 * the item's persistent data container. The edited meta must be written back with setItemMeta,
 * because getItemMeta returns a copy. Only players holding the mark permission can use it.
 */
package dev.telsania.smartitemsort.plugin.commands;

import dev.telsania.smartitemsort.plugin.SmartItemSortPlugin;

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

// Marks the item in active hand as an activation item.
public class MarkItemCommand implements ICommand {
    private final SmartItemSortPlugin plugin;

    public MarkItemCommand(SmartItemSortPlugin plugin) {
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

            // Get item in active hand.
            int slot = playerInventory.getHeldItemSlot();
            // Reads the stack at the held hotbar index; an empty slot yields null and ends the
            // command with a message.
            ItemStack activationItem = playerInventory.getItem(slot);
            if (activationItem == null) {
                player.sendMessage("No item in hand.");
                return true;
            }

            // Add lore to item.
            ItemMeta activationItemMeta = activationItem.getItemMeta();
            // setLore replaces any existing lore rather than appending, so earlier lore lines are
            // lost.
            List<String> lore = new ArrayList<>() {{
                add("smart item sorter activator");
            }};
            activationItemMeta.setLore(lore);

            // Add custom metadata marking the item as valid.
            PersistentDataContainer pd = activationItemMeta.getPersistentDataContainer();
            // The key's namespace comes from the plugin, so it cannot collide with another
            // plugin's "valid" key.
            NamespacedKey key = new NamespacedKey(plugin,"valid");
            // Stores the byte 1; marking an already marked item just overwrites the same value.
            pd.set(key, PersistentDataType.BYTE, (byte) 1);

            // Without this write-back the lore and flag would stay only on the detached meta copy,
            // and the item would be unchanged.
            activationItem.setItemMeta(activationItemMeta);
            player.sendMessage("Item in hand marked with SmartItemSorter-specific metadata.");
            return true;
        }

        sender.sendMessage(String.format("%s:mark command only supported for players.", plugin.getName()));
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
            add("smartitemsort.command.item-mark");
        }};
}
