/*
 * A Bukkit event that cannot be cancelled. It fires at the start of every construction phase, the
 * first one included, after the session's state is CONSTRUCTION and before the countdown starts.
 */
package com.lanvitra.eternaltd.api;

import com.lanvitra.eternaltd.level.LevelSession;

import lombok.Getter;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class WaveConstructionPhaseStartEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    @Getter
    private final LevelSession levelSession;

    public WaveConstructionPhaseStartEvent(LevelSession levelSession) {
        this.levelSession = levelSession;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
