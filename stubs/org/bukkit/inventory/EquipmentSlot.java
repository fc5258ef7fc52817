// Stand-in for the Spigot API: equipment slots, the hands among them. Not the real server.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}
