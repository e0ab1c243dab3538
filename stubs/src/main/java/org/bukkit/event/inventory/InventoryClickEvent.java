// Stand-in for the Paper server API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.*;

/** A left click on a slot; raw slots count the top inventory first, then the player's. */
public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final int rawSlot;

    /**
     * Takes only the view and the raw slot, while Paper's constructor also takes the slot type,
     * click type and inventory action.
     */
    public InventoryClickEvent(InventoryView view, int rawSlot) {
        super(view);
        this.rawSlot = rawSlot;
    }

    public HumanEntity getWhoClicked() { return transaction.getPlayer(); }
    public int getRawSlot() { return rawSlot; }

    public Inventory getClickedInventory() {
        if (rawSlot < 0) return null;
        int top = transaction.getTopInventory().getSize();
        return rawSlot < top ? transaction.getTopInventory() : transaction.getBottomInventory();
    }

    public int getSlot() {
        int top = transaction.getTopInventory().getSize();
        return rawSlot < top ? rawSlot : rawSlot - top;
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null || getSlot() >= clicked.getSize() ? null : clicked.getItem(getSlot());
    }
}
