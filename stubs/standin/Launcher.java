// Stand-in for the Spigot API: starts the stand-in server with one world, loads the plug-in from plugin.yml,
// enables it and runs 20 ticks a second. Console lines are commands, typed without the slash; "stop" ends it.
// Not the real server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.plugin.java.JavaPlugin;

public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        for (Handler handler : Logger.getLogger("").getHandlers()) {
            // A plain console: the colour codes a server console would show are dropped.
            handler.setFormatter(new SimpleFormatter() {
                @Override
                public String format(LogRecord record) {
                    return ChatColor.stripColor(super.format(record));
                }
            });
        }
        StandInServer server = new StandInServer(new File("target/server/plugins"));
        server.setEcho(true);
        StandInWorld world = server.createWorld("world");
        world.loadChunk(0, 0);
        JavaPlugin plugin = server.loadPlugin();
        if (plugin == null) {
            System.exit(1);
        }
        server.enablePlugin(plugin);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception ex) {
                // the console is gone; stop as on end of input
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        while (true) {
            long tickStart = System.currentTimeMillis();
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.isBlank()) {
                    continue;
                }
                if (line.trim().equals("stop")) {
                    server.disablePlugin(plugin);
                    System.exit(0);
                }
                server.dispatchCommand(server.getConsoleSender(), line);
            }
            server.tick();
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - tickStart)));
        }
    }
}
