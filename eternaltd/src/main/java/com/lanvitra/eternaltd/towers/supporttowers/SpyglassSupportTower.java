/*
 * A support tower that widens the attack range of neighbouring damage towers. The constructor sets
 * bonusRange to 1.5, each upgrade adds another 1.5, and the item description quotes only the 1.5
 * step.
 */
package com.lanvitra.eternaltd.towers.supporttowers;

import com.lanvitra.eternaltd.level.LevelSession;
import com.lanvitra.eternaltd.magmacore.util.ChatColorConverter;
import com.lanvitra.eternaltd.magmacore.util.Round;
import com.lanvitra.eternaltd.towers.ElementalAttunement;

import java.util.Arrays;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;

public class SpyglassSupportTower extends SupportTower {

    protected static String key = "spyglass";
    @Getter
    protected static NamespacedKey staticKey;
    /**
     * The step used both as the starting bonus and as the increment per upgrade, so two upgrades
     * give 1.5 + 1.5 + 1.5 = 4.5.
     */
    private final double baselineBonusRange = 1.5;

    public SpyglassSupportTower(LevelSession levelSession) {

        super(levelSession, "Spyglass Tower", 20, Material.SPYGLASS, EntityType.PHANTOM, key, ElementalAttunement.UNATTUNED, "spyglasstower");
        bonusRange = baselineBonusRange;
        // staticKey is static, so every new instance overwrites it and all instances see the value
        // from the last construction.
        staticKey = getNamespacedKey();
    }

    @Override
    public void generateItemStack() {
        super.generateItemStack();
        // The shown number is the baseline, not the current upgraded bonusRange.
        extraItemStackInfo = Arrays.asList(
                ChatColorConverter.convert("&6See farther!"),
                ChatColorConverter.convert("&fIncreases attack range by " + Round.twoDecimalPlaces(baselineBonusRange))
        );
        modifyItemStack();
    }

    protected void applyUpgradeBonuses() {
        bonusRange += baselineBonusRange;
    }

}
