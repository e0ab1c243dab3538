/*
 * Premade definition of the shared custom models package: the constructor fills the base fields,
 * then sets version 1, the RESOURCES category and a marker file name for detecting its assets.
 * Setting toggleable to false keeps it out of enable/disable toggles.
 */
package com.lanvitra.eternaltd.config.contentpackages.premade;

import com.lanvitra.eternaltd.config.contentpackages.ContentPackageConfigFields;

import java.util.List;

public class EternalTDCustomModelsPackage extends ContentPackageConfigFields {
    public EternalTDCustomModelsPackage() {
        super(
                "eternaltd_custom_models",
                true,
                "&dEternalTD Custom Models",
                List.of(
                        "&fShared custom models for EternalTD NPCs and themed content.",
                        "&7Downloads through EternalTD and imports into FreeMinecraftModels when available."
                ),
                "https://nightbreak.io/plugin/eternaltd/"
        );
        setVersion(1);
        setNightbreakSlug("eternaltd-custom-models");
        setCategory(Category.RESOURCES);
        setToggleable(false);
        setMarkerFileName("eternaltd_custom_models");
        // The two fallback paths differ only in the case of the models directory segment.
        setMarkerFallbackFolders(List.of("FreeMinecraftModels/models/EternalTD default towers",
                "FreeMinecraftModels/Models/EternalTD default towers"));
    }
}
