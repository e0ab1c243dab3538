/*
 * Queries a mind makes about its target, the nearest player within a radius and line of sight.
 * navigation() returns MindNavigationStatus.idle() unless an implementation overrides it.
 */
package com.lanvitra.eternaltd.magmacore.ai;

import java.util.Optional;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * Minecraft-facing perception facade for a mind.
 */
public interface MindPerception {
    Optional<LivingEntity> currentTarget();

    Optional<Player> nearestPlayer(double radius);

    boolean lineOfSight(LivingEntity other);

    default MindNavigationStatus navigation() {
        return MindNavigationStatus.idle();
    }
}
