package dev.telsania.smartitemsort.portable.loggers;

import dev.telsania.smartitemsort.portable.ILogger;

import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Writes to the plugin's logger with one colour per level. The level is checked here, so config,
 * debug and trace lines are written at INFO and still reach a console that shows INFO and up.
 */
public class ColorLogger implements ILogger {
    public ColorLogger( JavaPlugin plugin ) {
        this.logger = plugin.getLogger();
    }

    @Override
    public void setLevel( Level level ) {
        this.level = level;
    }

    @Override
    public void error( Supplier< String > msg ) {
        log( Level.SEVERE, Level.SEVERE, ChatColor.RED, msg );
    }

    @Override
    public void warn( Supplier< String > msg ) {
        log( Level.WARNING, Level.WARNING, ChatColor.YELLOW, msg );
    }

    @Override
    public void info( Supplier< String > msg ) {
        log( Level.INFO, Level.INFO, ChatColor.GREEN, msg );
    }

    @Override
    public void config( Supplier< String > msg ) {
        log( Level.CONFIG, Level.INFO, ChatColor.AQUA, msg );
    }

    @Override
    public void debug( Supplier< String > msg ) {
        log( Level.FINE, Level.INFO, ChatColor.GRAY, msg );
    }

    @Override
    public void trace( Supplier< String > msg ) {
        log( Level.FINEST, Level.INFO, ChatColor.DARK_GRAY, msg );
    }

    /**
     * A message below the level is dropped without calling its supplier.
     */
    private void log( Level messageLevel, Level loggedLevel, ChatColor color, Supplier< String > msg ) {
        if ( messageLevel.intValue() < level.intValue() ) {
            return;
        }
        logger.log( loggedLevel, color + msg.get() );
    }

    private final Logger logger;
    private Level level = Level.INFO;
}
