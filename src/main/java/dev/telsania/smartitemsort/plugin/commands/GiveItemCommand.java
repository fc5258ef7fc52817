/*
 * Puts a copy of the plugin's activation item into the sending player's inventory, once the sender
 * passes the give permission check. Console and other non-player senders only get a message. Every
 * branch returns true, so Bukkit never prints usage text for this command.
 */
package dev.telsania.smartitemsort.plugin.commands;

import dev.telsania.smartitemsort.plugin.SmartItemSortPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

// Gives activation item to player.
public class GiveItemCommand implements ICommand
{
    private final SmartItemSortPlugin plugin;

    public GiveItemCommand(SmartItemSortPlugin plugin)
    {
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

        if (sender instanceof Player player)
        {
            PlayerInventory playerInventory = player.getInventory();
            // The clone gives the inventory its own stack instead of the plugin's instance.
            // addItem returns leftovers keyed by argument index, and an empty map means everything
            // fit.
            HashMap<Integer, ItemStack> itemsNotAdded = playerInventory.addItem(plugin.getActivationItem().clone());

            // A non-empty result means some or all of the stack found no room.
            if ( ! itemsNotAdded.isEmpty())
                sender.sendMessage(String.format("Could not give item to %s.", player.getName()));
            else
                sender.sendMessage(String.format("Gave %s a crafting block activation item.", player.getName()));

            return true;
        }

        sender.sendMessage(String.format("%s:give command only supported for players.", plugin.getName()));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String alias, String[] args)
    {
        return ICommand.getEmptyList();
    }

    @Override
    public List<String> getPermissionRequired()
    {
        return permissionRequired;
    }

    /**
     * One permission; holding it suffices because hasPermission matches any listed entry.
     */
    final static List<String> permissionRequired =
        new ArrayList<>() {{
            add("smartitemsort.command.item-give");
        }};
}
