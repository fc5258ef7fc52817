/*
 * Checks two switches in the plug-in's config on a TestServer host built in a temporary folder.
 * The logLevel setting decides which plug-in lines reach host.log, and the bStats setting decides
 * whether a metrics thread and its config file appear. Each test writes a config map, enables the
 * host inside try-with-resources so it is closed afterwards, and then inspects the log, the file
 * system or the JVM's live threads.
 */
package dev.telsania.smartitemsort;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class LoggingTest {
    /** Debug lines show from FINE down, trace lines only at FINEST. */
    @ParameterizedTest
    @CsvSource({"INFO, false, false", "FINE, true, false", "FINEST, true, true"})
    void logLevelGatesDebugAndTrace(String level, boolean debug, boolean trace, @TempDir Path folder) throws Exception {
        // tickRate 1 lets the sorter work on each tick, so the 40 ticks below give it time to be
        // found and to empty both stacks at every level.
        try (TestServer host = TestServer.load(folder).config(Map.of("logLevel", level, "tickRate", "1")).enable()) {
            Block chest = host.block(3, 64, 3, Material.CHEST);
            // A carrot-on-a-stick frame serves as the catch-all target, so both the logs and the
            // diamonds have somewhere to go.
            host.frameOnTop(chest, new ItemStack(Material.CARROT_ON_A_STICK));
            host.frameOnTop(host.block(5, 64, 3, Material.STONE), null); // an empty frame does not stop trace lines
            host.dispenserWithFrame(0, 64, 0, host.activationItem());
            Inventory sorter = TestServer.inventory(host.world.getBlockAt(0, 64, 0));
            sorter.addItem(new ItemStack(Material.OAK_LOG, 4), new ItemStack(Material.DIAMOND, 2));
            host.tick(40);
            // The discovery line writes the coordinates with spaces, while the dispense line
            // checked next uses commas; both are matched by suffix only.
            assertEquals(debug, logged(host, "discovered smart item sorter at world(0 64 0)"), host.log::toString);
            assertEquals(trace, logged(host, "dispense: dispense from world(0,64,0)"), host.log::toString);
            // Sorting must finish at all three levels, so the log level changes only what is
            // printed.
            assertTrue(sorter.isEmpty(), sorter::toString);
        }
    }

    private static boolean logged(TestServer host, String text) {
        // A line counts only if it carries the plug-in's prefix and ends with the text, so lines
        // from other loggers or mentions in the middle of a line do not match.
        return host.log.stream().anyMatch(line -> line.startsWith("[SmartItemSort] ") && line.endsWith(text));
    }

    private static long metricsThreads() {
        // Counts threads with this exact name across the whole JVM, which is why the test compares
        // against a baseline and not against zero.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("bStats-Metrics")).count();
    }

    /** bStats Metrics starts only when the switch is on. */
    @Test
    void bStatsStartsOnlyWhenSwitchedOn(@TempDir Path off, @TempDir Path on) throws Exception {
        // The baseline is taken before either host starts, so metrics threads already running in
        // the JVM are not counted.
        long threads = metricsThreads();
        try (TestServer host = TestServer.load(off).enable()) {
            assertFalse(Files.exists(off.resolve("plugins/bStats/config.yml")));
            assertEquals(threads, metricsThreads());
        }
        try (TestServer host = TestServer.load(on).config(Map.of("bStats", "true")).enable()) {
            assertTrue(Files.exists(on.resolve("plugins/bStats/config.yml")));
            // Exactly one more thread than the baseline: enabling bStats starts a single metrics
            // thread.
            assertEquals(threads + 1, metricsThreads());
        }
    }
}
