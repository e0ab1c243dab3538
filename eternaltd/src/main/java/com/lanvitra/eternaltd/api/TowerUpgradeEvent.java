/*
 * A cancellable Bukkit event that LevelSession.upgrade fires only once the player's currency
 * covers the cost. Cancelling it leaves the tower as it was and the currency untouched, and the
 * player is told so.
 */
package com.lanvitra.eternaltd.api;

import com.lanvitra.eternaltd.towers.Tower;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class TowerUpgradeEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    @Getter
    private final Tower tower;
    @Getter
    @Setter
    private boolean cancelled = false;

    public TowerUpgradeEvent(Tower tower) {
        this.tower = tower;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
