/*
 * Holds an item either as a plain stack or, once dropped, as an item entity in the world, so a
 * transfer can move it and report what remains. dropItem spawns the entity on its first call and
 * teleports it on later calls; after that, getItemStack returns null. setItemStack keeps a spawned
 * entity in step, and remove despawns it.
 */
package dev.telsania.smartitemsort.plugin;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class SmartItemStack implements ISmartItem {
    public SmartItemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    @Override
    public Item dropItem(Location destination) {
        if (this.item == null) {

            World destWorld = destination.getWorld();
            if (destWorld == null) {
                // Without a world nothing is spawned, and the stack stays as it was.
                return null;
            }

            this.item = destWorld.dropItem(destination, this.itemStack);
            // The entity now holds the items, and the null stack tells callers such as dispense
            // that nothing is left to put back.
            this.itemStack = null;
        }
        else {
            this.item.teleport(destination);
        }

        // Zeroed so that the item rests at the destination instead of drifting away from it.
        this.item.setVelocity(ZERO_VECTOR);
        return this.item;
    }

    @Override
    public ItemStack getItemStack() {
        return this.itemStack;
    }

    public boolean hasNoItems() {
        // An amount of 0 counts as empty, the same as null or air.
        return this.itemStack == null
            || this.itemStack.getAmount() == 0
            || this.itemStack.getType().isAir();
    }

    public void remove() {
        if (this.item != null) {
            this.item.remove();
            this.item = null;
        }

        this.itemStack = null;
    }

    @Override
    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
        if (this.item != null) {
            this.item.setItemStack(itemStack);
        }
    }

    private Item item = null;
    private ItemStack itemStack;

    private final static Vector ZERO_VECTOR = new Vector(0,0,0);
}
