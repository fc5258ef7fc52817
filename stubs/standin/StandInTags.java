// Stand-in for the Spigot API: the item and block tag registries, with a few real tags. Not the real server.
package standin;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;

final class StandInTags {
    /**
     * Each tag here holds only two materials, while a server's tags of these names list every
     * wood, plank, shulker box colour or cauldron variant.
     */
    private static final Map<String, Map<NamespacedKey, Tag<Material>>> REGISTRIES = Map.of(
        Tag.REGISTRY_ITEMS, tags(
            tag("logs", Material.OAK_LOG, Material.BIRCH_LOG),
            tag("planks", Material.OAK_PLANKS, Material.BIRCH_PLANKS),
            tag("shulker_boxes", Material.SHULKER_BOX, Material.RED_SHULKER_BOX)),
        Tag.REGISTRY_BLOCKS, tags(
            tag("logs", Material.OAK_LOG, Material.BIRCH_LOG),
            tag("planks", Material.OAK_PLANKS, Material.BIRCH_PLANKS),
            tag("shulker_boxes", Material.SHULKER_BOX, Material.RED_SHULKER_BOX),
            tag("cauldrons", Material.CAULDRON, Material.LAVA_CAULDRON)));

    private StandInTags() {
    }

    record MaterialTag(NamespacedKey getKey, Set<Material> getValues) implements Tag<Material> {
        @Override
        public boolean isTagged(Material item) {
            return getValues.contains(item);
        }
    }

    private static Tag<Material> tag(String key, Material... values) {
        return new MaterialTag(NamespacedKey.minecraft(key), EnumSet.copyOf(Arrays.asList(values)));
    }

    @SafeVarargs
    private static Map<NamespacedKey, Tag<Material>> tags(Tag<Material>... tags) {
        Map<NamespacedKey, Tag<Material>> map = new LinkedHashMap<>();
        for (Tag<Material> tag : tags) {
            map.put(tag.getKey(), tag);
        }
        return map;
    }

    static Tag<Material> get(String registry, NamespacedKey key) {
        return REGISTRIES.getOrDefault(registry, Map.of()).get(key);
    }

    static Iterable<Tag<Material>> all(String registry) {
        return REGISTRIES.getOrDefault(registry, Map.of()).values();
    }
}
