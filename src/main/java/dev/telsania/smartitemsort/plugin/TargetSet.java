/*
 * Collects the item frames that share the lowest match weight seen so far. addTarget ignores worse
 * weights, replaces the list on a better weight, and appends on a tie. isRelevant lets callers
 * skip checks that could not win.
 */
package dev.telsania.smartitemsort.plugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.ItemFrame;

class TargetSet {
    public TargetSet() {}

    /**
     * One below the starting weight, so a default target still registers while nothing better is
     * held, and any selector match replaces it.
     */
    public final static int LOW_WEIGHT = Integer.MAX_VALUE - 1;

    public List<ItemFrame> getTargets() {
        return this.targets;
    }

    public ItemFrame[] getTargetArray() {
        return getTargets().toArray(new ItemFrame[0]);
    }

    public int getMatchWeight() {
        return this.weight;
    }

    public boolean isRelevant(int weight) {
        return weight <= this.weight;
    }

    public void addTarget(int weight, ItemFrame itemFrame) {
        if (weight > this.weight) {
            return; // Skip unimportant items
        }
        else if (weight < this.weight) {
            this.targets.clear();
            this.weight = weight;
        }

        this.targets.add(itemFrame);
    }

    private final List<ItemFrame> targets = new ArrayList<>();
    private int weight = Integer.MAX_VALUE;
}
