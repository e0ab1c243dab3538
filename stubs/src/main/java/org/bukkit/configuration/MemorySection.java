// Stand-in for the Paper server API.
package org.bukkit.configuration;

import java.util.*;

/** A section kept in memory; sub-sections are MemorySections, other values are stored as given. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection parent;
    private final String path;

    protected MemorySection() {
        this.parent = null;
        this.path = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.parent = parent;
        this.path = parent.path.isEmpty() ? name : parent.path + "." + name;
    }

    protected MemorySection getRootSection() { return parent == null ? this : parent.getRootSection(); }

    /** The section holding this path's defaults, if the root has defaults. */
    protected Object getDefault(String relativePath) {
        MemorySection root = getRootSection();
        if (!(root instanceof org.bukkit.configuration.file.FileConfiguration file) || file.getDefaults() == null) return null;
        return file.getDefaults().get(path.isEmpty() ? relativePath : path + "." + relativePath, null);
    }

    @Override public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof MemorySection section)
                for (String key : section.getKeys(true)) keys.add(entry.getKey() + "." + key);
        }
        return keys;
    }

    public boolean contains(String path) { return get(path) != null; }
    public Object get(String path) { return get(path, getDefault(path)); }

    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object value = map.get(path);
            return value == null ? def : value;
        }
        Object child = map.get(path.substring(0, dot));
        return child instanceof MemorySection section ? section.get(path.substring(dot + 1), def) : def;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            Object child = map.get(key);
            MemorySection section;
            if (child instanceof MemorySection existing) {
                section = existing;
            } else {
                if (value == null) return;
                section = new MemorySection(this, key);
                map.put(key, section);
            }
            section.set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map<?, ?> values) {
            createSection(path, values);
        } else {
            map.put(path, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        int dot = path.lastIndexOf('.');
        MemorySection owner = this;
        if (dot >= 0) {
            Object existing = get(path.substring(0, dot), null);
            owner = existing instanceof MemorySection section ? section : (MemorySection) createSection(path.substring(0, dot));
        }
        String key = path.substring(dot + 1);
        MemorySection section = new MemorySection(owner, key);
        owner.map.put(key, section);
        return section;
    }

    @Override public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            // Non-map values are put straight into the map, so a key containing '.' stays one key
            // and a null value is stored. Bukkit passes each value through set, which splits
            // dotted keys into nested sections.
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map<?, ?> sub) section.createSection(key, sub);
            else ((MemorySection) section).map.put(key, entry.getValue());
        }
        return section;
    }

    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def == null ? null : def.toString());
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value != null && !(value instanceof ConfigurationSection) ? value.toString() : def;
    }

    public int getInt(String path) { return getInt(path, toNumber(getDefault(path), 0).intValue()); }
    /**
     * A numeric string such as "12" is parsed to 12 here through toNumber, unlike Bukkit, whose
     * getInt accepts only Number values and otherwise returns def.
     */
    public int getInt(String path, int def) { return toNumber(get(path, def), def).intValue(); }
    public boolean getBoolean(String path) { return getBoolean(path, getDefault(path) instanceof Boolean b && b); }
    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }
    public List<?> getList(String path) { return getList(path, getDefault(path) instanceof List<?> l ? l : null); }
    public List<?> getList(String path, List<?> def) { return get(path, def) instanceof List<?> list ? list : def; }

    @Override public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null)
            for (Object o : list)
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) result.add(String.valueOf(o));
        return result;
    }

    @Override public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) for (Object o : list) if (o instanceof Map<?, ?> m) result.add(m);
        return result;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        // When only the defaults hold a section, this stub returns that defaults section itself,
        // so writes go into the defaults. Bukkit instead creates a new empty section at this path
        // in this configuration. This stub also falls through to the default when the value here
        // is not a section, where Bukkit returns null.
        return get(path, null) instanceof ConfigurationSection section ? section
                : getDefault(path) instanceof ConfigurationSection def ? def : null;
    }

    private static Number toNumber(Object value, Number def) {
        if (value instanceof Number n) return n;
        if (value instanceof String s) {
            try {
                return Double.parseDouble(s.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    /** Nested plain maps (sections turned back into maps), for writing. */
    protected Map<String, Object> toPlainMap() {
        Map<String, Object> plain = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet())
            plain.put(entry.getKey(), entry.getValue() instanceof MemorySection section ? section.toPlainMap() : entry.getValue());
        return plain;
    }

    @Override public String toString() { return getClass().getSimpleName() + "[path='" + path + "']"; }
}
