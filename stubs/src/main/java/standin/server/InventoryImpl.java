// Stand-in for the Paper server API: inventories (chests, the player's 36 slots) and inventory views.
package standin.server;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.*;

import java.util.*;

public class InventoryImpl implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    final String title;

    InventoryImpl(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }
    @Override public void setItem(int index, ItemStack item) { items[index] = item == null || item.getType().isAir() ? null : item; }
    @Override public ItemStack[] getContents() { return items.clone(); }

    @Override public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    @Override public void clear() { java.util.Arrays.fill(items, null); }

    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int left = stack.getAmount();
            for (int slot = 0; slot < items.length && left > 0; slot++) {
                if (items[slot] == null || !items[slot].isSimilar(stack)) continue;
                int moved = Math.min(left, stack.getMaxStackSize() - items[slot].getAmount());
                if (moved <= 0) continue;
                items[slot].setAmount(items[slot].getAmount() + moved);
                left -= moved;
            }
            for (int slot = 0; slot < items.length && left > 0; slot++) {
                if (items[slot] != null) continue;
                ItemStack copy = stack.clone();
                copy.setAmount(Math.min(left, stack.getMaxStackSize()));
                items[slot] = copy;
                left -= copy.getAmount();
            }
            if (left > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override public InventoryHolder getHolder() { return holder; }

    static class PlayerInventoryImpl extends InventoryImpl implements PlayerInventory {
        private int heldSlot;

        PlayerInventoryImpl(PlayerImpl player) {
            // Holds only the 36 storage slots, while Paper's player inventory also has four armour
            // slots and the off-hand slot.
            super(player, 36, "Inventory");
        }

        @Override public ItemStack getItemInMainHand() {
            ItemStack item = getItem(heldSlot);
            return item == null ? new ItemStack(Material.AIR, 0) : item;
        }

        @Override public int getHeldItemSlot() { return heldSlot; }

        @Override public void setHeldItemSlot(int slot) {
            if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
            heldSlot = slot;
        }
    }

    /** Equal only to itself. */
    static class ViewImpl implements InventoryView {
        private final InventoryImpl top;
        private final InventoryImpl bottom;
        private final PlayerImpl player;

        ViewImpl(InventoryImpl top, InventoryImpl bottom, PlayerImpl player) {
            this.top = top;
            this.bottom = bottom;
            this.player = player;
        }

        @Override public Inventory getTopInventory() { return top; }

        @Override public Inventory getBottomInventory() { return bottom; }

        @Override public HumanEntity getPlayer() { return player; }

        @Override public String getTitle() { return top.title; }
    }
}
