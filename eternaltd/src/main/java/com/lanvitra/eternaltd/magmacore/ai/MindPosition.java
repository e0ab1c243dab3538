package com.lanvitra.eternaltd.magmacore.ai;

/**
 * A point in a world, kept apart from Bukkit's Location.
 */
public final class MindPosition {
}
