/*
 * Builds the support tower that sets the inherited damageDealtAsFireDot, the share of a tower's
 * damage that its lore says is dealt over time as fire. The constructor seeds the share with 0.1
 * and records the class-wide key, generateItemStack adds the lore, and each applyUpgradeBonuses
 * call adds another 0.1.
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

public class NapalmDispenser extends TransformationTower {

    protected static String key = "fiery_tower";
    @Getter
    protected static NamespacedKey staticKey;
    private final double baselineDamageDealtAsFireDot = 0.1;

    public NapalmDispenser(LevelSession levelSession) {

        super(levelSession, "Napalm Dispenser", 40, Material.BLAZE_POWDER, EntityType.BLAZE, key, ElementalAttunement.FIRE, "napalmdispensertower");
        damageDealtAsFireDot = baselineDamageDealtAsFireDot;
        staticKey = getNamespacedKey();
    }

    @Override
    public void generateItemStack() {
        super.generateItemStack();
        // The lore is set after the base item is built and before modifyItemStack runs. Its
        // percentage, (int) (0.1 * 100) = 10, comes from the baseline, not the current share.
        extraItemStackInfo = Arrays.asList(
                ChatColorConverter.convert("&6Set enemies on fire!"),
                ChatColorConverter.convert("&fMakes Basic Towers set enemies on fire."),
                ChatColorConverter.convert("&fDeals " + (int) (baselineDamageDealtAsFireDot * 100) + "% of the tower's damage over time."),
                ChatColorConverter.convert("&fDamage dealt over time ignores armor!")
        );
        modifyItemStack();
    }

    /**
     * Each call adds the baseline again, so after three calls the share is about 0.4 of the
     * tower's damage.
     */
    protected void applyUpgradeBonuses() {
        damageDealtAsFireDot += baselineDamageDealtAsFireDot;
    }


}
