package com.lanvitra.eternaltd.towers.supporttowers.transformationtowers;

import com.lanvitra.eternaltd.level.LevelSession;
import com.lanvitra.eternaltd.magmacore.util.ChatColorConverter;
import com.lanvitra.eternaltd.magmacore.util.Round;
import com.lanvitra.eternaltd.towers.ElementalAttunement;

import java.util.Arrays;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;

/**
 * Earth-attuned transformation tower that gives neighbouring towers an explosion radius: 2.0 at
 * level one plus 0.5 per upgrade.
 */
public class ExplosionFactoryTower extends TransformationTower {
    protected static String key = "explosion_factory";
    @Getter
    protected static NamespacedKey staticKey;
    /**
     * Starting explosion radius. After two upgrades aoeRange is 2.0 + 0.5 + 0.5 = 3.0.
     */
    private final double baselineAoeRange = 2.0;
    private final double upgradeAoeRange = 0.5;

    /**
     * Tower class for the actual tower object when built or being built
     *
     * @param levelSession  The level session that this tower is part of
     */
    public ExplosionFactoryTower(LevelSession levelSession) {
        super(levelSession,
                "Explosion Factory",
                40,
                Material.TNT,
                EntityType.CREEPER,
                key,
                ElementalAttunement.EARTH,
                "explosiontower");
        // Replaces the 0 that SupportTower assigns.
        this.aoeRange = baselineAoeRange;
        staticKey = getNamespacedKey();
    }

    @Override
    public void generateItemStack() {
        super.generateItemStack();
        // The radius line prints the baseline rounded to two decimals. The 1/8 damage share is
        // tooltip text only.
        this.extraItemStackInfo = Arrays.asList(
                ChatColorConverter.convert("&6Blow 'em up!"),
                ChatColorConverter.convert("&fTransforms Basic Towers into Explosive Towers."),
                ChatColorConverter.convert("&fMakes Basic Towers damage mobs in a radius."),
                ChatColorConverter.convert("&fThese also apply your tower's effects, such as freeze!"),
                ChatColorConverter.convert("&fExplosion radius: " + Round.twoDecimalPlaces(baselineAoeRange)),
                ChatColorConverter.convert("&fExplosions deal 1/8 of tower damage"),
                ChatColorConverter.convert("&2The effects spreader and group damage!"));


        modifyItemStack();
    }

    @Override
    public void upgrade() {
        super.upgrade();
        // Each upgrade adds the 0.5 step, not the 2.0 baseline.
        this.aoeRange += upgradeAoeRange;
    }

}
