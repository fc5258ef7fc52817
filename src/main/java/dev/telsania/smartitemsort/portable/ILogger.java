/*
 * Logging contract with levels from error down to trace; messages are suppliers, so text can be
 * built only when needed.
 */
package dev.telsania.smartitemsort.portable;

import java.util.function.Supplier;
import java.util.logging.Level;

public interface ILogger {
    void setLevel( Level level );

    void error( Supplier< String > msg );

    void warn( Supplier< String > msg );

    void info( Supplier< String > msg );

    void config( Supplier< String > msg );

    void debug( Supplier< String > msg );

    void trace( Supplier< String > msg );
}
