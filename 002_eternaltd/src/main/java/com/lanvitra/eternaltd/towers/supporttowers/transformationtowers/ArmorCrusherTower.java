package com.lanvitra.eternaltd.towers.supporttowers.transformationtowers;

import com.lanvitra.eternaltd.level.LevelSession;
import com.lanvitra.eternaltd.magmacore.util.ChatColorConverter;
import com.lanvitra.eternaltd.towers.ElementalAttunement;

import java.util.Arrays;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;

/**
 * Earth-attuned transformation tower whose armorDamagePercentage sets how much base damage goes to
 * enemy armor.
 */
public class ArmorCrusherTower extends TransformationTower {
    protected static String key = "armor_crusher";
    @Getter
    protected static NamespacedKey staticKey;
    /**
     * The starting fraction of base damage dealt to armor: 0.2, the tooltip's 20%.
     */
    private final double baselineArmorDamagePercentage = 0.2;
    /**
     * Upgrades add this smaller step, not the baseline. After two upgrades armorDamagePercentage
     * is 0.2 + 0.1 + 0.1 = 0.4.
     */
    private final double upgradeArmorDamagePercentage = 0.1;

    /**
     * Tower class for the actual tower object when built or being built
     *
     * @param levelSession  The level session that this tower is part of
     */
    public ArmorCrusherTower(LevelSession levelSession) {
        super(levelSession,
                "Armor Crusher",
                40,
                Material.SHIELD,
                EntityType.PIGLIN_BRUTE,
                key,
                ElementalAttunement.EARTH,
                "armorcrushertower");
        // SupportTower leaves this at 0, so the starting value is set here.
        armorDamagePercentage = baselineArmorDamagePercentage;
        staticKey = getNamespacedKey();
    }

    @Override
    public void generateItemStack() {
        super.generateItemStack();
        this.extraItemStackInfo = Arrays.asList(
                ChatColorConverter.convert("&6No more armor!"),
                ChatColorConverter.convert("&fTransforms Basic Towers into Crushing Towers."),
                ChatColorConverter.convert("&f20% of base tower damage is dealt to armor."),
                ChatColorConverter.convert("&fEnemy armor reduces damage dealt again them."),
                ChatColorConverter.convert("&fThis allows you to destroy their armor!"),
                ChatColorConverter.convert("&2You will need this starting on wave 10!"));
        modifyItemStack();
    }

    @Override
    public void upgrade() {
        super.upgrade();
        this.armorDamagePercentage += upgradeArmorDamagePercentage;
    }

}
