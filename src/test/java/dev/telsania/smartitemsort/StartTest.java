package dev.telsania.smartitemsort;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class StartTest {
    /** The host loads and enables the plug-in, which writes its default config; disable logs it. */
    @Test
    void enableWritesConfigAndLogs(@TempDir Path folder) throws Exception {
        try (TestServer host = TestServer.load(folder).enable()) {
            assertTrue(Files.exists(host.plugin.getDataFolder().toPath().resolve("config.yml")));
            assertTrue(host.log.stream().anyMatch(line -> line.contains("Enabled SmartItemSort 2.0.0 by")), host.log::toString);
            host.server.disablePlugin(host.plugin);
            assertTrue(host.log.stream().anyMatch(line -> line.contains("Unloaded SmartItemSort")), host.log::toString);
        }
    }

    /** The newest adapter whose lowest version is at or below the server's version is chosen. */
    @ParameterizedTest
    @CsvSource({"1.18.2-R0.1-SNAPSHOT, Loaded Craftbukkit_1_18_1_R0 specialization.",
                "1.17.1-R0.1-SNAPSHOT, Loaded Portable_1_16_5 specialization."})
    void adapterFollowsServerVersion(String version, String line, @TempDir Path folder) throws Exception {
        try (TestServer host = TestServer.load(folder, version).enable()) {
            assertTrue(host.log.stream().anyMatch(l -> l.endsWith(line)), host.log::toString);
        }
    }

    /** A server older than 1.16.5 gets no plug-in, and the log says why. */
    @Test
    void tooOldServerRefusesToLoad(@TempDir Path folder) throws Exception {
        try (TestServer host = TestServer.load(folder, "1.16.4-R0.1-SNAPSHOT")) {
            assertNull(host.plugin);
            assertTrue(host.log.stream().anyMatch(l -> l.contains("SmartItemSort requires at least Spigot 1.16.5")), host.log::toString);
        }
    }
}
