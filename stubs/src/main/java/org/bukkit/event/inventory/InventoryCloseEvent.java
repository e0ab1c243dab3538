// Stand-in for the Paper server API.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

/**
 * Has no getPlayer, unlike Bukkit's, which gives the closing player.
 */
public class InventoryCloseEvent extends InventoryEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }

    public InventoryCloseEvent(InventoryView view) {
        super(view);
    }
}
