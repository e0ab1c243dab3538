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
 * At a cost of 100, the priciest tower shown. currencyBonus is the extra fraction of kill gold
 * earned by attached towers.
 */
public class GoldMineTower extends TransformationTower {
    protected static String key = "gold_mine";
    @Getter
    protected static NamespacedKey staticKey;
    /**
     * 0.1 matches the tooltip's 10%. Each upgrade adds another 0.1, so two upgrades give 0.3.
     */
    private final double baselineCurrencyBonus = 0.1;

    /**
     * Tower class for the actual tower object when built or being built
     *
     * @param levelSession  The level session that this tower is part of
     */
    public GoldMineTower(LevelSession levelSession) {
        super(levelSession,
                "Gold Mine",
                100,
                Material.GOLD_ORE,
                EntityType.VILLAGER,
                key,
                ElementalAttunement.UNATTUNED,
                "goldminetower");
        // Set after super() because the parent constructor leaves currencyBonus at 0.
        currencyBonus = baselineCurrencyBonus;
        staticKey = getNamespacedKey();
    }

    @Override
    public void generateItemStack() {
        super.generateItemStack();
        this.extraItemStackInfo = Arrays.asList(
                ChatColorConverter.convert("&6Get that gold!"),
                ChatColorConverter.convert("&fMakes towers attached to this one get extra gold from kills."),
                ChatColorConverter.convert("&fExtra gold: 10%"));
        modifyItemStack();
    }

    @Override
    public void upgrade() {
        super.upgrade();
        // Growth is linear, one baseline step per upgrade.
        this.currencyBonus += baselineCurrencyBonus;
    }

}
