/*
 * Builds the support tower that sets the inherited currencyBonus, which its lore describes as
 * extra gold from kills for attached towers. The constructor seeds the bonus with 0.1 and records
 * the class-wide key, generateItemStack adds the lore, and each applyUpgradeBonuses call adds
 * another 0.1.
 */
package com.lanvitra.eternaltd.towers.supporttowers.transformationtowers;

import com.lanvitra.eternaltd.level.LevelSession;
import com.lanvitra.eternaltd.magmacore.util.ChatColorConverter;
import com.lanvitra.eternaltd.towers.ElementalAttunement;

import java.util.Arrays;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;

public class GoldMineTower extends TransformationTower {

    protected static String key = "gold_mine";
    @Getter
    protected static NamespacedKey staticKey;
    private final double baselineCurrencyBonus = 0.1;

    public GoldMineTower(LevelSession levelSession) {

        super(levelSession, "Gold Mine", 100, Material.GOLD_ORE, EntityType.VILLAGER, key, ElementalAttunement.UNATTUNED, "goldminetower");
        currencyBonus = baselineCurrencyBonus;
        staticKey = getNamespacedKey();
    }

    @Override
    public void generateItemStack() {
        super.generateItemStack();
        // The percentage is (int) (0.1 * 100), which prints "Extra gold: 10%". It is taken from
        // the constant baseline, so upgrades do not change this text.
        extraItemStackInfo = Arrays.asList(
                ChatColorConverter.convert("&6Get that gold!"),
                ChatColorConverter.convert("&fMakes towers attached to this one get extra gold from kills."),
                ChatColorConverter.convert("&fExtra gold: " + (int) (baselineCurrencyBonus * 100) + "%")
        );
        modifyItemStack();
    }

    /**
     * Growth is linear by the baseline, so after two calls the bonus is about 0.3.
     */
    protected void applyUpgradeBonuses() {
        currencyBonus += baselineCurrencyBonus;
    }


}
