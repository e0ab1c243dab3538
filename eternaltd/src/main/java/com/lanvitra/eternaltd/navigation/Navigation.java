package com.lanvitra.eternaltd.navigation;

import org.bukkit.Location;
import org.bukkit.entity.Mob;

public class Navigation {
    /**
     * Hands the destination to the server's pathfinder; called every tick while walking.
     */
    public static void navigate(Mob mob, Location location) {
        // getPathfinder is part of the Paper API, not plain Bukkit.
        mob.getPathfinder().moveTo(location);
    }
}
