/*
 * Groups small units of work that are queued on an operation manager and run later; each one gets
 * that manager so it can queue follow-up work. Discovery fans out: AddWorld queues an AddChunk per
 * loaded chunk, which queues a CatalogItemFrame per item frame, which registers frames holding the
 * activation item with the plugin. The other operations fire a sorter's dispenser and ask for
 * another activation while it keeps dispensing, watch a dropped item until it rests on a teleport
 * pad, clear cached targets near a location, or reset a sorter block.
 */
package dev.telsania.smartitemsort.operations;

import dev.telsania.smartitemsort.SmartItemSort;
import dev.telsania.smartitemsort.SmartItemSortTag;
import dev.telsania.smartitemsort.SmartItemSorter;
import dev.telsania.smartitemsort.TargetFinderRegistry;

import java.util.logging.Level;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class Operation {
    /**
     * Fires one dispense from a sorter. It stops without re-queueing when the sorter's inventory
     * is empty, and while dispense() returns true it asks the plugin to queue another activation,
     * so a loaded sorter is worked through over several runs.
     */
    public static final class ActivateDispenser implements IOperation {
        private final SmartItemSort plugin;

        private final SmartItemSorter itemSorter;

        public ActivateDispenser( SmartItemSort plugin, SmartItemSorter itemSorter ) {
            this.plugin      = plugin;
            this.itemSorter = itemSorter;
        }

        @Override
        public void execute( OperationMgr operationMgr ) {
            if ( itemSorter.isEmpty() ) {
                // Messages are passed as suppliers, so the format string is only built when FINE
                // logging is enabled.
                plugin.getLogger().log(
                    Level.FINE,
                    () -> String.format( "ActivateDispenser: dispenser(%s) inventory is empty", itemSorter )
                );

                return;
            }

            if ( itemSorter.dispense() ) {
                plugin.getLogger().log(
                    Level.FINEST,
                    () -> String.format( "rescheduling dispenser(%s) activation", itemSorter )
                );

                plugin.queueItemSorterActivate( itemSorter );
            }
        }
    }

    public static final class AddWorld implements IOperation {
        private final SmartItemSort plugin;

        private final World world;

        public AddWorld( SmartItemSort plugin, World world ) {
            this.plugin = plugin;
            this.world  = world;
        }

        @Override
        public void execute( OperationMgr operationMgr ) {
            // Each loaded chunk becomes its own queued AddChunk, so a world with many chunks is
            // scanned as separate operations instead of in one pass here.
            for ( Chunk chunk : world.getLoadedChunks() ) {
                operationMgr.add( new AddChunk( plugin, chunk ) );
            }
        }
    }

    public static final class AddChunk implements IOperation {
        private final SmartItemSort plugin;

        private final Chunk chunk;

        public AddChunk( SmartItemSort plugin, Chunk chunk ) {
            this.plugin = plugin;
            this.chunk  = chunk;
        }

        @Override
        public void execute( OperationMgr operationMgr ) {
            // The chunk may have unloaded between queueing and this run; in that case its entities
            // are skipped and nothing from it is catalogued.
            if ( !chunk.isLoaded()  ) {
                return;
            }

            for ( Entity entity : chunk.getEntities() ) {
                // Only item frames go on to cataloguing, and the cast depends on this ITEM_FRAME
                // type check.
                if ( entity.getType().equals( EntityType.ITEM_FRAME ) ) {
                    operationMgr.add(
                        new CatalogItemFrame( plugin, ( ItemFrame )entity )
                    );
                }
            }
        }
    }

    public static final class CatalogItemFrame implements IOperation {
        private final SmartItemSort plugin;

        private final ItemFrame itemFrame;

        public CatalogItemFrame( SmartItemSort plugin, ItemFrame itemFrame ) {
            this.plugin     = plugin;
            this.itemFrame  = itemFrame;
        }

        @Override
        public void execute( OperationMgr operationMgr ) {
            ItemStack item = itemFrame.getItem();

            // Frames found by scanning are tested with activationItemChoice, while AddNewItemFrame
            // uses plugin.isActivationItem; a frame whose item fails the test is left
            // unregistered.
            if ( SmartItemSortTag.activationItemChoice.test( item ) ) {
                plugin.setValidItemFrame( itemFrame );
            }
        }
    }

    /**
     * Handles a frame a player has just set up: it registers the frame if it holds the activation
     * item and logs the player's name together with the sorter returned by setValidItemFrame.
     */
    public static final class AddNewItemFrame implements IOperation {
        private final SmartItemSort plugin;
        private final ItemFrame     itemFrame;
        private final Player        player;

        public AddNewItemFrame( SmartItemSort plugin, ItemFrame itemFrame, Player player ) {
            this.plugin     = plugin;
            this.itemFrame  = itemFrame;
            this.player     = player;
        }

        @Override
        public void execute( OperationMgr operationMgr ) {
            ItemStack item = itemFrame.getItem();
            if ( plugin.isActivationItem( item ) ) {
                SmartItemSorter itemSorter = plugin.setValidItemFrame( itemFrame );
                plugin.info(
                    () -> String.format(
                        "%s created smart item sorter at %s",
                        player.getName(),
                        itemSorter
                    )
                );
            }
        }
    }

    public static final class TeleportItem implements IOperation {
        private final SmartItemSort plugin;
        private final Item          item;

        public TeleportItem( SmartItemSort plugin, Item item ) {
            this.plugin = plugin;
            this.item   = item;
        }

        @Override
        public void execute( OperationMgr operationMgr ) {
            // An item that is no longer valid ends the watch, because this operation is then not
            // queued again.
            if ( item.isValid() ) {
                // Entity.getLocation returns a fresh Location, so subtract changes only this copy
                // and not the item. Example: an item at y 64.3 gives 63.3, and
                // getBlock().getLocation() snaps that to block y 63, the block under the item.
                Location itemLocation = item.getLocation();
                Location blockLocation = itemLocation
                    .subtract( 0.0, 1.0, 0.0 )
                    .getBlock()
                    .getLocation();

                if ( isTeleportPad( blockLocation ) ) {
                    SmartItemSorter.teleportItem( plugin, item, blockLocation );
                } else {
                    // Not on a pad yet, so the same operation is queued again and the item is
                    // re-checked on each later run until it reaches a pad or becomes invalid.
                    operationMgr.add( this );
                }
            }
        }

        private boolean isTeleportPad( Location blockLocation ) {
            return plugin.isTeleportPad( blockLocation );
        }
    }

    public static final class InvalidateTargetCache implements IOperation {
        private final SmartItemSort plugin;
        private final Location near;

        public InvalidateTargetCache( SmartItemSort plugin, Location near ) {
            this.plugin = plugin;
            this.near   = near;
        }

        @Override
        public void execute( OperationMgr operationMgr ) {
            // Uses the registry instance for this plugin; the registry decides which cached
            // targets count as near this location.
            TargetFinderRegistry.getInstance( plugin ).clearIfNear( near );
        }
    }

    public static final class ResetItemSorter implements IOperation {
        private final SmartItemSort plugin;
        private final Block block;

        public ResetItemSorter( SmartItemSort plugin, Block block ) {
            this.plugin = plugin;
            this.block  = block;
        }

        @Override
        public void execute( OperationMgr operationMgr ) {
            plugin.resetItemSorter( block );
        }
    }

    /**
     * Null and every air type both count as no item, so an empty slot or frame is treated as not
     * provided.
     */
    public static boolean isItemProvided( ItemStack item ) {
        return item != null && !item.getType().isAir();
    }
}
