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

/**
 * Support tower that raises the attack range of neighbouring damage towers, by 1.5 at level one
 * and 1.5 more per upgrade.
 */
public class SpyglassSupportTower extends SupportTower {
    protected static String key = "spyglass";
    @Getter
    protected static NamespacedKey staticKey;
    /**
     * Range added per level; after two upgrades bonusRange is 1.5 + 1.5 + 1.5 = 4.5.
     */
    private final double baselineBonusRange = 1.5;

    /**
     * Tower class for the actual tower object when built or being built
     *
     * @param levelSession  The level session that this tower is part of
     */
    public SpyglassSupportTower(LevelSession levelSession) {
        super(levelSession,
                "Spyglass Tower",
                20,
                Material.SPYGLASS,
                EntityType.PHANTOM,
                key,
                ElementalAttunement.UNATTUNED,
                "spyglasstower");
        // Set after super() because SupportTower starts every bonus at 0.
        bonusRange = baselineBonusRange;
        // The static key is shared by all instances and is reassigned by each construction.
        staticKey = getNamespacedKey();
    }

    @Override
    public void generateItemStack() {
        super.generateItemStack();
        // The tooltip quotes the baseline bonus, rounded to two decimals.
        this.extraItemStackInfo = Arrays.asList(
                ChatColorConverter.convert("&6See farther!"),
                ChatColorConverter.convert("&fIncreases attack range by " + Round.twoDecimalPlaces(baselineBonusRange)));
        modifyItemStack();
    }

    @Override
    public void upgrade() {
        super.upgrade();
        this.bonusRange += baselineBonusRange;
    }

}
