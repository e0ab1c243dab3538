/*
 * Defines the cheapest tower: it costs 5, uses an oak fence item and a shulker entity, is
 * unattuned, and adds one gold lore line to its item.
 */
package com.lanvitra.eternaltd.towers;

import com.lanvitra.eternaltd.level.LevelSession;
import com.lanvitra.eternaltd.magmacore.util.ChatColorConverter;

import java.util.List;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;

/**
 * A cheap tower that does nothing but block the path, so enemies walk around it.
 */
public class Barricade extends Tower {
    protected static String key = "barricade";
    @Getter
    protected static NamespacedKey staticKey;

    public Barricade(LevelSession levelSession) {
        super(levelSession, "Barricade", 5, Material.OAK_FENCE, EntityType.SHULKER, key, ElementalAttunement.UNATTUNED, "barricade");
        // staticKey is static, so each construction overwrites it with this instance's key.
        staticKey = getNamespacedKey();
    }

    @Override
    public void generateItemStack() {
        super.generateItemStack();
        // Set between the base item build and modifyItemStack, so the extra line reaches the final
        // item.
        extraItemStackInfo = List.of(ChatColorConverter.convert("&6Blocks the path!"));
        modifyItemStack();
    }
}
