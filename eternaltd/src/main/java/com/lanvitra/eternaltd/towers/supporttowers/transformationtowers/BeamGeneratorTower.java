/*
 * An Air support tower costing 40 that contributes one beam generator, plus one per
 * applyUpgradeBonuses call. DamageTower sums these counts, switches its neighbour to the 5-tick
 * beam interval, and shortens the charge by 3 ticks per extra generator. The lore's 0.25s equals
 * those 5 ticks at 20 ticks per second.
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

public class BeamGeneratorTower extends TransformationTower {

    protected static String key = "beam_generator";
    @Getter
    protected static NamespacedKey staticKey;

    public BeamGeneratorTower(LevelSession levelSession) {

        super(levelSession, "Beam Generator", 40, Material.BEACON, EntityType.GUARDIAN, key, ElementalAttunement.AIR, "beamgeneratortower");
        // Counts up from the value left by the parent constructor.
        beamGenerators++;
        staticKey = getNamespacedKey();
    }

    @Override
    public void generateItemStack() {
        super.generateItemStack();
        extraItemStackInfo = Arrays.asList(
                ChatColorConverter.convert("&6Fire beams!"),
                ChatColorConverter.convert("&fTransforms Basic Towers into Beam Towers."),
                ChatColorConverter.convert("&fChanges base attack speed to " + Round.twoDecimalPlaces(0.25) + "s per attack"),
                ChatColorConverter.convert("&fChanges base damage to 1/8 of tower damage"),
                ChatColorConverter.convert("&fDeals 3x damage after 3 second charge!"),
                ChatColorConverter.convert("&2The best boss buster!")
        );
        modifyItemStack();
    }

    protected void applyUpgradeBonuses() {
        // A second generator cuts a neighbour's charge from 60 to 57 ticks.
        beamGenerators++;
    }

}
