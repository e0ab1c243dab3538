// Stand-in for the Paper server API.
package com.destroystokyo.paper.entity;

import org.bukkit.Location;

/** Paper's mob pathfinder: the stand-in walks the mob straight toward the target each tick. */
public interface Pathfinder {
    boolean moveTo(Location location);
}
