package com.lanvitra.eternaltd.towers.supporttowers.transformationtowers;

import com.lanvitra.eternaltd.level.LevelSession;
import com.lanvitra.eternaltd.towers.ElementalAttunement;
import com.lanvitra.eternaltd.towers.supporttowers.SupportTower;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

/**
 * Adds no state or behaviour beyond SupportTower. Build, upgrade and removal refresh neighbouring
 * damage towers exactly as SupportTower does.
 */
public class TransformationTower extends SupportTower {
    /**
     * Tower class for the actual tower object when built or being built
     *
     * @param levelSession        The level session that this tower is part of
     * @param name                Name
     * @param cost                In-game currency cost to buy this tower
     * @param itemStackMaterial   Material of the tower's item
     * @param towerEntityType     Entity type of the tower
     * @param persistentKey       Static Key used to identify Towers
     * @param elementalAttunement Inherent element of this tower
     * @param towerModelID        ID of the tower's model
     */
    public TransformationTower(LevelSession levelSession, String name, int cost,
                               Material itemStackMaterial, EntityType towerEntityType,
                               String persistentKey,
                               ElementalAttunement elementalAttunement,
                               String towerModelID) {
        // All arguments pass through unchanged. persistentKey is the value SupportTower calls
        // persistentMetadataKey.
        super(levelSession, name, cost, itemStackMaterial, towerEntityType, persistentKey, elementalAttunement, towerModelID);
    }
}
