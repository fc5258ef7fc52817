// Stand-in for the Spigot API: an entity in a world. Not the real server.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public interface Entity {
    EntityType getType();

    Location getLocation();

    World getWorld();

    boolean isValid();

    void remove();

    boolean teleport(Location location);

    void setVelocity(Vector velocity);
}
