package com.lanvitra.eternaltd.magmacore.visuals.terrain;

/**
 * A shown terrain impact; the inactive handle stands for one that was never shown.
 */
public interface TerrainImpactHandle {
    boolean isActive();

    static TerrainImpactHandle inactive() {
        // Always answers false; a lambda works because isActive is the only abstract method.
        return () -> false;
    }
}
