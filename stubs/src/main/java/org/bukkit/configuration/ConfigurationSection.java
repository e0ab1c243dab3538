// Stand-in for the Paper server API.
package org.bukkit.configuration;

import java.util.*;

/** Paths use '.'; integer keys read from YAML become string keys. */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    Map<String, Object> getValues(boolean deep);
    boolean contains(String path);
    boolean isSet(String path);
    String getCurrentPath();
    String getName();
    Object get(String path);
    Object get(String path, Object def);
    void set(String path, Object value);
    ConfigurationSection createSection(String path);
    ConfigurationSection createSection(String path, Map<?, ?> map);
    String getString(String path);
    String getString(String path, String def);
    boolean isString(String path);
    int getInt(String path);
    int getInt(String path, int def);
    boolean isInt(String path);
    long getLong(String path);
    long getLong(String path, long def);
    double getDouble(String path);
    double getDouble(String path, double def);
    boolean isDouble(String path);
    boolean getBoolean(String path);
    boolean getBoolean(String path, boolean def);
    boolean isBoolean(String path);
    List<?> getList(String path);
    List<?> getList(String path, List<?> def);
    boolean isList(String path);
    List<String> getStringList(String path);
    List<Integer> getIntegerList(String path);
    List<Map<?, ?>> getMapList(String path);
    ConfigurationSection getConfigurationSection(String path);
    boolean isConfigurationSection(String path);
}
