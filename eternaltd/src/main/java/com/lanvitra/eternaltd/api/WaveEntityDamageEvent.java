/*
 * A Bukkit event that cannot be cancelled. It reports a damage tower hitting a wave entity and
 * passes a directDamage flag through unchanged, so listeners get both objects and the flag exactly
 * as the caller gave them.
 */
package com.lanvitra.eternaltd.api;

import com.lanvitra.eternaltd.towers.damagetowers.DamageTower;
import com.lanvitra.eternaltd.waveentities.WaveEntity;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class WaveEntityDamageEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    @Getter
    private final DamageTower tower;
    @Getter
    private final WaveEntity waveEntity;
    @Getter
    private final boolean directDamage;

    public WaveEntityDamageEvent(DamageTower tower, WaveEntity waveEntity, boolean directDamage) {
        this.tower = tower;
        this.waveEntity = waveEntity;
        this.directDamage = directDamage;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static class WaveEntityDamageEventCaller {
        /**
         * Builds and fires the event in one call. It cannot be cancelled, so listeners can only
         * observe the hit and the caller has no result to check.
         */
        public static void call(DamageTower tower, WaveEntity waveEntity, boolean directDamage) {
            Bukkit.getPluginManager().callEvent(new WaveEntityDamageEvent(tower, waveEntity, directDamage));
        }
    }
}
