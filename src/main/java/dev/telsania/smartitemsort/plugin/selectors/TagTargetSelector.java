package dev.telsania.smartitemsort.plugin.selectors;

import dev.telsania.smartitemsort.portable.IPluginServices;
import dev.telsania.smartitemsort.portable.ITargetSelector;

import java.util.Locale;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.Tag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/**
 * This {@link ITargetSelector} selects an <code>item</code> whose Material is in the
 * Minecraft tag named by the target's display name. The name is lower-cased and an
 * optional leading "#" is dropped before it is parsed as a namespaced key. Item tags
 * are looked up first, then block tags.
 */
public class TagTargetSelector implements ITargetSelector {
	public TagTargetSelector(int priority, IPluginServices pluginServices) {
		this.priority = priority;
		this.pluginServices = pluginServices;
		// The server is captured once, at construction, for all later tag lookups.
		this.server = pluginServices.getServer();
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public boolean isSelected(@NotNull ItemStack target, @NotNull ItemStack item) {
		ItemMeta itemMeta = target.getItemMeta();
		// A target with no meta, or with no display name, never selects anything.
		if (itemMeta == null) {
			return false;
		}

		String tagName = itemMeta.getDisplayName();
		if (tagName.isEmpty()) {
			return false;
		}
		trace(() -> String.format("isSelected: Name tag name %s", tagName));

		// Lower-casing ignores the default locale. Example: "#Minecraft:Logs" becomes the key
		// minecraft:logs.
		var normalizedTagName = tagName.toLowerCase(Locale.ROOT);
		NamespacedKey key = getTagKey(normalizedTagName);
		// An unparseable name is only traced and falls through to false.
		if (key == null) {
			trace(() -> String.format("isSelected: %s is not a valid tag name", normalizedTagName));
		} else {
			// Item tags take precedence: if an item tag with this key exists, the block tag of the
			// same key is never consulted.
			Tag<Material> itemTag = server.getTag("items", key, Material.class);
			if (itemTag != null) {
				trace(() -> String.format("isSelected: tag %s", itemTag.getKey()));
				return itemTag.isTagged(item.getType());
			}

			Tag<Material> blockTag = server.getTag("blocks", key, Material.class);
			if (blockTag != null) {
				trace(() -> String.format("isSelected: tag %s", blockTag.getKey()));
				return blockTag.isTagged(item.getType());
			}

			// A well-formed key naming no tag is logged at debug level, not trace, and selects
			// nothing.
			debug(() -> String.format("isSelected: tag %s cannot be found.", key));
		}

		return false;
	}

	/**
	 * Returns null for an empty name or a lone "#". fromString returns null for an invalid key
	 * and gives a key without a namespace the minecraft namespace, so "#logs" gives
	 * minecraft:logs.
	 */
	private NamespacedKey getTagKey(String tagName) {
		if (tagName.isEmpty()) {
			return null;
		}

		// Only one leading '#' is dropped.
		if (tagName.charAt(0) == escapeChar) {
			//noinspection DataFlowIssue
			return tagName.length() == 1 ? null : NamespacedKey.fromString(tagName.substring(1));
		}

		//noinspection DataFlowIssue
		return NamespacedKey.fromString(tagName);
	}

	private void debug(Supplier<String> message) {
		pluginServices.debug(message);
	}

	private void trace(Supplier<String> message) {
		pluginServices.trace(message);
	}

	private final int priority;
	private final IPluginServices pluginServices;
	private final Server server;
	static final private char escapeChar = '#';
}
