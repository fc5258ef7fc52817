// Stand-in for the Spigot API: registry of serializable classes by alias. Not the real server.
package org.bukkit.configuration.serialization;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigurationSerialization {
    public static final String SERIALIZED_TYPE_KEY = "==";

    private static final Map<String, Class<? extends ConfigurationSerializable>> aliases = new HashMap<>();

    static {
        // ItemStack registers itself (and its meta) in its static block.
        try {
            Class.forName("org.bukkit.inventory.ItemStack");
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz, String alias) {
        aliases.put(alias, clazz);
    }

    public static String getAlias(Class<? extends ConfigurationSerializable> clazz) {
        // Unlike Bukkit, which reads the SerializableAs and DelegateDeserialization annotations,
        // this takes the first registered alias whose class is assignable, in HashMap order.
        for (Map.Entry<String, Class<? extends ConfigurationSerializable>> entry : aliases.entrySet()) {
            if (entry.getValue().isAssignableFrom(clazz)) {
                return entry.getKey();
            }
        }
        return clazz.getName();
    }

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        String alias = String.valueOf(args.get(SERIALIZED_TYPE_KEY));
        try {
            Class<?> clazz = aliases.containsKey(alias) ? aliases.get(alias) : Class.forName(alias);
            Map<String, Object> rest = new LinkedHashMap<>(args);
            rest.remove(SERIALIZED_TYPE_KEY);
            // Only a static deserialize method is tried here. Bukkit also tries valueOf and a Map
            // constructor, and logs a failure and returns null instead of throwing.
            return (ConfigurationSerializable) clazz.getMethod("deserialize", Map.class).invoke(null, rest);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot deserialize " + alias, e);
        }
    }
}
