// Stand-in for the Spigot API: block and item types, only those the plug-in, its config and tests use.
// Not the real server.
package org.bukkit;

import java.util.Locale;

public enum Material implements Keyed {
    AIR(0),
    STONE(64),
    DIRT(64),
    COBBLESTONE(64),
    OAK_LOG(64),
    BIRCH_LOG(64),
    OAK_PLANKS(64),
    BIRCH_PLANKS(64),
    DIAMOND(64),
    STICK(64),
    COMPASS(64),
    NAME_TAG(64),
    CARROT_ON_A_STICK(1),
    BUNDLE(1),
    SHULKER_BOX(1),
    RED_SHULKER_BOX(1),
    DISPENSER(64),
    CHEST(64),
    HOPPER(64),
    COMPOSTER(64),
    CAULDRON(64),
    LAVA_CAULDRON(64),
    REDSTONE_BLOCK(64),
    LAPIS_BLOCK(64),
    GOLD_BLOCK(64),
    ITEM_FRAME(64);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isAir() {
        return this == AIR;
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    /**
     * Accepts "stone", "STONE" and "minecraft:stone"; an unknown name gives null.
     */
    public static Material matchMaterial(String name) {
        String filtered = name.toUpperCase(Locale.ROOT);
        if (filtered.startsWith("MINECRAFT:")) {
            filtered = filtered.substring("MINECRAFT:".length());
        }
        filtered = filtered.replaceAll("\\s+", "_");
        try {
            return valueOf(filtered);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
