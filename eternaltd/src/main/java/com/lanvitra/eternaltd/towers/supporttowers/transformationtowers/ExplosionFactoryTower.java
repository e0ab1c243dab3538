/*
 * Builds the support tower that sets the inherited aoeRange. The constructor seeds aoeRange with 2
 * and records the class-wide key, generateItemStack adds the lore lines, and each
 * applyUpgradeBonuses call widens the radius by 0.5.
 */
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

public class ExplosionFactoryTower extends TransformationTower {


    protected static String key = "explosion_factory";
    /**
     * staticKey has no initializer and is only assigned in the constructor, so the static Lombok
     * getter returns null until the first instance is built, and each new instance overwrites it.
     */
    @Getter
    protected static NamespacedKey staticKey;
    private final double baselineAoeRange = 2;
    private final double upgradeAoeRange = 0.5;

    public ExplosionFactoryTower(LevelSession levelSession) {

        super(levelSession, "Explosion Factory", 40, Material.TNT, EntityType.CREEPER, key, ElementalAttunement.EARTH, "explosiontower");
        aoeRange = baselineAoeRange;
        staticKey = getNamespacedKey();
    }

    @Override
    public void generateItemStack() {
        super.generateItemStack();
        // The lore is assigned after the base item is generated and before modifyItemStack runs.
        // It shows the constant baseline radius, not the current aoeRange.
        extraItemStackInfo = Arrays.asList(
                ChatColorConverter.convert("&6Blow 'em up!"),
                ChatColorConverter.convert("&fTransforms Basic Towers into Explosive Towers."),
                ChatColorConverter.convert("&fMakes Basic Towers damage mobs in a radius."),
                ChatColorConverter.convert("&fThese also apply your tower's effects, such as freeze!"),
                ChatColorConverter.convert("&fExplosion radius: " + Round.twoDecimalPlaces(baselineAoeRange)),
                ChatColorConverter.convert("&fExplosions deal 1/4 of tower damage"),
                ChatColorConverter.convert("&2The effects spreader and group damage!")
        );
        modifyItemStack();
    }

    /**
     * Each call adds 0.5, so two calls take the radius from 2 to 3.
     */
    protected void applyUpgradeBonuses() {
        aoeRange += upgradeAoeRange;
    }


}
