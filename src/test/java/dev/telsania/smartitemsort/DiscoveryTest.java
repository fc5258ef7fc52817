/*
 * Runs a test server tick by tick to check when the plugin turns a framed dispenser into a sorter
 * and when it stops one. A sorter shows from outside as the dispenser's custom name "Smart Item
 * Sorter" and a hidden frame. Each test loads the plugin into a temporary folder, places blocks
 * and frames, ticks, then checks names, frame visibility, inventory amounts or the log.
 */
package dev.telsania.smartitemsort;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Dispenser;
import org.bukkit.entity.ItemFrame;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

class DiscoveryTest {
    /**
     * Reads the dispenser's custom name from its block state; null means no name was set, so no
     * sorter was made there.
     */
    private static String name(TestServer host, int x, int y, int z) {
        return ((Dispenser) host.world.getBlockAt(x, y, z).getState()).getCustomName();
    }

    /**
     * Adds up the stack sizes of one material over every slot, counting empty slots as 0; stacks
     * of 3 and 2 oak logs give 5.
     */
    private static int amount(Inventory inventory, Material type) {
        int amount = 0;
        for (ItemStack stack : inventory) {
            amount += stack != null && stack.getType() == type ? stack.getAmount() : 0;
        }
        return amount;
    }

    /** Sorters are found at enable, when a player frames the activation item, and when a chunk's entities load. */
    @Test
    void findsSortersAtEnableByPlayerAndOnEntitiesLoad(@TempDir Path folder) throws Exception {
        try (TestServer host = TestServer.load(folder).enable()) {
            // Three frames exist at enable: the activation item should make a sorter, a compass
            // should not, and the empty frame is filled by a player later.
            ItemFrame found = host.dispenserWithFrame(0, 64, 0, host.activationItem());
            ItemFrame plain = host.dispenserWithFrame(2, 64, 0, new ItemStack(Material.COMPASS));
            ItemFrame clicked = host.dispenserWithFrame(4, 64, 0, null);
            host.dispenserWithFrame(50, 64, 5, host.activationItem()); // frame in chunk (3,0), not loaded yet
            host.tick(40);
            assertEquals("Smart Item Sorter", name(host, 0, 64, 0));
            assertFalse(found.isVisible());
            assertNull(name(host, 2, 64, 0));
            assertTrue(plain.isVisible());
            assertNull(name(host, 50, 64, 5));

            StandInPlayer alex = host.server.addPlayer(host.world, "Alex");
            alex.getInventory().setItemInMainHand(host.activationItem());
            // The click and the chunk load both happen before the same ten ticks, so both ways of
            // discovery are checked together.
            alex.interact(clicked);
            host.world.loadChunk(3, 0);
            host.tick(10);
            assertTrue(host.log.stream().anyMatch(l -> l.endsWith("Alex created smart item sorter at world(4,64,0)")), host.log::toString);
            assertEquals("Smart Item Sorter", name(host, 4, 64, 0));
            assertFalse(clicked.isVisible());
            assertEquals("Smart Item Sorter", name(host, 50, 64, 5));
        }
    }

    /** On 1.16.5 a new chunk is skipped; an existing one is searched chunkLoadSearchDelay ticks after it loads. */
    @Test
    void oldServerSearchesExistingChunkAfterDelay(@TempDir Path folder) throws Exception {
        // With chunkLoadSearchDelay 10, the first load of a chunk never loaded before finds
        // nothing in 20 ticks; after unloading and loading it again the sorter is still unnamed at
        // 8 ticks and named by 14, past the 10-tick delay.
        try (TestServer host = TestServer.load(folder, "1.16.5-R0.1-SNAPSHOT").config(Map.of("chunkLoadSearchDelay", "10")).enable()) {
            host.dispenserWithFrame(50, 64, 5, host.activationItem());
            host.tick(40);
            host.world.loadChunk(3, 0);
            host.tick(20);
            assertNull(name(host, 50, 64, 5));
            host.world.unloadChunk(3, 0);
            host.world.loadChunk(3, 0);
            host.tick(8);
            assertNull(name(host, 50, 64, 5));
            host.tick(6);
            assertEquals("Smart Item Sorter", name(host, 50, 64, 5));
        }
    }

    /** A broken frame clears the name and stops its sorter; an emptied frame stops it and shows the frame. */
    @Test
    void breakingOrEmptyingTheFrameStopsTheSorter(@TempDir Path folder) throws Exception {
        try (TestServer host = TestServer.load(folder).config(Map.of("tickRate", "1")).enable()) {
            Block chest = host.block(3, 64, 3, Material.CHEST);
            // A chest under a carrot on a stick is a catch-all target with the default config, so
            // sorters that still run send everything there.
            host.frameOnTop(chest, new ItemStack(Material.CARROT_ON_A_STICK));
            ItemFrame broken = host.dispenserWithFrame(0, 64, 0, host.activationItem());
            // Two diamonds sit in the first sorter before its frame breaks, and the checks below
            // expect them gone.
            TestServer.inventory(host.world.getBlockAt(0, 64, 0)).addItem(new ItemStack(Material.DIAMOND, 2));
            ItemFrame emptied = host.dispenserWithFrame(0, 64, 6, host.activationItem());
            host.dispenserWithFrame(6, 64, 0, host.activationItem());
            // A plain dispenser named Loot with a stick in its frame; breaking that frame must
            // leave its own name alone.
            ItemFrame onPlain = host.dispenserWithFrame(6, 64, 6, new ItemStack(Material.STICK));
            Dispenser plain = (Dispenser) host.world.getBlockAt(6, 64, 6).getState();
            plain.setCustomName("Loot");
            plain.update();
            host.tick(40);

            // Calling the event only informs listeners, so the frame entity is removed by hand
            // right after it.
            host.server.callEvent(new HangingBreakEvent(broken, HangingBreakEvent.RemoveCause.ENTITY));
            broken.remove();
            host.server.callEvent(new HangingBreakEvent(onPlain, HangingBreakEvent.RemoveCause.ENTITY));
            emptied.setItem(null);
            host.tick(5);
            Inventory first = TestServer.inventory(host.world.getBlockAt(0, 64, 0));
            Inventory second = TestServer.inventory(host.world.getBlockAt(0, 64, 6));
            Inventory running = TestServer.inventory(host.world.getBlockAt(6, 64, 0));
            // Each of the three dispensers gets 5 oak logs and 3 stone after the break.
            for (Inventory inventory : new Inventory[] {first, second, running}) {
                inventory.addItem(new ItemStack(Material.OAK_LOG, 5), new ItemStack(Material.STONE, 3));
            }
            host.tick(40);

            assertNull(name(host, 0, 64, 0));
            assertEquals("Loot", name(host, 6, 64, 6));
            assertTrue(emptied.isVisible());
            // The diamonds sent before the break don't come back with the reset.
            assertEquals(0, amount(first, Material.DIAMOND));
            // The two stopped sorters send nothing, so they still hold the 5 logs and 3 stone.
            for (Inventory stopped : new Inventory[] {first, second}) {
                assertEquals(5, amount(stopped, Material.OAK_LOG));
                assertEquals(3, amount(stopped, Material.STONE));
            }
            assertTrue(running.isEmpty());
            // Only the running sorter fed the chest, so the chest holds exactly that sorter's 5
            // logs.
            assertEquals(5, amount(TestServer.inventory(chest), Material.OAK_LOG));
        }
    }
}
