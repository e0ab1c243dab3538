/*
 * A Bukkit event that cannot be cancelled, for the death of a wave entity. Its caller also pays
 * the bounty into the entity's session and shows the amount as floating gold text at the entity's
 * eyes.
 */
package com.lanvitra.eternaltd.api;

import com.lanvitra.eternaltd.util.SpecialEntitySpawn;
import com.lanvitra.eternaltd.waveentities.WaveEntity;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class WaveEntityDeathEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    @Getter
    private final WaveEntity waveEntity;

    public WaveEntityDeathEvent(WaveEntity waveEntity) {
        this.waveEntity = waveEntity;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static class WaveEntityDeathEventCaller {
        /**
         * Fires the event, then pays the bounty (already raised by the killing tower's currency
         * bonus) to the entity's level session.
         */
        public static void call(WaveEntity waveEntity) {
            // Fired before the payout, so listeners see the session's currency without this
            // bounty.
            Bukkit.getPluginManager().callEvent(new WaveEntityDeathEvent(waveEntity));
            // A bounty of zero or less pays nothing and shows no text, so a worthless kill leaves
            // the currency and the status message alone.
            if (waveEntity.getBounty() <= 0) return;
            waveEntity.getLevelSession().addCurrency(waveEntity.getBounty());
            SpecialEntitySpawn.spawnGoldArmorStand(waveEntity.getLivingEntity().getEyeLocation(), "&6+" + waveEntity.getBounty());
        }
    }
}
