package com.lanvitra.eternaltd.magmacore.visuals.terrain;

/**
 * Renderer SPI for the terrain impact API.
 */
public interface TerrainImpactRenderer extends AutoCloseable {
    TerrainImpactHandle show(TerrainImpactRequest request);

    /**
     * Renderers without resources to release need not override this; the default also drops the
     * checked exception from AutoCloseable.
     */
    @Override
    default void close() {
    }
}
