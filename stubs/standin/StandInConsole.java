// Stand-in for the Spigot API: the server console, which has every permission. Not the real server.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

public final class StandInConsole implements CommandSender {
    private final StandInServer server;
    public final List<String> messages = new ArrayList<>();

    StandInConsole(StandInServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.echo(getName(), message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }
}
