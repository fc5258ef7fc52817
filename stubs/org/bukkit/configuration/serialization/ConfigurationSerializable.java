// Stand-in for the Spigot API: objects that can be written to and read from a configuration. Not the real server.
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
