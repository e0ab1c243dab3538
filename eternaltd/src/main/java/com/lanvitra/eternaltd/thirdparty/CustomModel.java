package com.lanvitra.eternaltd.thirdparty;

import com.lanvitra.eternaltd.EternalTD;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;

public class CustomModel {
    //If the plugin is not installed, this will always be null
    private FreeMinecraftModelsModel freeMinecraftModelsModel = null;

    /**
     * Main constructor for CustomModel. Prefer calling generateCustomModel, which handles failures.
     *
     * @param freeMinecraftModelsModel model backing this custom model
     */
    public CustomModel(FreeMinecraftModelsModel freeMinecraftModelsModel) {
        this.freeMinecraftModelsModel = freeMinecraftModelsModel;
    }

    /**
     * Null-proofed semi-constructor for custom models. Returns null if FreeMinecraftModels is not enabled
     * or if the model could not be generated.
     *
     * @param livingEntity livingEntity into which the custom model will be injected
     * @param modelName    Name of the model to generate from
     * @param nameTagName  Override name
     * @return the custom model, or null on failure
     */
    public static CustomModel generateCustomModel(LivingEntity livingEntity, String modelName, String nameTagName) {
        if (EternalTD.freeMinecraftModelsEnabled) {
            FreeMinecraftModelsModel freeMinecraftModelsModel;
            // A RuntimeException thrown while the constructor sets the name tag is rethrown and
            // leaves this method instead of yielding null.
            freeMinecraftModelsModel = new FreeMinecraftModelsModel(modelName, livingEntity.getLocation(), nameTagName);
            if (freeMinecraftModelsModel.isSuccess()) {
                // The entity is removed only after the model exists, so a failed model leaves the
                // original entity in place.
                livingEntity.remove();
                return new CustomModel(freeMinecraftModelsModel);
            } else // If model generation fails
                return null;
        } else // If freeminecraftmodels is not installed.
            return null;
    }

    /**
     * Instances built by generateCustomModel always hold a non-null backing model, which these
     * delegating methods rely on.
     */
    public void remove() {
        freeMinecraftModelsModel.remove();
    }

    public Location getNameTagLocation() {
        return freeMinecraftModelsModel.getNameTagLocation();
    }

    public void setName(String name) {
        freeMinecraftModelsModel.setName(name);
    }
}
