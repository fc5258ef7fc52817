// Stand-in for the Spigot API: the server's item meta, with the shulker box and bundle kinds. Not the real server.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;
import org.bukkit.block.BlockState;
import org.bukkit.block.ShulkerBox;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class StandInItemMeta implements ItemMeta, ConfigurationSerializable {
    private String displayName;
    private List<String> lore;
    private DataContainer data = new DataContainer();

    public static StandInItemMeta forType(Material type) {
        if (Tag.SHULKER_BOXES.isTagged(type)) {
            return new BlockStateMetaImpl(type);
        }
        return type == Material.BUNDLE ? new BundleMetaImpl() : new StandInItemMeta();
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public boolean isEmpty() {
        return displayName == null && lore == null && data.values.isEmpty();
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.setLore(lore);
            copy.data = new DataContainer();
            copy.data.values.putAll(data.values);
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public boolean equals(Object that) {
        return that != null && that.getClass() == getClass() && serialize().equals(((StandInItemMeta) that).serialize());
    }

    @Override
    public int hashCode() {
        return serialize().hashCode();
    }

    @Override
    public String toString() {
        return serialize().toString();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("meta-type", "UNSPECIFIC");
        putIfSet(result, "display-name", displayName);
        putIfSet(result, "lore", lore);
        if (!data.values.isEmpty()) {
            // As on a server, the values are written as NBT text: the byte 1 is "1b".
            Map<String, Object> values = new LinkedHashMap<>();
            data.values.forEach((key, value) -> values.put(key, value + "b"));
            result.put("PublicBukkitValues", values);
        }
        return result;
    }

    public static StandInItemMeta deserialize(Map<String, Object> args) {
        StandInItemMeta meta = switch (String.valueOf(args.get("meta-type"))) {
            case "TILE_ENTITY" -> new BlockStateMetaImpl(Material.matchMaterial((String) args.get("blockMaterial")));
            case "BUNDLE" -> new BundleMetaImpl();
            default -> new StandInItemMeta();
        };
        meta.displayName = (String) args.get("display-name");
        meta.setLore(args.get("lore") == null ? null : ((List<?>) args.get("lore")).stream().map(String::valueOf).toList());
        if (args.get("PublicBukkitValues") instanceof Map<?, ?> values) {
            // The stand-in stores only BYTE data, read back from its NBT text ("1b"); a bare number is refused.
            values.forEach((key, value) -> {
                if (value instanceof String text && text.matches("-?\\d+b")) {
                    meta.data.values.put(String.valueOf(key), Byte.parseByte(text.substring(0, text.length() - 1)));
                }
            });
        }
        meta.deserializeMore(args);
        return meta;
    }

    protected void deserializeMore(Map<String, Object> args) {
    }

    private static void putIfSet(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    private static final class DataContainer implements PersistentDataContainer {
        private final Map<String, Object> values = new LinkedHashMap<>();

        /**
         * The value is kept as given under the key's text and the type is ignored; a server stores
         * it through the type's toPrimitive.
         */
        @Override
        public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
            values.put(key.toString(), value);
        }

        /**
         * A plain cast to the complex type, so a value set with another type fails with
         * ClassCastException; a server converts back with fromPrimitive and refuses a mismatched
         * tag with IllegalArgumentException.
         */
        @Override
        public <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) {
            return type.getComplexType().cast(values.get(key.toString()));
        }
    }

    /**
     * The meta of a shulker box item: the contents of the box it places.
     */
    public static final class BlockStateMetaImpl extends StandInItemMeta implements BlockStateMeta {
        private final Material blockMaterial;
        private ItemStack[] contents;

        BlockStateMetaImpl(Material blockMaterial) {
            this.blockMaterial = blockMaterial;
            this.contents = new ItemStack[StandInInventory.SHULKER_BOX_SIZE];
        }

        /**
         * A new snapshot on every call, as on a server.
         */
        @Override
        public BlockState getBlockState() {
            StandInBlockState.ShulkerBoxState state = new StandInBlockState.ShulkerBoxState(blockMaterial);
            for (int slot = 0; slot < contents.length; slot++) {
                state.getInventory().setItem(slot, contents[slot]);
            }
            return state;
        }

        /**
         * Any state that is not a ShulkerBox fails with ClassCastException and its material is not
         * checked; a server refuses a state of another material with IllegalArgumentException.
         */
        @Override
        public void setBlockState(BlockState blockState) {
            contents = copyOf(((ShulkerBox) blockState).getInventory().getContents());
        }

        @Override
        public boolean isEmpty() {
            return super.isEmpty() && Arrays.stream(contents).allMatch(Objects::isNull);
        }

        @Override
        public BlockStateMetaImpl clone() {
            BlockStateMetaImpl copy = (BlockStateMetaImpl) super.clone();
            copy.contents = copyOf(contents);
            return copy;
        }

        @Override
        public Map<String, Object> serialize() {
            Map<String, Object> result = super.serialize();
            result.put("meta-type", "TILE_ENTITY");
            result.put("blockMaterial", blockMaterial.name());
            Map<Integer, ItemStack> items = new LinkedHashMap<>();
            for (int slot = 0; slot < contents.length; slot++) {
                putIfSet(items, slot, contents[slot]);
            }
            if (!items.isEmpty()) {
                result.put("items", items);
            }
            return result;
        }

        @Override
        protected void deserializeMore(Map<String, Object> args) {
            if (args.get("items") instanceof Map<?, ?> items) {
                items.forEach((slot, item) -> contents[((Number) slot).intValue()] = (ItemStack) item);
            }
        }

        private static <K> void putIfSet(Map<K, ItemStack> map, K key, ItemStack value) {
            if (value != null) {
                map.put(key, value);
            }
        }

        private static ItemStack[] copyOf(ItemStack[] items) {
            return Arrays.stream(items).map(item -> item == null ? null : item.clone()).toArray(ItemStack[]::new);
        }
    }

    /**
     * The meta of a bundle: the stacks it holds.
     */
    public static final class BundleMetaImpl extends StandInItemMeta implements BundleMeta {
        private List<ItemStack> items = new ArrayList<>();

        @Override
        public boolean hasItems() {
            return !items.isEmpty();
        }

        @Override
        public List<ItemStack> getItems() {
            return items.stream().map(ItemStack::clone).toList();
        }

        /**
         * A null list fails here and air stacks are taken, where a server clears the bundle on
         * null and refuses null or air items.
         */
        @Override
        public void setItems(List<ItemStack> items) {
            this.items = new ArrayList<>(items.stream().map(ItemStack::clone).toList());
        }

        @Override
        public boolean isEmpty() {
            return super.isEmpty() && items.isEmpty();
        }

        @Override
        public BundleMetaImpl clone() {
            BundleMetaImpl copy = (BundleMetaImpl) super.clone();
            copy.setItems(items);
            return copy;
        }

        @Override
        public Map<String, Object> serialize() {
            Map<String, Object> result = super.serialize();
            result.put("meta-type", "BUNDLE");
            if (!items.isEmpty()) {
                result.put("items", getItems());
            }
            return result;
        }

        @Override
        protected void deserializeMore(Map<String, Object> args) {
            if (args.get("items") instanceof List<?> list) {
                setItems(list.stream().map(ItemStack.class::cast).toList());
            }
        }
    }
}
