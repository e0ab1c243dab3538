/*
 * An Earth support tower costing 40. It starts with a 0.2 armor damage share and gains 0.1 per
 * applyUpgradeBonuses call. Neighbouring DamageTowers sum these shares and cap the total at 1. The
 * lore derives its percentage from the baseline, so 0.2 shows as 20%.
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

public class ArmorCrusherTower extends TransformationTower {

    protected static String key = "armor_crusher";
    @Getter
    protected static NamespacedKey staticKey;
    private final double baselineArmorDamagePercentage = 0.2;
    private final double upgradeArmorDamagePercentage = 0.1;

    public ArmorCrusherTower(LevelSession levelSession) {

        super(levelSession, "Armor Crusher", 40, Material.SHIELD, EntityType.PIGLIN_BRUTE, key, ElementalAttunement.EARTH, "armorcrushertower");
        // Set after the parent constructor, so it replaces whatever value that constructor left.
        armorDamagePercentage = baselineArmorDamagePercentage;
        staticKey = getNamespacedKey();
    }

    @Override
    public void generateItemStack() {
        super.generateItemStack();
        extraItemStackInfo = Arrays.asList(
                ChatColorConverter.convert("&6No more armor!"),
                ChatColorConverter.convert("&fTransforms Basic Towers into Crushing Towers."),
                ChatColorConverter.convert("&f" + (int) (baselineArmorDamagePercentage * 100) + "% of base tower damage is dealt to armor."),
                ChatColorConverter.convert("&fEnemy armor reduces damage dealt again them."),
                ChatColorConverter.convert("&fThis allows you to destroy their armor!"),
                ChatColorConverter.convert("&2You will need this starting on wave 10!")
        );
        modifyItemStack();
    }

    protected void applyUpgradeBonuses() {
        // Each call adds 0.1, so two calls raise 0.2 to 0.4.
        armorDamagePercentage += upgradeArmorDamagePercentage;
    }


}
