// Stand-in for the Spigot API: the server itself. It loads a plug-in from plugin.yml, keeps worlds and players,
// calls events, dispatches commands and runs the scheduler on each tick. It is no game: what a player or a
// hopper would do, the host (the launcher or a test) fires as a server would. Not the real server.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandInServer implements Server, PluginManager {
    public static final String DEFAULT_VERSION = "1.18.1-R0.1-SNAPSHOT";
    private static final Logger LOGGER = Logger.getLogger("Server");

    private final File pluginsFolder;
    private final String bukkitVersion = System.getProperty("bukkit.version", DEFAULT_VERSION);
    private final StandInScheduler scheduler = new StandInScheduler();
    private final List<World> worlds = new ArrayList<>();
    private final List<StandInPlayer> players = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final StandInConsole console = new StandInConsole(this);
    private PluginDescriptionFile loadingDescription;
    /** The launcher prints what is sent to players and the console. */
    private boolean echo;

    public StandInServer(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    public File getPluginsFolder() {
        return pluginsFolder;
    }

    public PluginDescriptionFile getLoadingDescription() {
        return loadingDescription;
    }

    public void setEcho(boolean echo) {
        this.echo = echo;
    }

    void echo(String to, String message) {
        if (echo) {
            System.out.println("[to " + to + "] " + message);
        }
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "StandIn (MC: " + bukkitVersion.split("-")[0] + ")";
    }

    @Override
    public String getBukkitVersion() {
        return bukkitVersion;
    }

    /**
     * Fixed to false; a server returns its configured online mode.
     */
    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public List<World> getWorlds() {
        return List.copyOf(worlds);
    }

    /**
     * Only Material tags are known: other classes get null here and an empty list from getTags,
     * where a server also has tags for such as fluids and entity types.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Keyed> Tag<T> getTag(String registry, NamespacedKey tag, Class<T> clazz) {
        return clazz == Material.class ? (Tag<T>) StandInTags.get(registry, tag) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Keyed> Iterable<Tag<T>> getTags(String registry, Class<T> clazz) {
        return clazz == Material.class ? (Iterable<Tag<T>>) (Iterable<?>) StandInTags.all(registry) : List.of();
    }

    public StandInWorld createWorld(String name) {
        StandInWorld world = new StandInWorld(this, name);
        worlds.add(world);
        return world;
    }

    public StandInPlayer addPlayer(StandInWorld world, String name, String... permissions) {
        StandInPlayer player = new StandInPlayer(world, new Location(world, 0.5, 64, 0.5), name, Set.of(permissions));
        players.add(player);
        world.addEntity(player);
        return player;
    }

    public StandInConsole getConsoleSender() {
        return console;
    }

    // ==== Plug-ins ==================================================================================================

    /**
     * Loads the plug-in whose plugin.yml is on the class path, as a server loads one from its jar.
     * A plug-in whose constructor fails is logged and not loaded: the result is null.
     */
    public JavaPlugin loadPlugin() throws IOException {
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            loadingDescription = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(loadingDescription.getMain()).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException ex) {
            LOGGER.log(Level.SEVERE, "Could not load " + loadingDescription.getName(), ex.getCause());
            return null;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
        // Only each command's own name is registered, where a server also registers its aliases
        // and a name prefixed with the plugin's.
        loadingDescription.getCommands().forEach((name, values) ->
            commands.put(name.toLowerCase(), new PluginCommand(name, (String) values.get("usage"), plugin)));
        return plugin;
    }

    /**
     * No PluginEnableEvent is called here, nor a PluginDisableEvent in disablePlugin, as a server
     * does.
     */
    public void enablePlugin(JavaPlugin plugin) {
        LOGGER.info("Enabling " + plugin.getName());
        plugin.setEnabled(true);
    }

    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
        scheduler.cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /**
     * A listener is registered even for a disabled plugin, where a server refuses with
     * IllegalPluginAccessException.
     */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Class<?> cls = listener.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                EventHandler handler = method.getAnnotation(EventHandler.class);
                if (handler == null || method.getParameterCount() != 1) {
                    continue;
                }
                method.setAccessible(true);
                handlerListOf(method.getParameterTypes()[0])
                    .register(new HandlerList.Registration(listener, plugin, method, handler));
            }
        }
    }

    private static HandlerList handlerListOf(Class<?> eventClass) {
        for (Class<?> cls = eventClass; cls != null; cls = cls.getSuperclass()) {
            try {
                Method method = cls.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException ex) {
                // look in the superclass
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        throw new IllegalArgumentException("No HandlerList for " + eventClass.getName());
    }

    @Override
    public void callEvent(Event event) {
        for (HandlerList.Registration registration : event.getHandlers().getRegistrations()) {
            registration.callEvent(event);
        }
    }

    // ==== Commands ==================================================================================================

    /**
     * A command line as typed at the console, without the slash.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * The completions for a partly typed line; a trailing space starts a new, empty argument.
     */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // ==== What blocks and players do ================================================================================

    public void tick() {
        scheduler.heartbeat();
    }

    /**
     * A hopper moving one item of the first stack in source into destination, unless a listener cancels it.
     */
    public boolean moveItem(Inventory source, Inventory destination) {
        for (int slot = 0; slot < source.getSize(); slot++) {
            ItemStack stack = source.getItem(slot);
            if (stack == null) {
                continue;
            }
            ItemStack one = stack.clone();
            one.setAmount(1);
            InventoryMoveItemEvent event = new InventoryMoveItemEvent(source, one, destination, true);
            callEvent(event);
            // The item added is the one made here, so a listener's setItem on the event has no
            // effect, where a hopper moves event.getItem().
            if (event.isCancelled() || !destination.addItem(one).isEmpty()) {
                return false;
            }
            stack.setAmount(stack.getAmount() - 1);
            source.setItem(slot, stack);
            return true;
        }
        return false;
    }

    /**
     * A player laying out a recipe in a crafting grid: the result the grid then shows.
     */
    public ItemStack prepareCraft(Player player, Recipe recipe) {
        StandInInventory.CraftingInventoryImpl grid = new StandInInventory.CraftingInventoryImpl(recipe);
        callEvent(new PrepareItemCraftEvent(grid, player.openInventory(grid), false));
        return grid.getResult();
    }
}
