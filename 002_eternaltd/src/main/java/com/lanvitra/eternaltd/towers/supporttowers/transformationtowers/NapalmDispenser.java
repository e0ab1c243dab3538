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
 * The key "fiery_tower" does not match the class name. It is the string passed as the persistent
 * metadata key.
 */
public class NapalmDispenser extends TransformationTower {
    protected static String key = "fiery_tower";
    @Getter
    protected static NamespacedKey staticKey;
    /**
     * Fraction of tower damage dealt as fire over time. 0.1 is the tooltip's 10%, and two upgrades
     * give 0.3.
     */
    private final double baselineDamageDealtAsFireDot = 0.1;

    /**
     * Tower class for the actual tower object when built or being built
     *
     * @param levelSession  The level session that this tower is part of
     */
    public NapalmDispenser(LevelSession levelSession) {
        super(levelSession,
                "Napalm Dispenser",
                40,
                Material.BLAZE_POWDER,
                EntityType.BLAZE,
                key,
                ElementalAttunement.FIRE,
                "napalmdispensertower");
        // Assigned after super() since SupportTower leaves damageDealtAsFireDot at 0.
        damageDealtAsFireDot = baselineDamageDealtAsFireDot;
        staticKey = getNamespacedKey();
    }

    @Override
    public void generateItemStack() {
        super.generateItemStack();
        this.extraItemStackInfo = Arrays.asList(
                ChatColorConverter.convert("&6Set enemies on fire!"),
                ChatColorConverter.convert("&fMakes Basic Towers set enemies on fire."),
                ChatColorConverter.convert("&fDeals 10% of the tower's damage over time."),
                ChatColorConverter.convert("&fDamage dealt over time ignores armor!"));
        modifyItemStack();
    }

    @Override
    public void upgrade() {
        super.upgrade();
        // Growth is linear: each upgrade adds another 0.1.
        this.damageDealtAsFireDot += baselineDamageDealtAsFireDot;
    }

}
