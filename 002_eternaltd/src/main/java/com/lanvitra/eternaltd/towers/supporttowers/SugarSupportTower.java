package com.lanvitra.eternaltd.towers.supporttowers;

import com.lanvitra.eternaltd.level.LevelSession;
import com.lanvitra.eternaltd.magmacore.util.ChatColorConverter;
import com.lanvitra.eternaltd.towers.ElementalAttunement;

import java.util.Arrays;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;

/**
 * Support tower that raises the attack speed of neighbouring damage towers by 0.1 per level.
 */
public class SugarSupportTower extends SupportTower {
    protected static String key = "sugar";
    @Getter
    protected static NamespacedKey staticKey;
    /**
     * Fraction added per level. 0.1 is the "10%" shown in the tooltip, and two upgrades give 0.3.
     */
    private final double baselineAttackSpeedIncrease = 0.1;

    /**
     * Tower class for the actual tower object when built or being built
     *
     * @param levelSession  The level session that this tower is part of
     */
    public SugarSupportTower(LevelSession levelSession) {
        super(levelSession,
                "Sugar Tower",
                20,
                Material.SUGAR,
                EntityType.SHEEP,
                key,
                ElementalAttunement.AIR,
                "sugartower");
        // Assigned after super() since SupportTower leaves attackSpeedIncrease at 0.
        attackSpeedIncrease = baselineAttackSpeedIncrease;
        staticKey = getNamespacedKey();
    }

    @Override
    public void generateItemStack() {
        super.generateItemStack();
        this.extraItemStackInfo = Arrays.asList(
                ChatColorConverter.convert("&6Gotta go fast!"),
                ChatColorConverter.convert("&fIncreases attack speed by 10%"));
        modifyItemStack();
    }

    @Override
    public void upgrade() {
        super.upgrade();
        // Growth is linear: each upgrade adds another 0.1.
        this.attackSpeedIncrease += baselineAttackSpeedIncrease;
    }

}
