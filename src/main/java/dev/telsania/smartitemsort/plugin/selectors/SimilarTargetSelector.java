package dev.telsania.smartitemsort.plugin.selectors;

import dev.telsania.smartitemsort.plugin.loggers.LogDesc;
import dev.telsania.smartitemsort.portable.IPluginServices;
import dev.telsania.smartitemsort.portable.ITargetSelector;
import dev.telsania.smartitemsort.portable.inventory.IInventory;

import java.util.function.Supplier;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * This {@link ITargetSelector} selects a target whose Material type matches that of
 * <code>item</code>, provided the target's inventory is empty. Unlike
 * {@link ExactTargetSelector}, only the Material type is compared, not the whole item stack.
 */
public class SimilarTargetSelector implements ITargetSelector {
	public SimilarTargetSelector(int priority, IPluginServices pluginServices) {
		this.priority = priority;
		this.pluginServices = pluginServices;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public boolean isSelected(@NotNull ItemStack target, @NotNull ItemStack item) {
		// Only the material is compared, so name, enchantments and other meta are ignored.
		if (target.getType().equals(item.getType())) {
			// A target with no inventory (null) or with any contents is never selected. A matching
			// material only claims an empty container.
			IInventory targetInventory = pluginServices.getTargetInventory(target);
			if (targetInventory != null && targetInventory.isEmpty()) {
				trace(() -> String.format(
						"isSelected: target %s and item %s are similar",
						LogDesc.get(target),
						LogDesc.get(item)));
				return true;
			}
		}

		trace(() -> String.format(
				"isSelected: target %s and item %s are not similar",
				LogDesc.get(target),
				LogDesc.get(item)));
		return false;
	}

	private void debug(Supplier<String> message) {
		pluginServices.debug(message);
	}

	private void trace(Supplier<String> message) {
		pluginServices.trace(message);
	}

	private final int priority;
	private final IPluginServices pluginServices;
}
