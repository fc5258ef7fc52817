/*
 * Checks the ways a sorter, a dispenser with the activation item framed on its north face, is
 * started apart from the periodic timer, and which events the plug-in cancels. Each test writes
 * config before enable, builds blocks, advances ticks and asserts on inventory contents. Move and
 * dispense events are also fired straight through callEvent and judged only by isCancelled.
 */
package dev.telsania.smartitemsort;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

class TriggerTest {
    /** Hopper moves and closing the window start a sorter the timer never reaches; it repeats until empty. */
    @Test
    void hopperMoveAndWindowCloseActivateSorter(@TempDir Path folder) throws Exception {
        // A tick rate of 1000 keeps the timer from sorting during the test, so only the triggers
        // below can empty the sorter.
        try (TestServer host = TestServer.load(folder).config(Map.of("tickRate", "1000")).enable()) {
            // The framed activation item is what makes this block a sorter; the plain dispenser
            // below has none.
            host.dispenserWithFrame(0, 64, 0, host.activationItem());
            Inventory sorter = TestServer.inventory(host.world.getBlockAt(0, 64, 0));
            Inventory chest = TestServer.inventory(host.block(3, 64, 0, Material.CHEST));
            // The assertions expect dirt, logs, cobblestone, stone and birch logs all to land in
            // this chest, though its frame holds none of them.
            host.frameOnTop(host.world.getBlockAt(3, 64, 0), new ItemStack(Material.CARROT_ON_A_STICK));
            Inventory hopper = TestServer.inventory(host.block(0, 65, 0, Material.HOPPER));
            Inventory plain = TestServer.inventory(host.block(-3, 64, 0, Material.DISPENSER));
            host.tick(40);

            sorter.addItem(new ItemStack(Material.DIRT, 5), new ItemStack(Material.OAK_LOG, 3));
            hopper.addItem(new ItemStack(Material.COBBLESTONE, 2));
            host.tick(5);
            assertEquals(8, count(sorter, null), "the timer must not sort in this test");

            // Each moveItem shifts one cobblestone of the two, so the chest ends with 5 dirt, 3
            // logs and 1 cobblestone, and the plain dispenser later holds 1.
            assertTrue(host.server.moveItem(hopper, sorter));
            host.tick(5);
            assertTrue(sorter.isEmpty(), sorter::toString);
            assertEquals(List.of(5, 3, 1), List.of(count(chest, Material.DIRT), count(chest, Material.OAK_LOG),
                count(chest, Material.COBBLESTONE)));

            // A move into a dispenser that is no sorter starts nothing.
            assertTrue(host.server.moveItem(hopper, plain));
            host.tick(5);
            assertEquals(1, count(plain, null));

            sorter.addItem(new ItemStack(Material.STONE, 4), new ItemStack(Material.BIRCH_LOG, 2));
            StandInPlayer alex = host.server.addPlayer(host.world, "Alex");
            alex.openInventory(sorter);
            // Opening the window alone must not start the sorter, so its stone and birch logs are
            // still there after 3 ticks.
            host.tick(3);
            assertFalse(sorter.isEmpty());
            alex.closeInventory();
            host.tick(5);
            assertTrue(sorter.isEmpty(), sorter::toString);
            assertEquals(6, count(chest, Material.STONE) + count(chest, Material.BIRCH_LOG));

            Block sorterBlock = host.world.getBlockAt(0, 64, 0);
            // A dispense from a sorter is cancelled; one from the plain dispenser is not.
            assertTrue(dispense(host, sorterBlock).isCancelled());
            assertFalse(dispense(host, host.world.getBlockAt(-3, 64, 0)).isCancelled());
        }
    }

    /** With disableWhenPowered a powered sorter waits, and sorts once the power is gone. */
    @Test
    void poweredSorterWaits(@TempDir Path folder) throws Exception {
        // With a tick rate of 1 the timer does reach the sorter, as the 5 ticks after power is
        // removed show, so only the power check holds the 8 items back.
        try (TestServer host = TestServer.load(folder)
                .config(Map.of("tickRate", "1", "disableWhenPowered", "true")).enable()) {
            host.dispenserWithFrame(0, 64, 0, host.activationItem());
            Inventory sorter = TestServer.inventory(host.world.getBlockAt(0, 64, 0));
            sorter.addItem(new ItemStack(Material.DIRT, 5), new ItemStack(Material.STONE, 3));
            Block redstone = host.block(1, 64, 0, Material.REDSTONE_BLOCK);
            Inventory chest = TestServer.inventory(host.block(3, 64, 0, Material.CHEST));
            host.frameOnTop(host.world.getBlockAt(3, 64, 0), new ItemStack(Material.CARROT_ON_A_STICK));
            host.tick(60);
            assertEquals(8, count(sorter, null));

            redstone.setType(Material.AIR);
            host.tick(5);
            assertTrue(sorter.isEmpty(), sorter::toString);
            assertEquals(8, count(chest, null));
        }
    }

    /** hasRoom: a move is cancelled only when no empty slot and no similar stacks' free space can take it. */
    @Test
    void moveIntoDestinationWithoutRoomIsCancelled(@TempDir Path folder) throws Exception {
        try (TestServer host = TestServer.load(folder).enable()) {
            Inventory source = TestServer.inventory(host.block(0, 65, 0, Material.HOPPER));
            Inventory chest = TestServer.inventory(host.block(0, 64, 0, Material.CHEST));
            for (int slot = 0; slot < chest.getSize(); slot++) {
                chest.setItem(slot, new ItemStack(Material.DIRT, 64));
            }
            assertTrue(cancelled(host, source, chest, new ItemStack(Material.STONE)), "full of other items");
            assertTrue(cancelled(host, source, chest, new ItemStack(Material.DIRT)), "full stacks of the same item");

            chest.setItem(3, new ItemStack(Material.STONE, 60));
            chest.setItem(9, new ItemStack(Material.STONE, 58));
            // Slot 3 has 64 - 60 = 4 free and slot 9 has 64 - 58 = 6, 10 in all: 10 stone fit, 11
            // do not.
            assertFalse(cancelled(host, source, chest, new ItemStack(Material.STONE, 10)), "4 + 6 free");
            assertTrue(cancelled(host, source, chest, new ItemStack(Material.STONE, 11)), "only 10 free");

            // Emptying slot 20 makes room for any item, here 11 of a type found nowhere in the
            // chest.
            chest.clear(20);
            assertFalse(cancelled(host, source, chest, new ItemStack(Material.OAK_LOG, 11)), "an empty slot");
        }
    }

    private static boolean cancelled(TestServer host, Inventory source, Inventory destination, ItemStack item) {
        // The event is only fired, nothing is moved, so every case sees the inventory as set and
        // reads just the cancel flag.
        InventoryMoveItemEvent event = new InventoryMoveItemEvent(source, item, destination, true);
        host.server.callEvent(event);
        return event.isCancelled();
    }

    private static BlockDispenseEvent dispense(TestServer host, Block block) {
        BlockDispenseEvent event = new BlockDispenseEvent(block, new ItemStack(Material.DIRT), new Vector(0, 0, 0));
        host.server.callEvent(event);
        return event;
    }

    /** The number of items of the type in the inventory; all items for a null type. */
    private static int count(Inventory inventory, Material type) {
        int total = 0;
        for (ItemStack stack : inventory) {
            // && binds before ||, so a null slot, or a stack of another type when a type is given,
            // adds 0; with type null, stacks of 5 and 3 give 8.
            total += stack == null || type != null && stack.getType() != type ? 0 : stack.getAmount();
        }
        return total;
    }
}
