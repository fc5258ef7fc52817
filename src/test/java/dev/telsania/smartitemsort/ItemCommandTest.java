/*
 * Drives the /smartitemsort item subcommands and the crafting hook through a test server and
 * checks what a player sees. give adds the activation item to the inventory, mark turns the held
 * item into one, show sends it as YAML with a click that copies the same text, and tags lists
 * names. The last test checks that the subcommands refuse a full inventory, the console, a sender
 * without permission and an empty hand.
 */
package dev.telsania.smartitemsort;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;

import net.md_5.bungee.api.chat.ClickEvent;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

class ItemCommandTest {
    /**
     * One permission per item subcommand; Alex gets all four, Bea none.
     */
    private static final String[] ITEM_PERMISSIONS = {"smartitemsort.command.item-give",
        "smartitemsort.command.item-mark", "smartitemsort.command.item-show", "smartitemsort.command.item-tags"};

    /** A listed recipe crafts the configured activation item; an unlisted one keeps its result. */
    @Test
    void compassRecipeCraftsActivationItem(@TempDir Path folder) throws Exception {
        try (TestServer host = TestServer.load(folder).enable()) {
            StandInPlayer alex = host.server.addPlayer(host.world, "Alex");
            // minecraft:compass is a listed recipe key, so its result becomes the activation item;
            // minecraft:stick is not, so the four sticks come out unchanged.
            ItemStack compass = host.server.prepareCraft(alex,
                new ShapedRecipe(NamespacedKey.fromString("minecraft:compass"), new ItemStack(Material.COMPASS)));
            assertTrue(host.plugin.isActivationItem(compass), String.valueOf(compass));
            ItemStack sticks = host.server.prepareCraft(alex,
                new ShapedRecipe(NamespacedKey.fromString("minecraft:stick"), new ItemStack(Material.STICK, 4)));
            assertEquals(new ItemStack(Material.STICK, 4), sticks);
        }
    }

    /** Give, mark, show (pasted into config.yml and reloaded it is the activation item) and tags. */
    @Test
    void itemCommandsGiveMarkShowAndListTags(@TempDir Path folder) throws Exception {
        try (TestServer host = TestServer.load(folder).enable()) {
            StandInPlayer alex = host.server.addPlayer(host.world, "Alex", ITEM_PERMISSIONS);
            // Mark with an empty hand sends just one message and changes nothing.
            host.server.dispatchCommand(alex, "smartitemsort item mark");
            assertEquals(List.of("No item in hand."), alex.messages);

            host.server.dispatchCommand(alex, "smartitemsort item give");
            // The given item is expected in slot 0 of the empty inventory.
            assertTrue(host.plugin.isActivationItem(alex.getInventory().getItem(0)), alex.getInventory()::toString);

            // Working in slot 1 leaves the given item in slot 0 untouched for the check after the
            // reload.
            alex.getInventory().setHeldItemSlot(1);
            alex.getInventory().setItemInMainHand(new ItemStack(Material.COMPASS)); // the shipped config's item
            host.server.dispatchCommand(alex, "smartitemsort item mark");
            assertTrue(host.plugin.isActivationItem(alex.getInventory().getItemInMainHand()));
            alex.getInventory().setItemInMainHand(new ItemStack(Material.OAK_LOG, 3));
            // Marking oak logs adds a lore line and a byte 1 under the plugin's "valid" key to the
            // stack.
            host.server.dispatchCommand(alex, "smartitemsort item mark");
            ItemStack log = alex.getInventory().getItemInMainHand();
            ItemMeta meta = log.getItemMeta();
            assertEquals(List.of("smart item sorter activator"), meta.getLore());
            assertEquals((byte) 1, meta.getPersistentDataContainer()
                .get(new NamespacedKey(host.plugin, "valid"), PersistentDataType.BYTE));

            alex.messages.clear();
            // The first message of show is the YAML block, with the valid flag written as 1b, and
            // its click copies that exact text.
            host.server.dispatchCommand(alex, "smartitemsort item show");
            String yaml = alex.messages.get(0);
            assertTrue(yaml.startsWith("activationItem:"), yaml);
            assertTrue(yaml.contains("smartitemsort:valid: 1b"), yaml);
            ClickEvent click = alex.components.get(0).getClickEvent();
            assertEquals(ClickEvent.Action.COPY_TO_CLIPBOARD, click.getAction());
            assertEquals(yaml, click.getValue());

            Path config = host.plugin.getDataFolder().toPath().resolve("config.yml");
            // In multiline and dotall mode the lazy match runs from the line starting
            // activationItem: up to, but not including, the next line starting with a non-space,
            // so the whole old top-level entry is swapped for the YAML; quoteReplacement keeps any
            // dollar sign or backslash in it literal.
            Files.writeString(config, Files.readString(config)
                .replaceFirst("(?ms)^activationItem:.*?(?=^\\S)", Matcher.quoteReplacement(yaml)));
            // After the reload the marked logs count as the activation item, and the item given
            // under the old config no longer does.
            host.server.dispatchCommand(host.server.getConsoleSender(), "smartitemsort reload");
            assertTrue(host.plugin.isActivationItem(log));
            assertFalse(host.plugin.isActivationItem(alex.getInventory().getItem(0)));

            alex.messages.clear();
            // Two name lists come back, split by an empty message; only the second ends with
            // minecraft:cauldrons.
            host.server.dispatchCommand(alex, "smartitemsort item tags");
            assertEquals(List.of("minecraft:logs", "minecraft:planks", "minecraft:shulker_boxes", "", "minecraft:logs",
                "minecraft:planks", "minecraft:shulker_boxes", "minecraft:cauldrons"), alex.messages);
        }
    }

    /** The item commands refuse a full inventory, the console, a missing permission and an empty hand. */
    @Test
    void itemCommandsRefuseWhatTheyCannotServe(@TempDir Path folder) throws Exception {
        try (TestServer host = TestServer.load(folder).enable()) {
            StandInPlayer alex = host.server.addPlayer(host.world, "Alex", ITEM_PERMISSIONS);
            // Show with an empty hand adds the first expected message.
            host.server.dispatchCommand(alex, "smartitemsort item show");
            // Slots 0 to 35 each get a full stack of 64, so give finds no room.
            for (int slot = 0; slot < 36; slot++) {
                alex.getInventory().setItem(slot, new ItemStack(slot % 2 == 0 ? Material.DIRT : Material.STONE, 64));
            }
            host.server.dispatchCommand(alex, "smartitemsort item give");
            assertEquals(List.of("No item in hand.", "Could not give item to Alex."), alex.messages);

            StandInPlayer bea = host.server.addPlayer(host.world, "Bea");
            // Each subcommand is tried by Bea, who has no permissions, and by the console.
            for (String command : List.of("give", "mark", "show", "tags")) {
                host.server.dispatchCommand(bea, "smartitemsort item " + command);
                host.server.dispatchCommand(host.server.getConsoleSender(), "smartitemsort item " + command);
            }
            assertEquals(4, bea.messages.stream().filter("You do not have permission to use this command."::equals).count());
            // Only the first three console messages are checked: the refusals for give, mark and
            // show.
            assertEquals(List.of("SmartItemSort:give command only supported for players.",
                "SmartItemSort:mark command only supported for players.",
                "SmartItemSort:show command only supported for players."),
                host.server.getConsoleSender().messages.subList(0, 3));
            // Bea got the four permission refusals and nothing else.
            assertEquals(4, bea.messages.size());
        }
    }
}
