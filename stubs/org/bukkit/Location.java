// Stand-in for the Spigot API: a position in a world. Not the real server.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

public class Location implements Cloneable {
    private World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0, 0);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() {
        return world;
    }

    public Block getBlock() {
        return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setY(double y) {
        this.y = y;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Location subtract(double x, double y, double z) {
        return add(-x, -y, -z);
    }

    /**
     * Bukkit throws IllegalArgumentException for a null location or null worlds; here a null
     * location gives NullPointerException, and two null worlds give a distance.
     */
    public double distanceSquared(Location other) {
        if (!Objects.equals(world, other.world)) {
            throw new IllegalArgumentException("Cannot measure distance between worlds");
        }
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof Location o && Objects.equals(world, o.world)
            && x == o.x && y == o.y && z == o.z && yaw == o.yaw && pitch == o.pitch;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z, yaw, pitch);
    }

    @Override
    public String toString() {
        // Bukkit's toString also lists pitch and yaw; this stub omits them.
        return String.format("Location{world=%s,x=%s,y=%s,z=%s}", world == null ? null : world.getName(), x, y, z);
    }
}
