package com.lanvitra.eternaltd.magmacore.util;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStackGenerator {
    private ItemStackGenerator() {
    }

    /**
     * A plain stack of one item with default meta.
     */
    public static ItemStack generateItemStack(Material material) {
        return new ItemStack(material);
    }

    /**
     * Name and lore lines go through ChatColorConverter; the lore is stored as a fresh list, so
     * callers can add to what getLore returns.
     */
    public static ItemStack generateItemStack(Material material, String name, List<String> lore) {
        ItemStack itemStack = new ItemStack(material);
        // getItemMeta hands back a copy, so the edits below apply only through setItemMeta.
        ItemMeta itemMeta = itemStack.getItemMeta();
        itemMeta.setDisplayName(ChatColorConverter.convert(name));
        List<String> convertedLore = new ArrayList<>();
        // Null lore gives an empty lore list rather than none.
        if (lore != null) for (String line : lore) convertedLore.add(ChatColorConverter.convert(line));
        itemMeta.setLore(convertedLore);
        itemStack.setItemMeta(itemMeta);
        return itemStack;
    }
}
