// Stand-in for the Paper server API.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.server.ItemMetaImpl;

import java.util.Objects;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public ItemStack(ItemStack stack) {
        this(stack.type, stack.amount);
        this.meta = stack.meta == null ? null : stack.meta.clone();
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    public boolean hasItemMeta() { return meta != null && !((ItemMetaImpl) meta).isEmpty(); }

    /** A copy (null for AIR); write it back with setItemMeta. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        return meta == null ? new ItemMetaImpl() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : itemMeta.clone();
        // Always true here, whereas Bukkit returns false when the meta does not suit the item
        // type.
        return true;
    }

    public boolean isSimilar(ItemStack stack) {
        return stack != null && stack.type == type && Objects.equals(meta(stack), meta(this));
    }

    private static ItemMeta meta(ItemStack stack) { return stack.hasItemMeta() ? stack.meta : null; }
    @Override public ItemStack clone() { return new ItemStack(this); }
    @Override public boolean equals(Object o) { return o instanceof ItemStack stack && stack.amount == amount && isSimilar(stack); }
    @Override public int hashCode() { return Objects.hash(type, amount, meta(this)); }
    @Override public String toString() { return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}"; }
}
