package dev.telsania.smartitemsort.plugin;

import java.util.Arrays;

/**
 * A Bukkit version such as "1.18.1-R0.1-SNAPSHOT", ordered by the numbers before the first '-'.
 * A missing number counts as 0, so 1.18 equals 1.18.0.
 */
public class BukkitVersion implements Comparable<BukkitVersion> {
    public BukkitVersion(String version) {
        String[] numbers = version.split("-", 2)[0].split("\\.");
        for (int i = 0; i < Math.min(numbers.length, this.numbers.length); i++) {
            this.numbers[i] = Integer.parseInt(numbers[i]);
        }
    }

    @Override
    public int compareTo(BukkitVersion that) {
        return Arrays.compare(this.numbers, that.numbers);
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof BukkitVersion thatVersion && Arrays.equals(this.numbers, thatVersion.numbers);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.numbers);
    }

    // major, minor and patch
    private final int[] numbers = new int[3];
}
