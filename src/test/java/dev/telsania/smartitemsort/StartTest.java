package dev.telsania.smartitemsort;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    /** J1: the host loads and enables the plug-in, which writes its default config. */
    @Test
    void j1EnableWritesConfigAndLogs(@TempDir Path folder) throws Exception {
        try (TestServer host = TestServer.load(folder).enable()) {
            assertTrue(Files.exists(host.plugin.getDataFolder().toPath().resolve("config.yml")));
            assertTrue(host.log.stream().anyMatch(line -> line.contains("Enabled SmartItemSort 2.0.0 by")), host.log::toString);
        }
    }
}
