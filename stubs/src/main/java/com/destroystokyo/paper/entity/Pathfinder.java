// Stand-in for the Paper server API.
package com.destroystokyo.paper.entity;

import org.bukkit.Location;
import org.bukkit.entity.Mob;

/** Paper's mob pathfinder: the stand-in walks the mob straight toward the target each tick. */
public interface Pathfinder {
    Mob getEntity();
    boolean moveTo(Location location);
    boolean moveTo(Location location, double speed);
    void stopPathfinding();
    boolean hasPath();
}
