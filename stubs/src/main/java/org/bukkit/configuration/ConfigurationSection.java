// Stand-in for the Paper server API.
package org.bukkit.configuration;

import java.util.*;

/** Paths use '.'; integer keys read from YAML become string keys. */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    ConfigurationSection createSection(String path, Map<?, ?> map);
    List<String> getStringList(String path);
    List<Map<?, ?>> getMapList(String path);
}
