/*
 * Exercises the sorting itself on a TestServer. Stacks put into a dispenser sorter at (x, 64, 0)
 * go to blocks at (x, 64, 3) whose top frame shows a matching item, and each test checks where
 * every stack ends up. Helpers build the layout (sorter, target, room), read inventories back
 * (stacks, count) and make the test items (item, named, box, bundle). start() pins a server
 * version and tickRate 1. Two versions are compared: 1.18.1, where lava and bundles are handled,
 * and 1.16.5, where neither is.
 */
package dev.telsania.smartitemsort;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.Rotation;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInWorld;

class SortingTest {
    /**
     * Server version strings passed to TestServer.load; StartTest shows that the version decides
     * which adapter the plug-in loads.
     */
    private static final String V1_18_1 = "1.18.1-R0.1-SNAPSHOT";
    private static final String V1_16_5 = "1.16.5-R0.1-SNAPSHOT";

    /** Stacks go into the containers under matching frames; a composter passes them to the hopper below. */
    @Test
    void sortsIntoContainers(@TempDir Path dir) throws IOException {
        try (TestServer host = start(dir, V1_18_1)) {
            Inventory sorter = sorter(host, 0, item(OAK_LOG, 10), item(DIAMOND, 5), item(COBBLESTONE, 3));
            Inventory chest = target(host, 2, CHEST, item(OAK_LOG, 1));
            // The hopper sits one block below the composter at (4, 64, 3); the diamonds are
            // expected to come out there and not in the composter.
            Inventory hopper = TestServer.inventory(host.block(4, 63, 3, HOPPER));
            target(host, 4, COMPOSTER, item(DIAMOND, 1));
            // A frame on the side of a block marks no target.
            Block side = host.block(6, 64, 3, CHEST);
            // The frame hangs on the east face of the chest, not on its top, so the cobblestone it
            // shows must not attract anything.
            host.world.spawnItemFrame(side.getRelative(BlockFace.EAST), BlockFace.EAST, item(COBBLESTONE, 1));
            host.tick(60);
            assertEquals(List.of(item(OAK_LOG, 10)), stacks(chest));
            assertEquals(List.of(item(DIAMOND, 5)), stacks(hopper));
            assertTrue(TestServer.inventory(side).isEmpty());
            // This layout has no catch-all frame, so the cobblestone, with no valid target, stays
            // in the sorter.
            assertEquals(List.of(item(COBBLESTONE, 3)), stacks(sorter));
        }
    }

    /** Containers first, the rest dropped at a frame on a plain block; lava burns only what nothing took. */
    @Test
    void dropsOverflowAndBurnsLeftoversInLava(@TempDir Path dir) throws IOException {
        try (TestServer host = start(dir, V1_18_1)) {
            Inventory sorter = sorter(host, 0, item(DIAMOND, 10), item(OAK_LOG, 5));
            // The hopper has room for exactly 4 diamonds. Of 10, it takes 4, the stone's frame
            // receives the other 6 as a drop, and the diamond lava cauldron gets none.
            Inventory hopper = room(target(host, 2, HOPPER, item(DIAMOND, 1)), DIAMOND, 4);
            target(host, 4, STONE, item(DIAMOND, 1));
            target(host, 6, LAVA_CAULDRON, item(DIAMOND, 1));
            // The logs have only lava as a target, so all 5 are burnt: no log entity appears and
            // the sorter still ends up empty.
            target(host, 8, LAVA_CAULDRON, item(OAK_LOG, 1));
            host.tick(60);
            assertEquals(64, count(hopper, DIAMOND));
            List<Item> drops = List.copyOf(host.world.getEntitiesByClass(Item.class));
            assertEquals(1, drops.size(), drops::toString);
            assertEquals(item(DIAMOND, 6), drops.get(0).getItemStack());
            // The drop lands at (4, 65, 3), the block above the stone, where its frame hangs.
            assertEquals(host.world.getBlockAt(4, 65, 3), drops.get(0).getLocation().getBlock());
            assertTrue(sorter.isEmpty(), sorter::toString);
        }
    }

    /** On 1.16.5 no block is lava: a lava cauldron's frame is a plain drop target, and a part no target takes stays. */
    @Test
    void noLavaOn1165(@TempDir Path dir) throws IOException {
        try (TestServer host = start(dir, V1_16_5)) {
            // Trace: the 5 diamonds fall at the cauldron, which on this version counts as a plain
            // drop target. The hopper takes 4 of the 10 logs, and the other 6 stay because no
            // other frame shows oak logs.
            Inventory sorter = sorter(host, 0, item(DIAMOND, 5), item(OAK_LOG, 10));
            target(host, 2, LAVA_CAULDRON, item(DIAMOND, 1));
            Inventory hopper = room(target(host, 4, HOPPER, item(OAK_LOG, 1)), OAK_LOG, 4);
            host.tick(60);
            List<Item> drops = List.copyOf(host.world.getEntitiesByClass(Item.class));
            assertEquals(List.of(item(DIAMOND, 5)), drops.stream().map(Item::getItemStack).toList());
            assertEquals(64, count(hopper, OAK_LOG));
            assertEquals(List.of(item(OAK_LOG, 6)), stacks(sorter));
        }
    }

    /** A shulker box and a bundle are emptied stack by stack, then sent themselves. */
    @Test
    void unpacksBoxesAndBundles(@TempDir Path dir) throws IOException {
        try (TestServer host = start(dir, V1_18_1)) {
            // The box has a null middle slot and the bundle holds two stacks, so the unpacking
            // must skip gaps and handle both container kinds.
            Inventory sorter = sorter(host, 0, box(item(OAK_LOG, 4), null, item(DIAMOND, 2)),
                bundle(item(BIRCH_LOG, 3), item(DIRT, 2)));
            // Only a catch-all chest exists, so every unpacked stack and both emptied containers
            // land in it.
            Inventory chest = target(host, 2, CHEST, item(CARROT_ON_A_STICK, 1));
            host.tick(60);
            assertTrue(sorter.isEmpty(), sorter::toString);
            assertEquals(Set.of(item(OAK_LOG, 4), item(DIAMOND, 2), item(BIRCH_LOG, 3), item(DIRT, 2),
                item(SHULKER_BOX, 1), item(BUNDLE, 1)), Set.copyOf(stacks(chest)));
            // The set check ignores duplicates; the size of 6 also rules out a stack that was
            // split or sent twice.
            assertEquals(6, stacks(chest).size());
        }
    }

    /** What a target leaves of a stack from a box or bundle goes back into it, in its slot; 1.16.5 knows no bundles. */
    @Test
    void writesLeftoversBackIntoBoxAndBundle(@TempDir Path dir) throws IOException {
        for (String version : List.of(V1_18_1, V1_16_5)) {
            // Each version gets its own subfolder so the two hosts do not share files.
            try (TestServer host = start(dir.resolve(version), version)) {
                // The box keeps 10 diamonds in its second slot. The bundle holds 1 dirt, which no
                // target accepts, and 10 oak logs.
                Inventory sorter = sorter(host, 0, box(null, item(DIAMOND, 10)), bundle(item(DIRT, 1), item(OAK_LOG, 10)));
                Inventory diamonds = room(target(host, 2, HOPPER, item(DIAMOND, 1)), DIAMOND, 4);
                Inventory logs = room(target(host, 4, HOPPER, item(OAK_LOG, 1)), OAK_LOG, 4);
                host.tick(60);
                boolean bundles = version.equals(V1_18_1);
                // Of 10 diamonds the hopper takes 4, and the remaining 6 are written back into the
                // box's second slot, with the first slot still empty.
                assertEquals(box(null, item(DIAMOND, 6)), sorter.getItem(0), version);
                assertEquals(64, count(diamonds, DIAMOND));
                // On 1.18.1 the hopper takes 4 logs and the bundle keeps dirt 1 and oak 6. On
                // 1.16.5 the bundle is left untouched and the hopper stays at 60.
                assertEquals(bundles ? bundle(item(DIRT, 1), item(OAK_LOG, 6)) : bundle(item(DIRT, 1), item(OAK_LOG, 10)),
                    sorter.getItem(1), version);
                assertEquals(bundles ? 64 : 60, count(logs, OAK_LOG), version);
            }
        }
    }

    /** With showActivity the sorter's frame turns once for each stack it sends; without it, it stays still. */
    @Test
    void showActivityTurnsTheSorterFrame(@TempDir Path dir) throws IOException {
        for (String show : List.of("true", "false")) {
            try (TestServer host = TestServer.load(dir.resolve(show))
                    .config(Map.of("tickRate", "1", "showActivity", show)).enable()) {
                ItemFrame frame = host.dispenserWithFrame(0, 64, 0, host.activationItem());
                TestServer.inventory(host.world.getBlockAt(0, 64, 0)).addItem(item(OAK_LOG, 4), item(DIAMOND, 2));
                target(host, 2, CHEST, item(CARROT_ON_A_STICK, 1));
                host.tick(60);
                // Two stacks are sent, and two 45-degree steps from NONE reach CLOCKWISE. Without
                // showActivity the frame stays at NONE.
                assertEquals(show.equals("true") ? Rotation.CLOCKWISE : Rotation.NONE, frame.getRotation(), show);
            }
        }
    }

    /** Sorters at the same x, y, z in two worlds each fill their own world's targets. */
    @Test
    void sortersInTwoWorldsKeepTheirOwnTargets(@TempDir Path dir) throws IOException {
        TestServer host = TestServer.load(dir);
        StandInWorld other = host.server.createWorld("other");
        // Chunk (0, 0) holds the dispenser and the chest. Chunk (0, -1) holds the frame hung north
        // of the dispenser, at z = -1.
        other.loadChunk(0, 0);
        other.loadChunk(0, -1);
        // The host was loaded before this line so the second world could be created first; try
        // (host) still closes it.
        try (host) {
            host.config(Map.of("tickRate", "1")).enable();
            Inventory sorter = sorter(host, 0, item(OAK_LOG, 4));
            Inventory chest = target(host, 2, CHEST, item(CARROT_ON_A_STICK, 1));
            Block otherDispenser = other.getBlockAt(0, 64, 0);
            otherDispenser.setType(DISPENSER);
            // The second sorter is built by hand at the same x, y, z as the first one in the main
            // world.
            other.spawnItemFrame(otherDispenser.getRelative(BlockFace.NORTH), BlockFace.NORTH, host.activationItem());
            Block otherChest = other.getBlockAt(2, 64, 3);
            otherChest.setType(CHEST);
            other.spawnItemFrame(otherChest.getRelative(BlockFace.UP), BlockFace.UP, item(CARROT_ON_A_STICK, 1));
            TestServer.inventory(otherDispenser).addItem(item(DIAMOND, 2));
            host.tick(60);
            assertTrue(sorter.isEmpty());
            assertEquals(List.of(item(OAK_LOG, 4)), stacks(chest));
            // Each chest holds only its own world's item, so targets are not mixed across worlds
            // that share coordinates.
            assertEquals(List.of(item(DIAMOND, 2)), stacks(TestServer.inventory(otherChest)));
        }
    }

    /** A frame vetoed by another plug-in is no target; the stack goes to the next best one. */
    @Test
    void vetoedFrameIsNoTarget(@TempDir Path dir) throws IOException {
        try (TestServer host = start(dir, V1_18_1)) {
            Inventory sorter = sorter(host, 0, item(OAK_LOG, 10), item(DIAMOND, 5));
            Block vetoed = host.block(2, 64, 3, CHEST);
            ItemFrame vetoedFrame = host.frameOnTop(vetoed, item(OAK_LOG, 1));
            Inventory fallback = target(host, 4, CHEST, item(CARROT_ON_A_STICK, 1));
            host.server.registerEvents(new Listener() {
                @EventHandler
                public void onBind(BindDropTargetEvent event) {
                    // Only the chest's frame is vetoed, compared by identity; every other bind
                    // goes through.
                    event.setCancelled(event.getTarget() == vetoedFrame);
                }
            }, host.plugin);
            host.tick(60);
            assertTrue(sorter.isEmpty());
            assertTrue(TestServer.inventory(vetoed).isEmpty());
            // The oak logs, which would match the vetoed frame, go to the catch-all chest instead,
            // together with the diamonds.
            assertEquals(Set.of(item(OAK_LOG, 10), item(DIAMOND, 5)), Set.copyOf(stacks(fallback)));
        }
    }

    /**
     * Lowest weight wins: exact item (direct before bundled), then a "#tag" name tag, then an empty box of
     * the same material, then bundled contents of that kind, then the default target; equal weights share.
     */
    @Test
    void targetPriorityAndWeights(@TempDir Path dir) throws IOException {
        try (TestServer host = start(dir, V1_18_1)) {
            ItemStack namedBox = named(SHULKER_BOX, "Box");
            // The named oak log and the named box do not match an exact plain-item frame, which
            // forces them down the priority list.
            Inventory sorter = sorter(host, 0, item(OAK_LOG, 3), item(BIRCH_LOG, 3), named(OAK_LOG, "Old"),
                namedBox, item(DIAMOND, 3), item(DIRT, 8));
            Inventory exact = target(host, 2, HOPPER, item(OAK_LOG, 1));
            // A name tag reading "#logs" marks a tag target; the same tag is listed as
            // birch_log,oak_log in the command test.
            Inventory tag = target(host, 4, HOPPER, named(NAME_TAG, "#logs"));
            Inventory emptyBox = target(host, 6, HOPPER, item(SHULKER_BOX, 1));
            // The bundle's contents make this hopper a bundled target for oak, birch, diamonds and
            // plain boxes.
            Inventory bundled = target(host, 8, HOPPER,
                bundle(item(OAK_LOG, 1), item(BIRCH_LOG, 1), item(DIAMOND, 1), item(SHULKER_BOX, 1)));
            // Both catch-all hoppers have room for 4 dirt, so the 8 dirt are shared 4 and 4
            // between the two equal-weight targets.
            Inventory default1 = room(target(host, 10, HOPPER, item(CARROT_ON_A_STICK, 1)), DIRT, 4);
            Inventory default2 = room(target(host, 12, HOPPER, item(CARROT_ON_A_STICK, 1)), DIRT, 4);
            // A bare "#" is no valid tag name, so this hopper must stay empty.
            Inventory bareEscape = target(host, 14, HOPPER, named(NAME_TAG, "#"));
            // A second sorter, out of the first one's reach: a tag against an empty box.
            sorter(host, 30, namedBox);
            // The second sorter's named box faces a "#shulker_boxes" tag at x 28 and an empty-box
            // frame at x 30; the tag must win.
            Inventory boxTag = target(host, 28, HOPPER, named(NAME_TAG, "#shulker_boxes"));
            Inventory otherBox = target(host, 30, HOPPER, item(SHULKER_BOX, 1));
            host.tick(60);
            assertTrue(sorter.isEmpty(), sorter::toString);
            // Plain oak goes to the exact frame, even though the bundle also holds oak.
            assertEquals(List.of(item(OAK_LOG, 3)), stacks(exact));
            // The renamed oak log is no exact match for any frame, so the #logs tag takes it.
            assertEquals(List.of(named(OAK_LOG, "Old")), stacks(tag));
            // For the named box, the empty-box frame wins over the plain box inside the bundle.
            assertEquals(List.of(namedBox), stacks(emptyBox));
            // Birch and diamonds match the bundled contents, which rank above the #logs tag, so
            // none of them reach the tag hopper.
            assertEquals(Set.of(item(BIRCH_LOG, 3), item(DIAMOND, 3)), Set.copyOf(stacks(bundled)));
            assertEquals(64, count(default1, DIRT));
            assertEquals(64, count(default2, DIRT));
            assertTrue(bareEscape.isEmpty());
            assertEquals(List.of(namedBox), stacks(boxTag));
            assertTrue(otherBox.isEmpty());
        }
    }

    private static TestServer start(Path dir, String version) throws IOException {
        // tickRate 1 gives the sorter a turn each tick within the 60 ticks the tests run.
        return TestServer.load(dir, version).config(Map.of("tickRate", "1")).enable();
    }

    /** A sorter at (x, 64, 0) holding the stacks. */
    private static Inventory sorter(TestServer host, int x, ItemStack... stacks) {
        // The frame with the activation item is what makes this dispenser a sorter.
        host.dispenserWithFrame(x, 64, 0, host.activationItem());
        Inventory inventory = TestServer.inventory(host.world.getBlockAt(x, 64, 0));
        for (int slot = 0; slot < stacks.length; slot++) {
            // Stacks are set slot by slot, so a null leaves a gap and the slot order is fixed.
            inventory.setItem(slot, stacks[slot]);
        }
        return inventory;
    }

    /** A block at (x, 64, 3) under a frame holding the item; the block's inventory, if it has one. */
    private static Inventory target(TestServer host, int x, Material type, ItemStack framed) {
        Block block = host.block(x, 64, 3, type);
        host.frameOnTop(block, framed);
        // Only hoppers and chests return an inventory; for a composter, stone or lava cauldron the
        // result is null and callers ignore it.
        return type == HOPPER || type == CHEST ? TestServer.inventory(block) : null;
    }

    /** Fills the inventory with stone but for room for that many of the material. */
    private static Inventory room(Inventory inventory, Material type, int room) {
        // Every slot but the last gets a full stack of stone.
        for (int slot = 0; slot < inventory.getSize() - 1; slot++) {
            inventory.setItem(slot, item(STONE, 64));
        }
        // The last slot holds 64 - room of the material. For room 4 on a five-slot hopper that is
        // four stone stacks and 60 of the material, so exactly 4 more fit.
        inventory.setItem(inventory.getSize() - 1, item(type, 64 - room));
        return inventory;
    }

    private static List<ItemStack> stacks(Inventory inventory) {
        // getContents has nulls for empty slots; they are dropped and the slot order is kept.
        return Arrays.stream(inventory.getContents()).filter(Objects::nonNull).toList();
    }

    private static int count(Inventory inventory, Material type) {
        // Sums the amounts of one material across all stacks, however they are split over slots.
        return stacks(inventory).stream().filter(stack -> stack.getType() == type).mapToInt(ItemStack::getAmount).sum();
    }

    private static ItemStack item(Material type, int amount) {
        return new ItemStack(type, amount);
    }

    private static ItemStack named(Material type, String name) {
        ItemStack stack = new ItemStack(type);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(name);
        // The changed meta only takes effect once it is set back on the stack.
        stack.setItemMeta(meta);
        return stack;
    }

    private static ItemStack box(ItemStack... slots) {
        ItemStack box = new ItemStack(SHULKER_BOX);
        BlockStateMeta meta = (BlockStateMeta) box.getItemMeta();
        ShulkerBox state = (ShulkerBox) meta.getBlockState();
        for (int slot = 0; slot < slots.length; slot++) {
            state.getInventory().setItem(slot, slots[slot]);
        }
        // The changed state reaches the item only after it is set back on the meta and the meta on
        // the stack.
        meta.setBlockState(state);
        box.setItemMeta(meta);
        return box;
    }

    private static ItemStack bundle(ItemStack... items) {
        ItemStack bundle = new ItemStack(BUNDLE);
        BundleMeta meta = (BundleMeta) bundle.getItemMeta();
        // List.of rejects null elements, so unlike box this helper cannot leave gaps.
        meta.setItems(List.of(items));
        bundle.setItemMeta(meta);
        return bundle;
    }
}
