package com.lanvitra.eternaltd.magmacore.visuals.terrain;

import org.bukkit.Location;

/**
 * Where a terrain impact is shown.
 */
public record TerrainImpactRequest(Location center) {}
