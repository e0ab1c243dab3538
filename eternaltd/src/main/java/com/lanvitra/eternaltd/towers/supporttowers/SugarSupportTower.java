/*
 * A support tower that raises the attack speed of neighbouring damage towers. It starts
 * attackSpeedIncrease at 0.1 and adds 0.1 per upgrade, and its item text shows the base step as a
 * whole percentage.
 */
package com.lanvitra.eternaltd.towers.supporttowers;

import com.lanvitra.eternaltd.level.LevelSession;
import com.lanvitra.eternaltd.magmacore.util.ChatColorConverter;
import com.lanvitra.eternaltd.towers.ElementalAttunement;

import java.util.Arrays;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;

public class SugarSupportTower extends SupportTower {

    protected static String key = "sugar";
    @Getter
    protected static NamespacedKey staticKey;
    /**
     * A fraction, not a percentage; three upgrades make attackSpeedIncrease 0.1 × 4 = 0.4.
     */
    private final double baselineAttackSpeedIncrease = 0.1;

    public SugarSupportTower(LevelSession levelSession) {

        super(levelSession, "Sugar Tower", 20, Material.SUGAR, EntityType.SHEEP, key, ElementalAttunement.AIR, "sugartower");
        attackSpeedIncrease = baselineAttackSpeedIncrease;
        // Static field, so each construction replaces the value shared by all instances.
        staticKey = getNamespacedKey();
    }

    @Override
    public void generateItemStack() {
        super.generateItemStack();
        extraItemStackInfo = Arrays.asList(
                ChatColorConverter.convert("&6Gotta go fast!"),
                ChatColorConverter.convert("&fIncreases attack speed by " + (int) (baselineAttackSpeedIncrease * 100) + "%")
        );
        modifyItemStack();
    }

    protected void applyUpgradeBonuses() {
        attackSpeedIncrease += baselineAttackSpeedIncrease;
    }

}
