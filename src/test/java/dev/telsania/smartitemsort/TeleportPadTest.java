/*
 * Checks that an item dropped on a teleport pad, a column matching the configured blocks, is sent
 * to a target whose frame holds the same item. A chest target takes the stack into its inventory
 * and the item entity is removed, while for a stone target the entity itself is moved on top of
 * it. Items off a pad wait until they are moved onto one, and items that no target takes stay on
 * the pad.
 */
package dev.telsania.smartitemsort;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TeleportPadTest {
    /** An item on a pad is sent at once; one elsewhere is watched until it lies on a pad. */
    @Test
    void sendsItemsFromPads(@TempDir Path dir) throws IOException {
        try (TestServer host = TestServer.load(dir).enable()) {
            // Lapis at y 64 over gold at y 63 forms the default pad, and the returned block is the
            // lapis on top.
            Block pad = column(host, 0, LAPIS_BLOCK, GOLD_BLOCK);
            Block chest = host.block(4, 64, 3, CHEST);
            host.frameOnTop(chest, new ItemStack(OAK_LOG));
            // Stone has no inventory, so diamonds for this target arrive as an entity lying on top
            // of it, as asserted further down.
            host.frameOnTop(host.block(6, 64, 3, STONE), new ItemStack(DIAMOND));
            Item logs = drop(host, pad, new ItemStack(OAK_LOG, 5));
            assertEquals(new ItemStack(OAK_LOG, 5), TestServer.inventory(chest).getItem(0));
            assertFalse(logs.isValid());
            // Nothing takes dirt: it stays on the pad.
            Item dirt = drop(host, pad, new ItemStack(DIRT, 3));
            // Plain stone is no pad, so these diamonds stay where they are through the 10 ticks.
            Item diamonds = drop(host, host.block(10, 64, 0, STONE), new ItemStack(DIAMOND, 2));
            host.tick(10);
            assertEquals(host.world.getBlockAt(10, 65, 0), diamonds.getLocation().getBlock());
            // The item is moved onto the pad only after it was dropped, so only a later check made
            // while ticking can send it.
            diamonds.teleport(onTop(pad));
            host.tick(10);
            assertEquals(host.world.getBlockAt(6, 65, 3), diamonds.getLocation().getBlock());
            assertEquals(new ItemStack(DIAMOND, 2), diamonds.getItemStack());
            assertTrue(dirt.isValid());
            assertEquals(pad.getRelative(BlockFace.UP), dirt.getLocation().getBlock());
        }
    }

    /** A pad is the configured column matched whole, top to bottom ([LAPIS_BLOCK, GOLD_BLOCK] by default). */
    @Test
    void onlyWholeColumnsTopToBottomArePads(@TempDir Path dir) throws IOException {
        try (TestServer host = TestServer.load(dir).enable()) {
            Block chest = host.block(4, 64, 3, CHEST);
            host.frameOnTop(chest, new ItemStack(OAK_LOG));
            // The columns have only the top block right, only the bottom block right, or both in
            // reverse order; none of them may send its logs.
            List<Item> drops = List.of(
                drop(host, column(host, 0, LAPIS_BLOCK, STONE), new ItemStack(OAK_LOG)),
                drop(host, column(host, 2, STONE, GOLD_BLOCK), new ItemStack(OAK_LOG)),
                drop(host, column(host, -2, GOLD_BLOCK, LAPIS_BLOCK), new ItemStack(OAK_LOG)));
            host.tick(20);
            assertTrue(TestServer.inventory(chest).isEmpty());
            assertTrue(drops.stream().allMatch(Item::isValid));
        }
    }

    /** A column of blocks at x, from y 64 down; the top block. */
    private static Block column(TestServer host, int x, Material... topDown) {
        for (int i = 0; i < topDown.length; i++) {
            host.block(x, 64 - i, 0, topDown[i]);
        }
        return host.world.getBlockAt(x, 64, 0);
    }

    private static Location onTop(Block block) {
        // Centres on the block and lifts 1.1 above its base: block (0,64,0) gives (0.5,65.1,0.5),
        // whose getBlock is (0,65,0), the block the dirt check expects.
        return block.getLocation().add(0.5, 1.1, 0.5);
    }

    private static Item drop(TestServer host, Block on, ItemStack stack) {
        return host.world.dropItem(onTop(on), stack);
    }
}
