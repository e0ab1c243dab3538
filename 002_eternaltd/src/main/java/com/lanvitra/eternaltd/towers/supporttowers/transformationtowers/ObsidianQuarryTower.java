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
 * Earth-attuned transformation tower costing 20. criticalChance is the probability of a critical
 * strike, which the tooltip gives as 1.5x damage.
 */
public class ObsidianQuarryTower extends TransformationTower {
    protected static String key = "obsidian_quarry";
    @Getter
    protected static NamespacedKey staticKey;
    /**
     * Chance added per level. After three upgrades criticalChance is 0.05 * 4 = 0.2, i.e. 20%.
     */
    private final double baselineCriticalChance = 0.05;

    /**
     * Tower class for the actual tower object when built or being built
     *
     * @param levelSession  The level session that this tower is part of
     */
    public ObsidianQuarryTower(LevelSession levelSession) {
        super(levelSession,
                "Obsidian Quarry",
                20,
                Material.OBSIDIAN,
                EntityType.ENDERMAN,
                key,
                ElementalAttunement.EARTH,
                "obsidianquarrytower");
        // Set here because the parent constructor initialises criticalChance to 0.
        criticalChance = baselineCriticalChance;
        staticKey = getNamespacedKey();
    }

    @Override
    public void generateItemStack() {
        super.generateItemStack();
        this.extraItemStackInfo = Arrays.asList(
                ChatColorConverter.convert("&6Dangerously sharp!"),
                ChatColorConverter.convert("&fTransforms Basic Towers into Sharp Towers."),
                ChatColorConverter.convert("&fMakes towers have a chance to do a critical strike."),
                ChatColorConverter.convert("&fCritical strike chance: 5%"),
                ChatColorConverter.convert("&fCritical strikes deal 1.5x damage."));
        modifyItemStack();
    }

    @Override
    public void upgrade() {
        super.upgrade();
        // Each upgrade adds another 0.05.
        this.criticalChance += baselineCriticalChance;
    }

}
