// Stand-in for the Paper server API.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

import java.util.Set;

public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);
    boolean has(NamespacedKey key);
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);
    <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue);
    void remove(NamespacedKey key);
    Set<NamespacedKey> getKeys();
    boolean isEmpty();
}
