// Stand-in for the Paper server API: item meta (display name, lore, custom model data, persistent data).
package standin.server;

import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

import java.util.*;

public class ItemMetaImpl implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private DataContainer data = new DataContainer();
    public boolean isEmpty() { return displayName == null && lore == null && data.isEmpty(); }
    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public String getDisplayName() { return displayName == null ? "" : displayName; }
    @Override public void setDisplayName(String name) { displayName = name; }
    @Override public boolean hasLore() { return lore != null; }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override public ItemMetaImpl clone() {
        ItemMetaImpl copy = new ItemMetaImpl();
        copy.displayName = displayName;
        copy.lore = lore == null ? null : new ArrayList<>(lore);
        copy.data = data.copy();
        return copy;
    }

    @Override public boolean equals(Object o) {
        return o instanceof ItemMetaImpl m && Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore) && data.equals(m.data);
    }

    @Override public int hashCode() { return Objects.hash(displayName, lore, data); }
    @Override public String toString() { return "ItemMeta{name=" + displayName + ",lore=" + lore + ",data=" + data + "}"; }
}
