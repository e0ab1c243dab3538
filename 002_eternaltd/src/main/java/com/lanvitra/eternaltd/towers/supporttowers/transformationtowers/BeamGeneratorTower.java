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
 * Holds a count of beam generators rather than a fractional bonus. The count is 1 when built and
 * rises by 1 per upgrade.
 */
public class BeamGeneratorTower extends TransformationTower {
    protected static String key = "beam_generator";
    @Getter
    protected static NamespacedKey staticKey;

    /**
     * Tower class for the actual tower object when built or being built
     *
     * @param levelSession  The level session that this tower is part of
     */
    public BeamGeneratorTower(LevelSession levelSession) {
        super(levelSession,
                "Beam Generator",
                40,
                Material.BEACON,
                EntityType.GUARDIAN,
                key,
                ElementalAttunement.AIR,
                "beamgeneratortower");
        // The field starts at 0 in SupportTower, so this increment makes a new tower count as 1.
        beamGenerators++;
        staticKey = getNamespacedKey();
    }

    @Override
    public void generateItemStack() {
        super.generateItemStack();
        // The 0.5/second rate, the 1/8 damage share and the 3x hit after a 3 second charge exist
        // only in this text; no field here stores them.
        this.extraItemStackInfo = Arrays.asList(
                ChatColorConverter.convert("&6Fire beams!"),
                ChatColorConverter.convert("&fTransforms Basic Towers into Beam Towers."),
                ChatColorConverter.convert("&fChanges base attack speed to 0.5/second"),
                ChatColorConverter.convert("&fChanges base damage to 1/8 of tower damage"),
                ChatColorConverter.convert("&fDeals 3x damage after 3 second charge!"),
                ChatColorConverter.convert("&2The best boss buster!"));
        modifyItemStack();
    }

    @Override
    public void upgrade() {
        super.upgrade();
        // After two upgrades beamGenerators is 3.
        this.beamGenerators++;
    }

}
