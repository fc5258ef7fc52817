/*
 * Shuffles the list 0 to n-1 once in the constructor, and pop takes from its end, so each index
 * comes out exactly once; an n of 0 gives an order that starts empty.
 */
package dev.telsania.smartitemsort.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gives the indexes 0 to n-1 once each, in random order.
 */
public class RandomOrder {
    public RandomOrder(int n) {
        for (int i = 0; i < n; i++) {
            this.indexes.add(i);
        }
        Collections.shuffle(this.indexes);
    }

    public boolean isEmpty() {
        return this.indexes.isEmpty();
    }

    /**
     * The int argument selects remove by position, and taking the last element needs no shifting;
     * callers check isEmpty first, as popping an empty order throws.
     */
    public int pop() {
        return this.indexes.remove(this.indexes.size() - 1);
    }

    private final List<Integer> indexes = new ArrayList<>();
}
