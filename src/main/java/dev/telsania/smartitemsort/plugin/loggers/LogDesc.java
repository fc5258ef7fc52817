/*
 * Builds short, readable descriptions of Bukkit blocks, entities, item stacks, inventories,
 * locations and worlds for log messages. Each overload of get formats one kind of object and calls
 * the other overloads for the parts inside it. An item frame's text includes its item stack's
 * text, and a location's text includes its world's name. The only shared state is the static list
 * delimiter used by the two list methods.
 */
package dev.telsania.smartitemsort.plugin.loggers;

import dev.telsania.smartitemsort.plugin.ISmartItem;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.DoubleChest;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.Nullable;

public class LogDesc {
	public static String get(Block block) {
		return String.format("Block(%s)", block.getType());
	}

	/**
	 * Overloads are picked from the compile-time type, so this checks the runtime type. An Item or
	 * ItemFrame held as an Entity then gets the detailed text instead of toString.
	 */
	public static String get(Entity entity) {
		if (entity instanceof Item item) {
			return get(item);
		} else if (entity instanceof ItemFrame itemFrame) {
			return get(itemFrame);
		} else {
			return entity.toString();
		}
	}

	public static String get(Item item) {
		return String.format("Item(%s)", get(item.getItemStack()));
	}

	public static String get(ISmartItem item) {
		@Nullable
		ItemStack itemStack = item.getItemStack();
		return String.format("Item(%s)", itemStack == null ? "null" : get(itemStack));
	}

	/**
	 * A stack of 3 STONE whose meta has an empty display name gives " STONE×3", with a leading
	 * space. An amount of 1 gives no "×" suffix, and with no meta the name part is empty.
	 */
	public static String get(ItemStack itemStack) {
		Material material = itemStack.getType();
		int amount = itemStack.getAmount();
		String amountModifier = amount == 1 ? ""
				: String.format("×%d", amount);
		ItemMeta itemMeta = itemStack.getItemMeta();
		String displayName = itemMeta == null ? "" : itemMeta.getDisplayName();
		return String.format("%s %s%s", displayName, material, amountModifier);
	}

	public static String get(ItemFrame itemFrame) {
		return String.format(
				"ItemFrame(%s,face=%s%s)",
				get(itemFrame.getItem()),
				itemFrame.getAttachedFace(),
				itemFrame.isVisible() ? "" : ",hidden");
	}

	/**
	 * Block-backed holders are named by their block's material, a double chest by a fixed label,
	 * and any other holder by its class name. A null location prints as "null".
	 */
	public static String get(Inventory inventory) {
		@Nullable
		Location location = inventory.getLocation();
		InventoryHolder inventoryHolder = inventory.getHolder();
		if (inventoryHolder instanceof BlockInventoryHolder blockInventoryHolder) {
			String holder = blockInventoryHolder.getBlock().getType().toString();
			return String.format("%s @ %s", holder, get(location));
		} else if (inventoryHolder instanceof DoubleChest) {
			return String.format("doublechest @ %s", get(location));
		} else {
			return String.format("%s @ %s", inventoryHolder.getClass().getName(), get(location));
		}
	}

	/**
	 * Items are joined with listDelimiter and no spaces, so an empty list gives an empty string.
	 */
	public static String get(List<ItemFrame> itemFrameList) {
		return itemFrameList.stream()
				.map(LogDesc::get)
				.collect(Collectors.joining(listDelimiter));
	}

	/**
	 * Coordinates are block (integer) coordinates. A location in world "world" at block 10, 64, -5
	 * gives "world(10 64 -5)".
	 */
	public static String get(@Nullable Location location) {
		if (location == null) {
			return "null";
		}
		return String.format(
				"%s(%d %d %d)",
				get(location.getWorld()),
				location.getBlockX(),
				location.getBlockY(),
				location.getBlockZ());
	}

	public static String get(@Nullable World world) {
		if (world == null) {
			return "null";
		}
		return String.format("%s", world.getName());
	}

	/**
	 * Same text as get(ItemFrame) with the frame's location added as "at=", for messages that must
	 * tell frames apart.
	 */
	public static String getWithLoc(ItemFrame itemFrame) {
		return String.format(
				"ItemFrame(%s,face=%s%s,at=%s)",
				get(itemFrame.getItem()),
				itemFrame.getAttachedFace(),
				itemFrame.isVisible() ? "" : ",hidden",
				get(itemFrame.getLocation()));
	}

	public static String getWithLoc(List<ItemFrame> itemFrameList) {
		return itemFrameList.stream()
				.map(LogDesc::getWithLoc)
				.collect(Collectors.joining(listDelimiter));
	}

	/**
	 * Static initialisation sets this before either list method can run, even though it is
	 * declared after them.
	 */
	private static String listDelimiter = ",";
}
