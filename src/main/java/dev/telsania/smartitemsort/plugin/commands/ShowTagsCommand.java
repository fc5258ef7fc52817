/*
 * Sends the sender the key of every Material tag the server reports in the "items" registry, then
 * a blank line, then every key in the "blocks" registry, if the permission check passes. Tab
 * completion offers nothing.
 */
package dev.telsania.smartitemsort.plugin.commands;

import dev.telsania.smartitemsort.plugin.SmartItemSortPlugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.command.CommandSender;

public class ShowTagsCommand implements ICommand {

	private final SmartItemSortPlugin plugin;

	public ShowTagsCommand(final SmartItemSortPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(final CommandSender sender, final List<String> parsedArgs, final List<String> args) {
		// A denied sender gets only the message, and true is returned just as on success.
		if (!hasPermission(sender)) {
			sender.sendMessage("You do not have permission to use this command.");
			return true;
		}

		for (final Tag<Material> tag : Bukkit.getTags("items", Material.class))
			sender.sendMessage(tag.getKey().toString());

		// The empty message separates the item tag keys from the block tag keys.
		sender.sendMessage("");

		for (final Tag<Material> tag : Bukkit.getTags("blocks", Material.class))
			sender.sendMessage(tag.getKey().toString());

		return true;
	}

	@Override
	public List<String> onTabComplete(final CommandSender sender, final String alias, final String[] args) {
		return ICommand.getEmptyList();
	}

	@Override
	public List<String> getPermissionRequired() {
		return PERMISSION_REQUIRED;
	}

	/**
	 * A double-brace anonymous ArrayList holding the one permission node, shared by every instance
	 * through getPermissionRequired.
	 */
	static final List<String> PERMISSION_REQUIRED = new ArrayList<String>() {
		{
			add("smartitemsort.command.item-tags");
		}
	};

}
