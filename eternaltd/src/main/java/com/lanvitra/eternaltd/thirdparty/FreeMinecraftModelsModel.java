/*
 * Creates a FreeMinecraftModels static entity from a model id at a location and can give it a
 * visible display name. If StaticEntity.create returns null, a warning is logged and staticEntity
 * stays null. isSuccess reports this. The other methods use staticEntity without a check, so
 * callers test isSuccess first.
 */
package com.lanvitra.eternaltd.thirdparty;

import com.lanvitra.eternaltd.magmacore.util.Logger;
import com.lanvitra.freeminecraftmodels.customentity.StaticEntity;

import org.bukkit.Location;

public class FreeMinecraftModelsModel {

    private StaticEntity staticEntity = null;

    public FreeMinecraftModelsModel(String id, Location location, String nameTagName) {
        this.staticEntity = StaticEntity.create(id, location);
        if (this.staticEntity == null) {
            Logger.warn("FMM failed to find a model named " + id + " ! Did you install the models? You have to download them!");
            return;
        }

        try {
            if (nameTagName != null) {
                setName(nameTagName);
            }
        } catch (RuntimeException runtimeException) {
            // If anything fails while initializing the model, delete the model to avoid leaving models lying around
            staticEntity.remove();

            // Rethrown after the model is removed, so the caller still sees the failure.
            throw runtimeException;
        }

    }

    public void remove() {
        staticEntity.remove();
    }

    public void setName(String name) {
        staticEntity.setDisplayName(name);
        staticEntity.setDisplayNameVisible(true);
    }

    public boolean isSuccess() {
        return staticEntity != null;
    }

    public Location getNameTagLocation() {
        // Null when the model has no nametag bones; otherwise the first bone's location.
        if (staticEntity.getNametagBones().isEmpty()) return null;
        return staticEntity.getNametagBones().get(0).getBoneLocation();
    }

}
