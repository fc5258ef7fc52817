// Stand-in for the Spigot API: a configuration stored as YAML. Not the real server.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();
    private final Yaml yaml;

    public YamlConfiguration() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setIndent(2);
        yaml = new Yaml(new SafeConstructor(new LoaderOptions()), new SerializableRepresenter(dumperOptions),
                dumperOptions);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (IOException | RuntimeException e) {
            // Any read or parse failure silently leaves an empty configuration here. Bukkit also
            // returns an empty one, but it logs read and parse errors other than a missing file.
            config.values.clear();
        }
        return config;
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    @Override
    public String saveToString() {
        if (options.copyDefaults) {
            defaults.forEach((path, value) -> {
                if (!isSet(path)) {
                    set(path, value);
                }
            });
        }
        StringBuilder out = new StringBuilder();
        if (options.header != null) {
            for (String line : options.header.split("\n", -1)) {
                out.append("# ").append(line).append('\n');
            }
        }
        if (!values.isEmpty()) {
            out.append(yaml.dump(values));
        }
        return out.toString();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadFromString(String contents) {
        values.clear();
        // A document whose top level is not a map leaves the configuration empty here, where
        // Bukkit throws InvalidConfigurationException. Malformed YAML throws SnakeYAML's own
        // runtime exception instead.
        if (fromYaml(yaml.load(contents)) instanceof Map<?, ?> map) {
            values.putAll((Map<String, Object>) map);
        }
    }

    /** Copies loaded maps and lists, turning maps that carry "==" into objects, innermost first. */
    private static Object fromYaml(Object value) {
        if (value instanceof List<?> list) {
            List<Object> result = new ArrayList<>();
            for (Object element : list) {
                result.add(fromYaml(element));
            }
            return result;
        }
        if (!(value instanceof Map<?, ?> map)) {
            return value;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((key, element) -> result.put(String.valueOf(key), fromYaml(element)));
        return result.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)
                ? ConfigurationSerialization.deserializeObject(result) : result;
    }

    /** Writes a ConfigurationSerializable as a map whose first key is "==" with its alias. */
    private static final class SerializableRepresenter extends Representer {
        SerializableRepresenter(DumperOptions dumperOptions) {
            super(dumperOptions);
            multiRepresenters.put(ConfigurationSerializable.class, data -> {
                ConfigurationSerializable object = (ConfigurationSerializable) data;
                Map<String, Object> map = new LinkedHashMap<>();
                map.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY,
                        ConfigurationSerialization.getAlias(object.getClass()));
                map.putAll(object.serialize());
                return representData(map);
            });
        }
    }
}
