/*
 * Builds the support tower that sets the inherited slowness. The constructor seeds slowness with
 * 0.05 and records the class-wide key, generateItemStack adds lore that states the slow and its
 * duration, and each applyUpgradeBonuses call adds another 0.05.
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

public class IceBoxTower extends TransformationTower {


    protected static String key = "ice_box";
    @Getter
    protected static NamespacedKey staticKey;
    private final double baselineSlowness = 0.05;

    public IceBoxTower(LevelSession levelSession) {

        super(levelSession, "Ice Box", 40, Material.SNOWBALL, EntityType.POLAR_BEAR, key, ElementalAttunement.WATER, "iceboxtower");
        slowness = baselineSlowness;
        staticKey = getNamespacedKey();
    }

    @Override
    public void generateItemStack() {
        super.generateItemStack();
        // The slow percentage is (int) (0.05 * 100) = 5, computed from the constant baseline, so
        // the text reads 5% whatever slowness has grown to.
        extraItemStackInfo = Arrays.asList(
                ChatColorConverter.convert("&6Freeze!"),
                ChatColorConverter.convert("&fTransforms Basic Towers into Ice Towers."),
                ChatColorConverter.convert("&fSlows damaged mobs down by " + (int) (baselineSlowness * 100) + "%"),
                ChatColorConverter.convert("&fEffects last 5 seconds"),
                ChatColorConverter.convert("&2Really powerful when combined with explosions!")
        );
        modifyItemStack();
    }

    /**
     * Two calls take slowness from 0.05 to about 0.15, and nothing in this class bounds it.
     */
    protected void applyUpgradeBonuses() {
        slowness += baselineSlowness;
    }


}
