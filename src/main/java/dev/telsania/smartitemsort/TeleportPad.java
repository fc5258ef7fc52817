/*
 * Describes a vertical column of block materials, listed from the top down, and tests whether that
 * column is found at a location. Names are resolved with Material.matchMaterial. An unmatched name
 * becomes null, which equals no block type, so such a pad never matches. An empty list matches
 * every location.
 */
package dev.telsania.smartitemsort;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;

class TeleportPad {
    public static TeleportPad fromMaterialNames(List<String> materialNames) {
        return new TeleportPad(materialNames.stream().map(Material::matchMaterial).toList());
    }

    public static TeleportPad fromMaterials(List<Material> materials) {
        return new TeleportPad(materials);
    }

    public TeleportPad(List<Material> materials) {
        this.materials = new ArrayList<>(materials);
    }

    // checks the materials from the given block downwards
    public boolean isAt(Location blockLocation) {
        // Works on a copy so the caller's location is not moved.
        Location padLocation = blockLocation.clone();

        for (Material material : materials) {
            if (! padLocation.getBlock().getType().equals(material)) {
                return false;
            }

            // For example, [GOLD_BLOCK, IRON_BLOCK] checked at y=64 tests y=64 and then y=63.
            padLocation.setY(padLocation.getY() - 1);
        }

        return true;
    }

    @Override
    public String toString() {
        // Prints something like "[GOLD_BLOCK, IRON_BLOCK]"; a null entry appears as "null".
        String joinedNames = materials.stream().map(String::valueOf).collect(Collectors.joining(", "));
        return String.format("[%s]", joinedNames);
    }

    private final List<Material> materials;
}
