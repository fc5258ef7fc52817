// Stand-in for the Spigot API: a player, with what the host needs to act for one. Not the real server.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StandInPlayer extends StandInEntity implements Player {
    private final String name;
    private final Set<String> permissions;
    private final StandInInventory.PlayerInventoryImpl inventory = new StandInInventory.PlayerInventoryImpl();
    /** What was sent to the player, plain text and components alike. */
    public final List<String> messages = new ArrayList<>();
    public final List<BaseComponent> components = new ArrayList<>();
    private InventoryView openView;

    StandInPlayer(StandInWorld world, Location location, String name, Set<String> permissions) {
        super(world, location, EntityType.PLAYER);
        this.name = name;
        this.permissions = permissions;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    /**
     * Only the given names count, where a server also grants operators and a permission's declared
     * default.
     */
    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        getStandInWorld().getServer().echo(name, message);
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent component) {
                components.add(component);
                StandInPlayer.this.sendMessage(component.toPlainText());
            }
        };
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * A view already open is replaced without an InventoryCloseEvent and no InventoryOpenEvent is
     * called, where a server calls both and may cancel the opening.
     */
    @Override
    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView() {
            @Override
            public Inventory getTopInventory() {
                return top;
            }

            @Override
            public Player getPlayer() {
                return StandInPlayer.this;
            }
        };
        return openView;
    }

    @Override
    public void closeInventory() {
        if (openView != null) {
            getStandInWorld().getServer().callEvent(new InventoryCloseEvent(openView));
            openView = null;
        }
    }

    /**
     * A right click on an entity: an empty item frame takes one of the item in the main hand.
     */
    public void interact(Entity entity) {
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(this, entity, EquipmentSlot.HAND);
        getStandInWorld().getServer().callEvent(event);
        ItemStack hand = inventory.getItemInMainHand();
        if (!event.isCancelled() && entity instanceof ItemFrame frame && frame.getItem().getType().isAir()
                && !hand.getType().isAir()) {
            frame.setItem(hand);
            hand.setAmount(hand.getAmount() - 1);
            inventory.setItemInMainHand(hand);
        }
    }

    /**
     * A right click on the top of a block with one hand; the event tells whether it was cancelled.
     */
    public PlayerInteractEvent rightClick(Block block, EquipmentSlot hand) {
        ItemStack item = hand == EquipmentSlot.HAND ? inventory.getItemInMainHand() : inventory.getItemInOffHand();
        PlayerInteractEvent event = new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK, item, block, BlockFace.UP, hand);
        getStandInWorld().getServer().callEvent(event);
        return event;
    }
}
