/*
 * Premade definition of the starter package: one level, wave and NPC file plus one world folder,
 * in the FREE category. It never calls setToggleable, so it keeps the default true and can be
 * enabled or disabled.
 */
package com.lanvitra.eternaltd.config.contentpackages.premade;

import com.lanvitra.eternaltd.config.contentpackages.ContentPackageConfigFields;

import java.util.List;

public class EternalTDTutorialPackage extends ContentPackageConfigFields {
    public EternalTDTutorialPackage() {
        super(
                "eternaltd_tutorial",
                true,
                "&2EternalTD Tutorial",
                List.of("&fThe guided starter map, wave file, NPC, and world template for brand new players."),
                "https://nightbreak.io/plugin/eternaltd/"
        );
        setVersion(1);
        setNightbreakSlug("eternaltd-tutorial");
        setCategory(Category.FREE);
        setLevelFiles(List.of("tutorial.yml"));
        setWaveFiles(List.of("tutorial_waves.yml"));
        setNpcFiles(List.of("tutorial_npc.yml"));
        setWorldFolders(List.of("etd_tutorial"));
    }
}
