// Stand-in for the Spigot API: a namespace:key name. Not the real server.
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern KEY = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        // Bukkit also rejects a key whose namespace:key form reaches 256 characters; this stub has
        // no length limit.
        if (!NAMESPACE.matcher(namespace).matches() || !KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("Invalid key " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /**
     * A key without a namespace is put in minecraft; an invalid one gives null, an empty string
     * throws.
     */
    public static NamespacedKey fromString(String string) {
        if (string.isEmpty()) {
            throw new IllegalArgumentException("An empty string is no key");
        }
        String[] parts = string.split(":", -1);
        if (parts.length > 2) {
            return null;
        }
        String namespace = parts.length == 2 ? parts[0] : MINECRAFT;
        String key = parts[parts.length - 1];
        if (namespace.isEmpty()) {
            namespace = MINECRAFT;
        }
        if (!NAMESPACE.matcher(namespace).matches() || !KEY.matcher(key).matches()) {
            return null;
        }
        return new NamespacedKey(namespace, key);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof NamespacedKey other && namespace.equals(other.namespace) && key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
