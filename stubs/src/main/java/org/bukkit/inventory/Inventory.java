// Stand-in for the Paper server API.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();
    /** The stored stack (null when empty). */
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    ItemStack[] getContents();
    void setContents(ItemStack[] items);
    void clear();
    /** Fills matching stacks, then empty slots; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    InventoryHolder getHolder();
}
