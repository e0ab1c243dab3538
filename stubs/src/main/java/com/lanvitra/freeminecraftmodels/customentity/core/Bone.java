// Stand-in for the FreeMinecraftModels plug-in: a model bone (the stand-in has one name-tag bone per model).
package com.lanvitra.freeminecraftmodels.customentity.core;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class Bone {
    private final Entity base;
    private final double height;

    public Bone(Entity base, double height) {
        this.base = base;
        this.height = height;
    }

    /** Follows the model's entity: height blocks above it. */
    public Location getBoneLocation() { return base.getLocation().add(0, height, 0); }
}
