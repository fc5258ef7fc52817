package dev.telsania.smartitemsort.plugin.loggers;

import java.util.function.Supplier;
import java.util.logging.Level;

/**
 * Logging facade taking lazily built messages, with levels from Java's standard logging.
 */
public interface ILogger {
	/**
	 * Messages are passed as suppliers, letting an implementation skip building text for levels it
	 * does not log.
	 */
	void setLevel(Level level);

	void config(Supplier<String> message);

	void debug(Supplier<String> message);

	void error(Supplier<String> message);

	void info(Supplier<String> message);

	void trace(Supplier<String> message);

	void warn(Supplier<String> message);
}
