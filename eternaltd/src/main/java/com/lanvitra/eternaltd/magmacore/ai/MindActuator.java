/*
 * Commands a mind sends to a body for moving, looking, jumping, targeting and attacking.
 * steerFlight returns false unless an implementation overrides it, so bodies without flight
 * support need not override it.
 */
package com.lanvitra.eternaltd.magmacore.ai;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public interface MindActuator {

    boolean moveTo(Location destination, double speed);

    default boolean steerFlight(Vector velocity) {
        return false;
    }

    void stopMoving();

    void lookAt(Location location);

    void jump();

    void setTarget(LivingEntity target);

    void clearTarget();

    void attack(LivingEntity target);

    void stopAll();
}
