package dev.telsania.smartitemsort;

import dev.telsania.smartitemsort.plugin.SmartItemSortPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import standin.StandInServer;
import standin.StandInWorld;

/**
 * Starts the stand-in server with one world, as the launcher does, and loads the plug-in from
 * plugin.yml. Chunks -1..1 are loaded and the plug-in enabled by {@link #enable()}.
 */
final class TestServer implements AutoCloseable {
    final StandInServer server;
    final StandInWorld world;
    final SmartItemSortPlugin plugin;
    /** Everything logged by the plug-in and the server, as plain lines. */
    final List<String> log = new ArrayList<>();
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    private TestServer(Path folder, String bukkitVersion) throws IOException {
        System.setProperty("bukkit.version", bukkitVersion);
        try {
            server = new StandInServer(folder.resolve("plugins").toFile());
        } finally {
            System.clearProperty("bukkit.version");
        }
        Logger.getLogger("").addHandler(handler);
        world = server.createWorld("world");
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                world.loadChunk(x, z);
            }
        }
        plugin = (SmartItemSortPlugin) server.loadPlugin();
    }

    /** A 1.18.1 server with the plug-in loaded, not yet enabled. */
    static TestServer load(Path folder) throws IOException {
        return new TestServer(folder, StandInServer.DEFAULT_VERSION);
    }

    static TestServer load(Path folder, String bukkitVersion) throws IOException {
        return new TestServer(folder, bukkitVersion);
    }

    /**
     * Writes the shipped config.yml into the data folder with the given top-level keys replaced,
     * e.g. config(Map.of("tickRate", "1")). Call before enable, or before a reload.
     */
    TestServer config(Map<String, String> values) throws IOException {
        String text;
        try (InputStream in = TestServer.class.getClassLoader().getResourceAsStream("config.yml")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            text = text.replaceAll("(?m)^" + entry.getKey() + ":.*$", entry.getKey() + ": " + entry.getValue());
        }
        Path file = plugin.getDataFolder().toPath().resolve("config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
        return this;
    }

    TestServer enable() {
        server.enablePlugin(plugin);
        return this;
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    Block block(int x, int y, int z, Material type) {
        Block block = world.getBlockAt(x, y, z);
        block.setType(type);
        return block;
    }

    static Inventory inventory(Block block) {
        return ((Container) block.getState()).getInventory();
    }

    /** A frame lying on top of the block, as target frames do. */
    ItemFrame frameOnTop(Block block, ItemStack item) {
        return world.spawnItemFrame(block.getRelative(BlockFace.UP), BlockFace.UP, item);
    }

    /** A dispenser with a frame on its north face holding the given item. */
    ItemFrame dispenserWithFrame(int x, int y, int z, ItemStack item) {
        Block dispenser = block(x, y, z, Material.DISPENSER);
        return world.spawnItemFrame(dispenser.getRelative(BlockFace.NORTH), BlockFace.NORTH, item);
    }

    ItemStack activationItem() {
        return plugin.getActivationItem().clone();
    }

    @Override
    public void close() {
        if (plugin != null && plugin.isEnabled()) {
            server.disablePlugin(plugin);
        }
        Logger.getLogger("").removeHandler(handler);
    }
}
