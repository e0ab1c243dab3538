// Stand-in for the Paper server API.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.*;

public interface HumanEntity extends LivingEntity, InventoryHolder {
    @Override PlayerInventory getInventory();
    InventoryView openInventory(Inventory inventory);
    void closeInventory();
    /** Never null: without an open chest it is the player's own view, always the same object. */
    InventoryView getOpenInventory();
    GameMode getGameMode();
}
