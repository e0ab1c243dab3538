// Stand-in for the Paper server API: a persistent data container kept in memory.
package standin.server;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

import java.util.*;

public class DataContainer implements PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (key == null || value == null) throw new NullPointerException("key and value must not be null");
        // Stores the value as given, unlike Bukkit, which stores type.toPrimitive(value), so has
        // returns false for types whose complex and primitive classes differ.
        values.put(key, value);
    }

    @Override public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        if (key == null) throw new NullPointerException("key must not be null");
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    public boolean isEmpty() { return values.isEmpty(); }

    DataContainer copy() {
        DataContainer copy = new DataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof DataContainer d && d.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return values.toString(); }
}
