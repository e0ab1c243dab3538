// Stand-in for the Paper server API.
package org.bukkit.configuration.file;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

import java.io.*;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/** YAML parsing and writing are done by snakeyaml (block style, insertion order kept). */
public class YamlConfiguration extends FileConfiguration {
    private static Yaml yaml() {
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setIndent(2);
        dumper.setWidth(4096);
        LoaderOptions loader = new LoaderOptions();
        return new Yaml(new SafeConstructor(loader), new Representer(dumper), dumper, loader);
    }

    @Override public String saveToString() {
        Map<String, Object> values = toPlainMap();
        return values.isEmpty() ? "" : yaml().dump(values);
    }

    /**
     * Comments and the header are dropped on load and never written on save in this stub, unlike
     * Bukkit, which keeps them by default.
     */
    @Override public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            input = yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        } catch (ClassCastException e) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        map.clear();
        if (input == null) return;
        if (!(input instanceof Map<?, ?> values)) throw new InvalidConfigurationException("Top level is not a Map.");
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            // A top-level key containing '.' is stored whole, so get cannot reach it by that path.
            // Bukkit stores each value through set, which splits such a key into nested sections.
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map<?, ?> sub) createSection(key, sub);
            else if (entry.getValue() != null) map.put(key, entry.getValue());
        }
    }

    /** Never throws: a missing file gives an empty configuration, a broken one is logged and gives an empty one. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
        } catch (IOException | InvalidConfigurationException e) {
            logger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            logger().log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }

    private static Logger logger() { return Bukkit.getServer() != null ? Bukkit.getLogger() : Logger.getLogger("YamlConfiguration"); }
}
