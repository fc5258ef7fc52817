/*
 * Checks when a sorter re-reads its target frames. After a frame's item changes, the sorter keeps
 * using the targets it found earlier until damage, a right-click or a break near that frame, or a
 * call to SmartItemSortPlugin.invalidateCache, refreshes them. Each step changes what a frame
 * shows, fires an event or not, and calls sort(), which refills the sorter and checks which chest
 * received the logs and which the diamonds.
 */
package dev.telsania.smartitemsort;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.telsania.smartitemsort.plugin.SmartItemSortPlugin;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemFrame;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TargetCacheTest {
    /**
     * A sorter keeps its targets until a target frame nearby is damaged, right-clicked or broken,
     * or invalidateCache is called; damage far away leaves them.
     */
    @Test
    void seesChangedFramesAfterInvalidation(@TempDir Path dir) throws IOException {
        try (TestServer host = TestServer.load(dir).config(Map.of("tickRate", "1")).enable()) {
            host.dispenserWithFrame(0, 64, 0, host.activationItem());
            Inventory sorter = TestServer.inventory(host.world.getBlockAt(0, 64, 0));
            Block a = host.block(2, 64, 3, CHEST);
            Block b = host.block(4, 64, 3, CHEST);
            ItemFrame frame = host.frameOnTop(a, new ItemStack(OAK_LOG));
            // The carrot frame on chest b is the catch-all, so whatever chest a does not match
            // ends up in b.
            host.frameOnTop(b, new ItemStack(CARROT_ON_A_STICK));
            // This frame on stone at x 30 shows oak too; it exists only so that damage far away
            // can be shown to leave the targets alone.
            ItemFrame farFrame = host.frameOnTop(host.block(30, 64, 3, STONE), new ItemStack(OAK_LOG));
            host.tick(40);
            sort(host, sorter, a, b);

            frame.setItem(new ItemStack(DIAMOND));
            // The frame now shows a diamond, yet logs still go to a: the old targets are kept.
            sort(host, sorter, a, b);
            host.server.callEvent(new EntityDamageEvent(farFrame, DamageCause.ENTITY_ATTACK, 1));
            sort(host, sorter, a, b);
            host.server.callEvent(new EntityDamageEvent(frame, DamageCause.ENTITY_ATTACK, 1));
            // Damage to the frame itself refreshes the targets, so diamonds now go to a and logs
            // to b.
            sort(host, sorter, b, a);

            frame.setItem(new ItemStack(OAK_LOG));
            // A right-click by a player on the frame refreshes the targets, just as the damage
            // did.
            host.server.addPlayer(host.world, "Alex").interact(frame);
            sort(host, sorter, a, b);

            frame.setItem(new ItemStack(DIAMOND));
            // A direct call, with no event, also refreshes the targets of the sorters in this
            // world.
            SmartItemSortPlugin.invalidateCache(host.world);
            sort(host, sorter, b, a);

            // A target chest broken with its frame is no target any more.
            a.setType(AIR);
            // The break event is fired before the frame entity is removed; afterwards both stacks
            // must land in b.
            host.server.callEvent(new HangingBreakEvent(frame, HangingBreakEvent.RemoveCause.PHYSICS));
            frame.remove();
            // logsTo and diamondsTo are the same chest here; the counts stay separate because they
            // are for different materials.
            sort(host, sorter, b, b);
        }
    }

    /** With glow frames as the only target frames, damaging one refreshes the targets. */
    @Test
    void damagedGlowTargetFrameRefreshesTheTargets(@TempDir Path dir) throws IOException {
        try (TestServer host = TestServer.load(dir)
                .config(Map.of("tickRate", "1", "targetItemFrames", "[GLOW_ITEM_FRAME]")).enable()) {
            host.dispenserWithFrame(0, 64, 0, host.activationItem());
            Inventory sorter = TestServer.inventory(host.world.getBlockAt(0, 64, 0));
            Block a = host.block(2, 64, 3, CHEST);
            Block b = host.block(4, 64, 3, CHEST);
            ItemFrame frame = host.world.spawnItemFrame(a.getRelative(BlockFace.UP), BlockFace.UP,
                new ItemStack(OAK_LOG), EntityType.GLOW_ITEM_FRAME);
            host.world.spawnItemFrame(b.getRelative(BlockFace.UP), BlockFace.UP,
                new ItemStack(CARROT_ON_A_STICK), EntityType.GLOW_ITEM_FRAME);
            host.tick(40);
            sort(host, sorter, a, b);

            frame.setItem(new ItemStack(DIAMOND));
            host.server.callEvent(new EntityDamageEvent(frame, DamageCause.ENTITY_ATTACK, 1));
            // The damage on a glow frame refreshes the targets just as it does for plain frames:
            // diamonds now go to a.
            sort(host, sorter, b, a);
        }
    }

    /** Lets queued operations run, sorts five logs and two diamonds, and checks which chest got which. */
    private static void sort(TestServer host, Inventory sorter, Block logsTo, Block diamondsTo) {
        // The counts are read after these ticks, so the baselines already include anything the
        // previous step delivered.
        host.tick(5);
        int logs = count(logsTo, OAK_LOG);
        int diamonds = count(diamondsTo, DIAMOND);
        // Slots 0 and 1 are overwritten; the previous call asserted the sorter empty, so these are
        // the only stacks present.
        sorter.setItem(0, new ItemStack(OAK_LOG, 5));
        sorter.setItem(1, new ItemStack(DIAMOND, 2));
        // Four ticks at tickRate 1 are expected to be enough to send both stacks.
        host.tick(4);
        assertTrue(sorter.isEmpty());
        assertEquals(logs + 5, count(logsTo, OAK_LOG));
        assertEquals(diamonds + 2, count(diamondsTo, DIAMOND));
    }

    private static int count(Block block, Material type) {
        // The block must hold an inventory; the counts only cover stacks of the given material.
        return Arrays.stream(TestServer.inventory(block).getContents())
            .filter(Objects::nonNull).filter(stack -> stack.getType() == type).mapToInt(ItemStack::getAmount).sum();
    }
}
