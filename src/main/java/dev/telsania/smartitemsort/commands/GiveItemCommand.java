/*
 * Puts a copy of the plugin's activation item into the sending player's inventory, after checking
 * the item-give permission and that the sender is a player.
 */
package dev.telsania.smartitemsort.commands;

import dev.telsania.smartitemsort.SmartItemSort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * GiveItemCommand gives the player the activation item.
 */
public class GiveItemCommand implements ICommand {
    private final SmartItemSort plugin;

    public GiveItemCommand(SmartItemSort plugin) {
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

            // give the player an activation item
            HashMap<Integer, ItemStack> itemsNotAdded = playerInventory.addItem(plugin.getActivationItem().clone());
            // addItem returns the stacks it could not fit, keyed by argument index, so a non-empty
            // map means the inventory had no room and a failure message is sent.
            if (!itemsNotAdded.isEmpty()) {
                sender.sendMessage(String.format("Could not give item to %s.", player.getName()));
                return true;
            }

            sender.sendMessage(String.format("Gave %s a crafting block activation item.", player.getName()));
            return true;
        }

        // Console and other non-player senders have no inventory, so they only get this message.
        sender.sendMessage(String.format("%s:give command only supported for players.", plugin.getName()));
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
     * Single permission node; the default hasPermission passes when the sender holds it.
     */
    final static List<String> permissionRequired = new ArrayList<>() {{add("smartitemsort.command.item-give");}};
}
