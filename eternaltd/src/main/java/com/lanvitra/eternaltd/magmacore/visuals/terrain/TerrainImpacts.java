/*
 * Static entry point for terrain impacts. crack wraps a center location in a request, and show
 * passes any request on to TerrainImpactService.
 */
package com.lanvitra.eternaltd.magmacore.visuals.terrain;

import org.bukkit.Location;

/**
 * Public MagmaCore terrain impact entry point.
 */
public final class TerrainImpacts {
    private TerrainImpacts() {
    }

    public static TerrainImpactHandle crack(Location center) {
        // A null center returns an inactive handle instead of building a request.
        if (center == null) return TerrainImpactHandle.inactive();
        return show(new TerrainImpactRequest(center));
    }

    public static TerrainImpactHandle show(TerrainImpactRequest request) {
        return TerrainImpactService.show(request);
    }
}
