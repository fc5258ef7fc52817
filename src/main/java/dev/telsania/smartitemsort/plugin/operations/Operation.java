/*
 * Small command objects that a manager runs one at a time through execute, and that may add more
 * work to the same manager. At startup the work fans out: one world becomes one AddChunk per
 * loaded chunk, and each item-sorter frame in a loaded chunk becomes one CatalogItemFrame. That
 * frame is registered with the plugin only if it holds the activation item. TeleportItem adds
 * itself back to the queue until its item is over a teleport pad or is no longer valid.
 * ActivateDispenser re-arms itself through the plugin for as long as dispensing succeeds. All
 * lasting state lives in the plugin; each operation holds only its references.
 */
package dev.telsania.smartitemsort.plugin.operations;

import dev.telsania.smartitemsort.plugin.ISmartItem;
import dev.telsania.smartitemsort.plugin.SmartItem;
import dev.telsania.smartitemsort.plugin.SmartItemSortPlugin;
import dev.telsania.smartitemsort.plugin.SmartItemSorter;
import dev.telsania.smartitemsort.plugin.TargetFinderRegistry;
import dev.telsania.smartitemsort.portable.IOperation;
import dev.telsania.smartitemsort.portable.IOperationMgr;

import java.util.logging.Level;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Operations queued on the Operation Manager.
 *
 * <p>Each operation is built with its target and arguments, and performs its work
 * when <code>execute(IOperationMgr)</code> is called. An operation may queue further
 * operations on the manager.</p>
 */
public final class Operation {
	/**
	 * Empty sorters stop here with a FINE log entry. Otherwise the next activation is queued
	 * through plugin.queueItemSorterActivate, not through operationMgr.
	 */
	public static final class ActivateDispenser implements IOperation {
		public ActivateDispenser(SmartItemSortPlugin plugin, SmartItemSorter itemSorter) {
			this.plugin = plugin;
			this.itemSorter = itemSorter;
		}

		public void execute(IOperationMgr operationMgr) {
			if (itemSorter.isEmpty()) {
				plugin.getLogger().log(Level.FINE, () -> String.format(
						"ActivateDispenser: dispenser(%s) inventory is empty",
						itemSorter));
				return;
			}

			// A false result from dispense ends the cycle. A true one schedules another
			// activation, so the sorter keeps emptying until dispense fails or its inventory is
			// empty.
			if (itemSorter.dispense()) {
				plugin.getLogger().log(Level.FINEST, () -> String.format(
						"rescheduling dispenser(%s) activation",
						itemSorter));
				plugin.queueItemSorterActivate(itemSorter);
			}
		}

		private final SmartItemSortPlugin plugin;
		private final SmartItemSorter itemSorter;
	}

	public static final class AddWorld implements IOperation {
		public AddWorld(SmartItemSortPlugin plugin, World world) {
			this.plugin = plugin;
			this.world = world;
		}

		@Override
		public void execute(IOperationMgr operationMgr) {
			// Each chunk is handled as a separate operation, so scanning a world is spread across
			// the queue instead of done in one call.
			for (Chunk chunk : world.getLoadedChunks()) {
				operationMgr.add(new AddChunk(plugin, chunk));
			}
		}

		private final SmartItemSortPlugin plugin;
		private final World world;
	}

	public static final class AddChunk implements IOperation {
		public AddChunk(SmartItemSortPlugin plugin, Chunk chunk) {
			this.plugin = plugin;
			this.chunk = chunk;
		}

		@Override
		public void execute(IOperationMgr operationMgr) {
			// The chunk may unload between being queued and running. Its entities are then
			// skipped.
			if (!chunk.isLoaded()) {
				return;
			}

			for (var entity : chunk.getEntities()) {
				if (isItemSorterItemFrame(entity)) {
					// Only entities accepted by the plugin config's item-sorter test are
					// catalogued, each through its own queued operation.
					operationMgr.add(new CatalogItemFrame(plugin, (ItemFrame) entity));
				}
			}
		}

		private boolean isItemSorterItemFrame(Entity entity) {
			return plugin.getPluginConfig().isItemSorterItemFrame(entity);
		}

		private final SmartItemSortPlugin plugin;
		private final Chunk chunk;
	}

	public static final class CatalogItemFrame implements IOperation {
		public CatalogItemFrame(SmartItemSortPlugin plugin, ItemFrame itemFrame) {
			this.plugin = plugin;
			this.itemFrame = itemFrame;
		}

		@Override
		public void execute(IOperationMgr operationMgr) {
			// A frame without the activation item is left as it is; this operation never removes a
			// registration.
			ItemStack item = itemFrame.getItem();
			if (plugin.isActivationItem(item)) {
				plugin.setValidItemFrame(itemFrame);
			}
		}

		private final SmartItemSortPlugin plugin;
		private final ItemFrame itemFrame;
	}

	public static final class AddNewItemFrame implements IOperation {
		public AddNewItemFrame(SmartItemSortPlugin plugin, ItemFrame itemFrame, Player player) {
			this.plugin = plugin;
			this.itemFrame = itemFrame;
			this.player = player;
		}

		@Override
		public void execute(IOperationMgr operationMgr) {
			ItemStack item = itemFrame.getItem();
			// The check matches CatalogItemFrame, but here the returned sorter is also logged at
			// info with the placing player's name.
			if (plugin.isActivationItem(item)) {
				SmartItemSorter itemSorter = plugin.setValidItemFrame(itemFrame);
				plugin.info(() -> String.format(
						"%s created smart item sorter at %s",
						player.getName(),
						itemSorter));
			}
		}

		private final SmartItemSortPlugin plugin;
		private final ItemFrame itemFrame;
		private final Player player;
	}

	public static final class TeleportItem implements IOperation {
		public TeleportItem(SmartItemSortPlugin plugin, Item item) {
			this.plugin = plugin;
			this.item = item;
		}

		@Override
		public void execute(IOperationMgr operationMgr) {
			// Validate that the item still exists
			if (item.isValid()) {
				// Location.subtract changes itemLocation itself and returns it. An item at y 64.3
				// checks y 63.3, which is the block at y 63 under it.
				Location itemLocation = item.getLocation();
				var blockLocation = itemLocation.subtract(0, 1, 0).getBlock().getLocation();

				if (isTeleportPad(blockLocation)) {
					ISmartItem smartItem = new SmartItem(item);
					plugin.teleportItem(smartItem, blockLocation);
				} else {
					// The same instance goes back on the queue, so the item is checked again on a
					// later run. Once isValid is false, the operation is dropped without being
					// queued again.
					operationMgr.add(this);
				}
			}
		}

		private boolean isTeleportPad(Location blockLocation) {
			return plugin.isTeleportPad(blockLocation);
		}

		private final SmartItemSortPlugin plugin;
		private final Item item;
	}

	public static final class InvalidateTargetCache implements IOperation {
		public InvalidateTargetCache(SmartItemSortPlugin plugin, Location near) {
			this.plugin = plugin;
			this.near = near;
		}

		@Override
		public void execute(IOperationMgr operationMgr) {
			// The registry is looked up per plugin, and only cached targets near this location are
			// cleared.
			TargetFinderRegistry.getInstance(plugin).clearIfNear(near);
		}

		private final SmartItemSortPlugin plugin;
		private final Location near;
	}

	public static final class ResetItemSorter implements IOperation {
		public ResetItemSorter(SmartItemSortPlugin plugin, Block block) {
			this.plugin = plugin;
			this.block = block;
		}

		@Override
		public void execute(IOperationMgr operationMgr) {
			// All reset logic is in the plugin; this only delays it until the queue runs it.
			plugin.resetItemSorter(block);
		}

		private final SmartItemSortPlugin plugin;
		private final Block block;
	}

	/**
	 * A null stack and an air stack both count as no item.
	 */
	public static boolean isItemProvided(ItemStack item) {
		return item != null && !item.getType().isAir();
	}
}
