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
 * Water-attuned transformation tower whose slowness is the fraction by which damaged mobs are
 * slowed.
 */
public class IceBoxTower extends TransformationTower {
    protected static String key = "ice_box";
    @Getter
    protected static NamespacedKey staticKey;
    /**
     * 0.05 is the tooltip's 5%. Four upgrades raise slowness to 0.05 * 5 = 0.25.
     */
    private final double baselineSlowness = 0.05;

    /**
     * Tower class for the actual tower object when built or being built
     *
     * @param levelSession  The level session that this tower is part of
     */
    public IceBoxTower(LevelSession levelSession) {
        super(levelSession,
                "Ice Box",
                40,
                Material.SNOWBALL,
                EntityType.POLAR_BEAR,
                key,
                ElementalAttunement.WATER,
                "iceboxtower");
        // Overrides the 0 that SupportTower starts with.
        slowness = baselineSlowness;
        staticKey = getNamespacedKey();
    }

    @Override
    public void generateItemStack() {
        super.generateItemStack();
        // The 5 second effect duration appears only in this text; no field here holds it.
        this.extraItemStackInfo = Arrays.asList(
                ChatColorConverter.convert("&6Freeze!"),
                ChatColorConverter.convert("&fTransforms Basic Towers into Ice Towers."),
                ChatColorConverter.convert("&fSlows damaged mobs down by 5%"),
                ChatColorConverter.convert("&fEffects last 5 seconds"),
                ChatColorConverter.convert("&2Really powerful when combined with explosions!"));
        modifyItemStack();
    }

    @Override
    public void upgrade() {
        super.upgrade();
        // Each upgrade adds another 0.05.
        this.slowness += baselineSlowness;
    }

}
