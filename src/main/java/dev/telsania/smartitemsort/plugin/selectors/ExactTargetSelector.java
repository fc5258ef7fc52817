/*
 * Selects a target when its stack is similar to the item under Bukkit's isSimilar, which compares
 * type and meta but ignores amount. A target of 1 named stone therefore matches a stack of 64
 * stone with the same name. Both results are reported through the plugin's trace logger.
 */
package dev.telsania.smartitemsort.plugin.selectors;

import dev.telsania.smartitemsort.plugin.loggers.LogDesc;
import dev.telsania.smartitemsort.portable.IPluginServices;
import dev.telsania.smartitemsort.portable.ITargetSelector;

import java.util.function.Supplier;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * This {@link ITargetSelector} selects a target when the target item stack is similar
 * to the <code>item</code>, as decided by {@link ItemStack#isSimilar(ItemStack)}.
 */
public class ExactTargetSelector implements ITargetSelector {
	/**
	 * The priority is stored as given, with no range check, and is returned unchanged by
	 * getPriority.
	 */
	public ExactTargetSelector(int priority, IPluginServices pluginServices) {
		this.priority = priority;
		this.pluginServices = pluginServices;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public boolean isSelected(@NotNull ItemStack target, @NotNull ItemStack item) {
		if (target.isSimilar(item)) {
			trace(() -> String.format(
					"isSelected: target %s and item %s are an exact match",
					LogDesc.get(target),
					LogDesc.get(item)));
			return true;
		}

		trace(() -> String.format(
				"isSelected: target %s and item %s do not match",
				LogDesc.get(target),
				LogDesc.get(item)));
		return false;
	}

	private void debug(Supplier<String> message) {
		pluginServices.debug(message);
	}

	/**
	 * The message is passed on as a Supplier, so LogDesc formatting runs only if pluginServices
	 * calls it.
	 */
	private void trace(Supplier<String> message) {
		pluginServices.trace(message);
	}

	private final int priority;
	private final IPluginServices pluginServices;
}
