/*
 * A cancellable Bukkit event that carries the tower about to be placed. TowerPlaceEventCaller
 * fires it and turns the outcome into a yes-or-no answer, so any listener that calls
 * setCancelled(true) vetoes the placement.
 */
package com.lanvitra.eternaltd.api;

import com.lanvitra.eternaltd.towers.Tower;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class TowerPlaceEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    @Getter
    private final Tower tower;
    @Getter
    @Setter
    private boolean cancelled = false;

    public TowerPlaceEvent(Tower tower) {
        this.tower = tower;
    }

    /**
     * Bukkit finds this static method by name when it registers listeners, so it must return the
     * same list as getHandlers.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static class TowerPlaceEventCaller {
        /**
         * @return true when no listener cancelled the placement
         */
        public static boolean call(Tower tower) {
            TowerPlaceEvent event = new TowerPlaceEvent(tower);
            Bukkit.getPluginManager().callEvent(event);
            return !event.isCancelled();
        }
    }
}
