/*
 * Finds a TerrainImpactRenderer through ServiceLoader on the first show call and passes every
 * request to it. The method is synchronized, so only one thread does the lookup. When no renderer
 * is found, each call returns the inactive handle.
 */
package com.lanvitra.eternaltd.magmacore.visuals.terrain;

import java.util.ServiceLoader;

/**
 * Hands requests to the first TerrainImpactRenderer found through ServiceLoader, looked up once.
 */
final class TerrainImpactService {
    private static TerrainImpactRenderer renderer;
    private static boolean looked = false;

    private TerrainImpactService() {
    }

    static synchronized TerrainImpactHandle show(TerrainImpactRequest request) {
        if (!looked) {
            // The flag is set before loading, so a null result is kept and the lookup is not
            // repeated.
            looked = true;
            renderer = ServiceLoader.load(TerrainImpactRenderer.class, TerrainImpactService.class.getClassLoader())
                    .findFirst().orElse(null);
        }
        if (renderer == null) return TerrainImpactHandle.inactive();
        return renderer.show(request);
    }
}
