// Stand-in for the Paper server API.
package org.bukkit.inventory;

/** 36 slots: 0-8 are the hotbar. */
public interface PlayerInventory extends Inventory {
    /** An AIR stack when the hand is empty. */
    ItemStack getItemInMainHand();
    int getHeldItemSlot();
    void setHeldItemSlot(int slot);
}
