// Stand-in for the Spigot API: entity types, only those the plug-in and its config use. Not the real server.
package org.bukkit.entity;

public enum EntityType {
    ITEM_FRAME, GLOW_ITEM_FRAME, DROPPED_ITEM, PLAYER
}
