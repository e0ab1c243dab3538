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

@Getter
public class SupportTower extends Tower {
    protected double attackSpeedIncrease = 0;
    protected double bonusRange = 0;
    protected int beamGenerators = 0;
    protected double aoeRange = 0;
    protected double slowness = 0;
    protected double armorDamagePercentage = 0;
    protected double currencyBonus = 0;
    protected double criticalChance = 0;
    protected double damageDealtAsFireDot = 0;

    /**
     * Tower class for the actual tower object when built or being built
     *
     * @param levelSession          The level session that this tower is part of
     * @param name                  Name
     * @param cost                  In-game currency cost to buy this tower
     * @param itemStackMaterial     Material of the tower's item
     * @param towerEntityType       Entity type of the tower
     * @param persistentMetadataKey Static Key used to identify Towers
     * @param elementalAttunement   Inherent element of this tower
     * @param towerModelID          ID of the tower's model
     */
    public SupportTower(LevelSession levelSession, String name, int cost,
                        Material itemStackMaterial, EntityType towerEntityType,
                        String persistentMetadataKey,
                        ElementalAttunement elementalAttunement,
                        String towerModelID) {
        super(levelSession, name, cost, itemStackMaterial, towerEntityType, persistentMetadataKey, elementalAttunement, towerModelID);
    }

    @Override
    public boolean build(Location location) {
        // A failed build returns here, so no neighbour is refreshed and no attunement display is
        // spawned.
        if (!super.build(location)) return false;
        // Damage towers next to this square recompute their bonuses now that this tower is built.
        triggerDamageTowerUpdate();
        super.updateModel();
        attunementDisplay();
        return true;
    }

    @Override
    public void upgrade() {
        super.upgrade();
        triggerDamageTowerUpdate();
    }

    /**
     * The attunement label goes at the model's name tag when a model exists, otherwise at the
     * entity's eye height.
     */
    private void attunementDisplay() {
        if (towerModel != null)
            elementalAttunementDisplay = SpecialEntitySpawn.spawnVisualArmorStand(towerModel.getNameTagLocation(), getOriginalElementalAttunement().inGameDisplay, 0);
        else
            elementalAttunementDisplay = SpecialEntitySpawn.spawnVisualArmorStand(livingEntity.getEyeLocation(), getOriginalElementalAttunement().inGameDisplay, 0);
    }

    @Override
    public void remove() {
        super.remove();
        // Runs after super.remove(), so neighbouring damage towers recompute once this tower is
        // removed.
        triggerDamageTowerUpdate();
        if (towerModel != null)
            towerModel.remove();
    }

    private void triggerDamageTowerUpdate() {
        // The loop variable shadows the gridSquare field. getTowerNeighbors() is read from the
        // field once, before the variable exists. Only direct neighbours are visited, and towers
        // that are not damage towers are skipped.
        for (GridSquare gridSquare : gridSquare.getTowerNeighbors()) {
            if (gridSquare.getTower() instanceof DamageTower damageTower)
                damageTower.updateBonuses();
        }
    }
}
