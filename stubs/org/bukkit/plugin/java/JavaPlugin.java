// Stand-in for the Spigot API: the base class of a plug-in's main class. Not the real server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import standin.StandInServer;

public abstract class JavaPlugin implements Plugin {
    private final StandInServer server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final File configFile;
    private final Logger logger;
    private FileConfiguration newConfig;
    private boolean isEnabled;

    /**
     * As on a server, the plug-in is set up before its own constructor runs: the server hands over
     * the description of the plug-in it is loading.
     */
    protected JavaPlugin() {
        server = (StandInServer) Bukkit.getServer();
        description = server.getLoadingDescription();
        dataFolder = new File(server.getPluginsFolder(), description.getName());
        configFile = new File(dataFolder, "config.yml");
        String prefix = "[" + description.getName() + "] ";
        logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord record) {
                record.setMessage(prefix + record.getMessage());
                super.log(record);
            }
        };
        logger.setParent(Logger.getLogger(""));
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Called by the server: enabling runs onEnable, disabling runs onDisable.
     */
    public final void setEnabled(boolean enabled) {
        if (isEnabled != enabled) {
            isEnabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    public FileConfiguration getConfig() {
        if (newConfig == null) {
            reloadConfig();
        }
        return newConfig;
    }

    public void reloadConfig() {
        // Spigot also sets the jar's config.yml as defaults, while here keys missing from the file
        // get no fallback.
        newConfig = YamlConfiguration.loadConfiguration(configFile);
    }

    /**
     * Copies config.yml out of the plug-in's jar unless the data folder already has one.
     */
    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        // Without a config.yml in the jar, this throws NullPointerException, where Spigot throws
        // IllegalArgumentException.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, configFile.toPath());
        } catch (IOException ex) {
            throw new IllegalStateException("Could not save config.yml", ex);
        }
    }

    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginCommand(name);
        // Spigot also lower-cases the name and retries it prefixed with the plug-in's name, while
        // here the name goes to the server exactly as given.
        return command != null && command.getPlugin() == this ? command : null;
    }
}
