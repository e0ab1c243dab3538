/*
 * Base for towers that give bonuses to adjacent damage towers instead of attacking. The bonus
 * fields default to zero and subclasses set only those they grant. Building, upgrading and
 * removing each end by telling every neighbouring DamageTower to call updateBonuses, so those
 * towers re-read the bonuses after every change. The final upgrade method fixes the order: base
 * upgrade, then the subclass hook, then the notification.
 */
package com.lanvitra.eternaltd.towers.supporttowers;

import com.lanvitra.eternaltd.config.GridSquare;
import com.lanvitra.eternaltd.level.LevelSession;
import com.lanvitra.eternaltd.towers.ElementalAttunement;
import com.lanvitra.eternaltd.towers.Tower;
import com.lanvitra.eternaltd.towers.damagetowers.DamageTower;
import com.lanvitra.eternaltd.util.SpecialEntitySpawn;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;

public class SupportTower extends Tower {

    /**
     * Neighbouring damage towers read these values through the generated getters when they
     * recompute their bonuses.
     */
    @Getter
    protected double attackSpeedIncrease = 0;
    @Getter
    protected double bonusRange = 0;
    @Getter
    protected int beamGenerators = 0;
    @Getter
    protected double aoeRange = 0;
    @Getter
    protected double slowness = 0;
    @Getter
    protected double armorDamagePercentage = 0;
    @Getter
    protected double currencyBonus = 0;
    @Getter
    protected double criticalChance = 0;
    @Getter
    protected double damageDealtAsFireDot = 0;

    public SupportTower(LevelSession levelSession, String name, int cost, Material itemStackMaterial, EntityType towerEntityType, String persistentMetadataKey, ElementalAttunement elementalAttunement, String towerModelID) {
        super(levelSession, name, cost, itemStackMaterial, towerEntityType, persistentMetadataKey, elementalAttunement, towerModelID);
    }

    @Override
    public boolean build(Location location) {
        // On a failed placement, returns early, so no neighbours are notified and no attunement
        // display is spawned.
        if (!super.build(location)) return false;
        triggerDamageTowerUpdate();
        attunementDisplay();
        return true;
    }

    /**
     * Final so that subclasses can't reorder the steps. Neighbours are notified only after
     * applyUpgradeBonuses, so they read the new values.
     */
    public final void upgrade() {
        super.upgrade();
        applyUpgradeBonuses();
        triggerDamageTowerUpdate();
    }

    /**
     * Empty by default, so a support tower without an override gains nothing from an upgrade.
     */
    protected void applyUpgradeBonuses() {
    }

    private void attunementDisplay() {
        // Puts the display at the model's name tag when there is a model, or otherwise at the
        // living entity's eyes.
        if (towerModel != null)
            elementalAttunementDisplay = SpecialEntitySpawn.spawnVisualArmorStand(
                    towerModel.getNameTagLocation(),
                    getOriginalElementalAttunement().inGameDisplay,
                    0);
        else
            elementalAttunementDisplay = SpecialEntitySpawn.spawnVisualArmorStand(
                    livingEntity.getEyeLocation(),
                    getOriginalElementalAttunement().inGameDisplay,
                    0);
    }

    @Override
    public void remove() {
        super.remove();
        // Runs after the base removal, so neighbours recompute once this tower's removal has been
        // done.
        triggerDamageTowerUpdate();
    }

    private void triggerDamageTowerUpdate() {
        // The pattern match skips squares whose tower isn't a DamageTower, including a null tower.
        for (GridSquare neighbor : gridSquare.getTowerNeighbors())
            if (neighbor.getTower() instanceof DamageTower damageTower)
                damageTower.updateBonuses();
    }

}
