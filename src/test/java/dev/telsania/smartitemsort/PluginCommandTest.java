/*
 * Drives the /smartitemsort command through the host's console and added players. It covers the
 * output of reload, show, tag and tags, the permission checks, the usage lines and tab completion,
 * and checks that a reload does not change the dispense rate. Commands go in with dispatchCommand,
 * and each sender's replies are read back from its messages list in arrival order. The slices the
 * assertions take therefore depend on the order in which the commands are sent.
 */
package dev.telsania.smartitemsort;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Dispenser;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInConsole;
import standin.StandInPlayer;

class PluginCommandTest {
    /**
     * The console's usage line, compared verbatim. It lists all five subcommands because the
     * console is refused none of them.
     */
    private static final String USAGE = "/smartitemsort [item|reload|show|tag|tags]";

    /** The subcommands a usage line offers, after checking what comes before them. */
    private static Set<String> options(String usage, String command) {
        // The prefix is checked first, so a reply for the wrong command level fails here and not
        // in the set comparison.
        assertTrue(usage.startsWith("Usage: /" + command + " ["), usage);
        // Takes the text between the first '[' and the last character, then splits it on '|'. For
        // example, "Usage: /smartitemsort [item|show]" gives "item|show" and then {item, show}.
        // Set.of throws if an option appears twice.
        return Set.of(usage.substring(usage.indexOf('[') + 1, usage.length() - 1).split("\\|"));
    }

    /** Reload re-reads config.yml and finds the sorters again; show, tag and tags list what they should. */
    @Test
    void reloadShowTagAndTags(@TempDir Path folder) throws Exception {
        try (TestServer host = TestServer.load(folder).enable()) {
            host.dispenserWithFrame(0, 64, 0, host.activationItem());
            // Two sorters are set up so that show has two locations to list.
            host.dispenserWithFrame(0, 64, 4, host.activationItem());
            host.tick(40);
            // The config is rewritten after enable; only the reload below can pick it up. The
            // quotes keep the YAML value a plain string, and the assertion reads it back as the
            // dispenser's custom name.
            host.config(Map.of("customName", "'Sorter'"));
            StandInConsole console = host.server.getConsoleSender();
            host.server.dispatchCommand(console, "smartitemsort reload");
            // The ticks after the reload let the sorters be found again and named with the new
            // config.
            host.tick(40);
            assertEquals("Sorter", ((Dispenser) host.world.getBlockAt(0, 64, 4).getState()).getCustomName());
            // Reply layout: show adds a version line, a header and one line per sorter (messages 1
            // to 4). "tag #logs" lists the tag's members. "tag", "tag bad:name:x" and "tag #" each
            // get the usage line, and "tags" lists the tag names.
            for (String command : List.of("show", "tag #logs", "tag", "tag bad:name:x", "tag #", "tags")) {
                host.server.dispatchCommand(console, "smartitemsort " + command);
            }
            assertEquals(List.of("SmartItemSort reload complete.", "SmartItemSort version 2.0.0", "Active smartItemSorters:"),
                console.messages.subList(0, 3));
            // The two sorter locations may come in either order, hence the set comparison.
            assertEquals(Set.of("world(0,64,0)", "world(0,64,4)"), Set.copyOf(console.messages.subList(3, 5)));
            assertEquals(List.of("birch_log,oak_log", USAGE, USAGE, USAGE, "cauldrons,logs,planks,shulker_boxes"),
                console.messages.subList(5, console.messages.size()));

            // Alex holds only the show permission, so reload is refused with a single message and
            // nothing else.
            StandInPlayer alex = host.server.addPlayer(host.world, "Alex", "smartitemsort.command.show");
            host.server.dispatchCommand(alex, "smartitemsort reload");
            assertEquals(List.of("You do not have permission to use this command."), alex.messages);
        }
    }

    /** Usage lines and tab completion offer only the subcommands the sender may use, at each level. */
    @Test
    void usageAndCompletionFollowPermissions(@TempDir Path folder) throws Exception {
        try (TestServer host = TestServer.load(folder).enable()) {
            // Bo may show and give items, but has neither the tag nor the reload permission.
            StandInPlayer bo = host.server.addPlayer(host.world, "Bo", "smartitemsort.command.show", "smartitemsort.command.item-give");
            // Three cases follow: no argument, an unknown subcommand, and an unknown word after
            // item. Each one answers with a usage line cut down to Bo's permissions.
            host.server.dispatchCommand(bo, "smartitemsort");
            host.server.dispatchCommand(bo, "smartitemsort frob");
            host.server.dispatchCommand(bo, "smartitemsort item frob");
            assertEquals(Set.of("item", "show"), options(bo.messages.get(0), "smartitemsort"));
            assertEquals(Set.of("item", "show"), options(bo.messages.get(1), "smartitemsort"));
            assertEquals(Set.of("give"), options(bo.messages.get(2), "smartitemsort item"));
            assertEquals(List.of("item", "show"), host.server.tabComplete(bo, "smartitemsort "));
            // "t" matches tag and tags, which Bo may not use, so nothing is offered; the console
            // below gets both.
            assertEquals(List.of(), host.server.tabComplete(bo, "smartitemsort t"));
            assertEquals(List.of("give"), host.server.tabComplete(bo, "smartitemsort item "));
            assertEquals(List.of("tag", "tags"), host.server.tabComplete(host.server.getConsoleSender(), "smartitemsort t"));
        }
    }

    /** After a reload the sorter still dispenses once every tickRate ticks, not more often. */
    @Test
    void reloadKeepsTheTickRate(@TempDir Path folder) throws Exception {
        // tickRate 5 means one dispense every five ticks, so a 20-tick window should hold four
        // dispenses.
        try (TestServer host = TestServer.load(folder).config(Map.of("tickRate", "5")).enable()) {
            Block chest = host.block(3, 64, 3, Material.CHEST);
            host.frameOnTop(chest, new ItemStack(Material.CARROT_ON_A_STICK));
            host.dispenserWithFrame(0, 64, 0, host.activationItem());
            Inventory sorter = TestServer.inventory(host.world.getBlockAt(0, 64, 0));
            // A dispenser has nine slots, each given one item, alternating stone and dirt. Two
            // 20-tick windows need at most eight items, so the sorter never runs dry while it is
            // being measured.
            for (int slot = 0; slot < sorter.getSize(); slot++) {
                sorter.setItem(slot, new ItemStack(slot % 2 == 0 ? Material.STONE : Material.DIRT));
            }
            host.server.dispatchCommand(host.server.getConsoleSender(), "smartitemsort reload");
            // The first 20 ticks absorb any start-up after the reload; only the second window is
            // measured.
            host.tick(20);
            int before = count(TestServer.inventory(chest));
            host.tick(20);
            // Four single items in 20 ticks equals 20 / 5. Dispensing twice per period after the
            // reload would show 8 here.
            assertEquals(4, count(TestServer.inventory(chest)) - before);
        }
    }

    private static int count(Inventory inventory) {
        int count = 0;
        for (ItemStack stack : inventory) {
            // Iterating an Inventory yields null for empty slots, which count as zero.
            count += stack == null ? 0 : stack.getAmount();
        }
        return count;
    }
}
