// Stand-in for the Spigot API: a stack of items of one type with its meta. Not the real server.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInItemMeta;

public class ItemStack implements Cloneable, ConfigurationSerializable {
    static {
        ConfigurationSerialization.registerClass(ItemStack.class, "org.bukkit.inventory.ItemStack");
        ConfigurationSerialization.registerClass(StandInItemMeta.class, "ItemMeta");
    }

    private Material type;
    private int amount;
    /** Null while the item has no meta beyond its type. */
    private StandInItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /**
     * A copy of the meta, or null for air. Changes reach the item only through setItemMeta.
     */
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return meta == null ? StandInItemMeta.forType(type) : meta.clone();
    }

    /**
     * Always returns true here, whereas Spigot returns false and leaves the item unchanged when
     * the meta does not suit the item's type.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null || ((StandInItemMeta) itemMeta).isEmpty() ? null : ((StandInItemMeta) itemMeta).clone();
        return true;
    }

    /**
     * Same type and meta; the amount is not compared.
     */
    public boolean isSimilar(ItemStack stack) {
        return stack != null && type == stack.type && Objects.equals(meta, stack.meta);
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof ItemStack stack && isSimilar(stack) && amount == stack.amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("type", type.name());
        if (amount != 1) {
            result.put("amount", amount);
        }
        if (meta != null) {
            result.put("meta", meta);
        }
        return result;
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        Material type = Material.matchMaterial(String.valueOf(args.get("type")));
        if (type == null) {
            throw new IllegalArgumentException("Unknown item type " + args.get("type"));
        }
        ItemStack stack = new ItemStack(type, ((Number) args.getOrDefault("amount", 1)).intValue());
        stack.setItemMeta((ItemMeta) args.get("meta"));
        return stack;
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}";
    }
}
