// Stand-in for the Spigot API: a configuration of nested values kept in a file. Not the real server.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public abstract class FileConfiguration {
    /** Values by key; a '.' in a path steps into a nested map. */
    protected final Map<String, Object> values = new LinkedHashMap<>();
    /** Defaults by full path. */
    protected final Map<String, Object> defaults = new LinkedHashMap<>();

    public Object get(String path) {
        return get(path, defaults.get(path));
    }

    public Object get(String path, Object def) {
        Object current = values;
        for (String key : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> map) || !map.containsKey(key)) {
                return def;
            }
            current = map.get(key);
        }
        // A path that ends on a nested group gives the LinkedHashMap itself here, where Bukkit
        // gives a ConfigurationSection.
        return current;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> current = values;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = current.get(keys[i]);
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new LinkedHashMap<String, Object>();
                current.put(keys[i], next);
            }
            current = (Map<String, Object>) next;
        }
        if (value == null) {
            current.remove(keys[keys.length - 1]);
        } else {
            current.put(keys[keys.length - 1], value);
        }
    }

    public boolean isSet(String path) {
        return get(path, null) != null;
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public String getString(String path) {
        Object def = defaults.get(path);
        return getString(path, def == null ? null : def.toString());
    }

    public String getString(String path, String def) {
        Object value = get(path, null);
        return value instanceof String || value instanceof Number || value instanceof Boolean
                ? value.toString() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, defaults.get(path) instanceof Boolean b && b);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, null) instanceof Boolean b ? b : def;
    }

    public int getInt(String path) {
        return getInt(path, defaults.get(path) instanceof Number n ? n.intValue() : 0);
    }

    public int getInt(String path, int def) {
        return get(path, null) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path) {
        return getLong(path, defaults.get(path) instanceof Number n ? n.longValue() : 0L);
    }

    public long getLong(String path, long def) {
        return get(path, null) instanceof Number n ? n.longValue() : def;
    }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object element : list) {
                if (element != null) {
                    // Any non-null element becomes text here, while Bukkit's getStringList keeps
                    // only strings, characters, booleans and numbers and skips nested lists and
                    // maps.
                    result.add(element.toString());
                }
            }
        }
        return result;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    public ItemStack getItemStack(String path) {
        return getItemStack(path, defaults.get(path) instanceof ItemStack item ? item : null);
    }

    public ItemStack getItemStack(String path, ItemStack def) {
        return get(path, null) instanceof ItemStack item ? item : def;
    }

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.writeString(file.toPath(), saveToString());
    }

    public void load(File file) throws IOException {
        loadFromString(Files.readString(file.toPath()));
    }

    public abstract String saveToString();

    public abstract void loadFromString(String contents);
}
