/*
 * Builds the support tower that sets the inherited criticalChance. The constructor seeds the
 * chance with 0.05 and records the class-wide key, generateItemStack adds lore that states the
 * chance and the 1.5x critical damage, and each applyUpgradeBonuses call adds another 0.05.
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

public class ObsidianQuarryTower extends TransformationTower {

    protected static String key = "obsidian_quarry";
    /**
     * Null until the first instance is constructed, and reassigned by every later constructor
     * call.
     */
    @Getter
    protected static NamespacedKey staticKey;
    private final double baselineCriticalChance = 0.05;

    public ObsidianQuarryTower(LevelSession levelSession) {

        super(levelSession, "Obsidian Quarry", 20, Material.OBSIDIAN, EntityType.ENDERMAN, key, ElementalAttunement.EARTH, "obsidianquarrytower");
        criticalChance = baselineCriticalChance;
        staticKey = getNamespacedKey();
    }

    @Override
    public void generateItemStack() {
        super.generateItemStack();
        // The chance text is (int) (0.05 * 100) = 5%, taken from the baseline constant rather than
        // the upgraded criticalChance.
        extraItemStackInfo = Arrays.asList(
                ChatColorConverter.convert("&6Dangerously sharp!"),
                ChatColorConverter.convert("&fTransforms Basic Towers into Sharp Towers."),
                ChatColorConverter.convert("&fMakes towers have a chance to do a critical strike."),
                ChatColorConverter.convert("&fCritical strike chance: " + (int) (baselineCriticalChance * 100) + "%"),
                ChatColorConverter.convert("&fCritical strikes deal 1.5x damage.")
        );
        modifyItemStack();
    }

    /**
     * Linear growth, so two calls give about 0.15.
     */
    protected void applyUpgradeBonuses() {
        criticalChance += baselineCriticalChance;
    }


}
