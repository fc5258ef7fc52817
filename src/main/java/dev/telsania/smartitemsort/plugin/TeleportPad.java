package dev.telsania.smartitemsort.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;

// A vertical column of blocks with the given materials, listed from top to
// bottom.
class TeleportPad {
    private final List<Material> materials;

    public static TeleportPad fromMaterialNames(List<String> materialNames) {
        // Names that match no material become null entries; a pad holding one never matches, since
        // a block type never equals null.
        return new TeleportPad(materialNames.stream().map(Material::matchMaterial).toList());
    }

    public static TeleportPad fromMaterials(List<Material> materials) {
        return new TeleportPad(materials);
    }

    public TeleportPad(List<Material> materials) {
        // Copied so later changes to the caller's list do not alter the pad.
        this.materials = new ArrayList<>(materials);
    }

    // Checks whether the block at the location and the blocks below it match
    // the pad's materials in order.
    public boolean isAt(Location blockLocation) {
        // Cloned so the Y steps below do not move the caller's location.
        Location padLocation = blockLocation.clone();

        for (Material material : this.materials) {
            if (!padLocation.getBlock().getType().equals(material))
                return false;
            padLocation.setY(padLocation.getY() - 1); // decrement y
        }

        // An empty pad matches every location.
        return true;
    }

    @Override
    public String toString() {
        String joinedNames = this.materials.stream().map(String::valueOf).collect(Collectors.joining(", "));
        return String.format("[%s]", joinedNames);
    }
}
