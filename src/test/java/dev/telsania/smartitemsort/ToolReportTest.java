package dev.telsania.smartitemsort;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

class ToolReportTest {
    /** The tool in the main hand reports the off-hand item's targets at a sorter and at a pad. */
    @Test
    void toolReportsTargetsAtSorterAndPad(@TempDir Path folder) throws Exception {
        try (TestServer host = TestServer.load(folder).enable()) {
            host.dispenserWithFrame(0, 64, 0, host.activationItem());
            Block sorter = host.world.getBlockAt(0, 64, 0);
            host.frameOnTop(host.block(2, 64, 0, Material.CHEST), new ItemStack(Material.DIRT));
            host.frameOnTop(host.block(0, 64, 2, Material.HOPPER), new ItemStack(Material.DIRT));
            host.frameOnTop(host.block(0, 64, -3, Material.LAVA_CAULDRON), new ItemStack(Material.COBBLESTONE));
            host.block(4, 63, 4, Material.GOLD_BLOCK);
            Block pad = host.block(4, 64, 4, Material.LAPIS_BLOCK);
            host.tick(40);
            StandInPlayer alex = host.server.addPlayer(host.world, "Alex");
            alex.getInventory().setItemInMainHand(new ItemStack(Material.STICK));

            alex.getInventory().setItemInOffHand(new ItemStack(Material.DIRT, 3));
            assertTrue(alex.rightClick(sorter, EquipmentSlot.HAND).isCancelled());
            assertEquals(List.of("Primary targets in range for DIRT:", "   at 2 65 0", "   at 0 65 2",
                "No overflow targets in range for DIRT.",
                "Excess items will remain until space available."), report(alex));

            alex.getInventory().setItemInOffHand(new ItemStack(Material.COBBLESTONE, 5));
            assertTrue(alex.rightClick(pad, EquipmentSlot.HAND).isCancelled());
            assertEquals(List.of("No primary targets in range for COBBLESTONE.",
                "Overflow targets in range for COBBLESTONE:", "   at 0 65 -3",
                "Excess items will be destroyed by lava."), report(alex));

            // The off-hand event of the same click is cancelled without a second report.
            assertTrue(alex.rightClick(pad, EquipmentSlot.OFF_HAND).isCancelled());
            // No report and no cancel: on a block that is neither sorter nor pad, without the tool, with an empty off hand.
            assertFalse(alex.rightClick(host.world.getBlockAt(2, 64, 0), EquipmentSlot.HAND).isCancelled());
            alex.getInventory().setItemInMainHand(new ItemStack(Material.DIRT));
            assertFalse(alex.rightClick(sorter, EquipmentSlot.HAND).isCancelled());
            alex.getInventory().setItemInMainHand(new ItemStack(Material.STICK));
            alex.getInventory().setItemInOffHand(null);
            assertFalse(alex.rightClick(pad, EquipmentSlot.HAND).isCancelled());
            assertEquals(List.of(), alex.messages);
            assertTrue(host.log.stream().noneMatch(line -> line.startsWith("Could not pass event")), host.log::toString);
        }
    }

    /** The player's messages with the item description cut to its material name; clears them. */
    private static List<String> report(StandInPlayer player) {
        List<String> lines = player.messages.stream()
            .map(line -> line.replaceAll(" for .*?([A-Z_]+)\\S*([:.])$", " for $1$2")).toList();
        player.messages.clear();
        return lines;
    }
}
