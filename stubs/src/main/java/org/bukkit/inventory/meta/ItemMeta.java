// Stand-in for the Paper server API.
package org.bukkit.inventory.meta;

import org.bukkit.persistence.PersistentDataHolder;

import java.util.List;

public interface ItemMeta extends PersistentDataHolder, Cloneable {
    boolean hasDisplayName();
    /** "" when none is set. */
    String getDisplayName();
    void setDisplayName(String name);
    boolean hasLore();
    /** A mutable copy, or null when there is no lore. */
    List<String> getLore();
    void setLore(List<String> lore);
    ItemMeta clone();
}
