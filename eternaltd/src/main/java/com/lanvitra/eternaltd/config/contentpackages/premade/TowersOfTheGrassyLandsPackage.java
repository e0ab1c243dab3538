/*
 * Premade definition of a five-map campaign built the same way as the others: level files and
 * world folders match by position, so filter.yml pairs with etd_filter, and one wave file and one
 * NPC file cover the package.
 */
package com.lanvitra.eternaltd.config.contentpackages.premade;

import com.lanvitra.eternaltd.config.contentpackages.ContentPackageConfigFields;

import java.util.List;

public class TowersOfTheGrassyLandsPackage extends ContentPackageConfigFields {
    public TowersOfTheGrassyLandsPackage() {
        super(
                "towers_of_the_grassy_lands",
                true,
                "&2Towers of the Grassy Lands",
                List.of("&fThe free starter EternalTD campaign with five easy maps, waves, worlds, and its NPC."),
                "https://nightbreak.io/plugin/eternaltd/"
        );
        setVersion(1);
        setNightbreakSlug("towers-of-the-grassy-lands");
        // FREE, unlike the two PREMIUM five-map campaigns.
        setCategory(Category.FREE);
        setLevelFiles(List.of("tabula_rasa.yml", "filter.yml", "focus.yml", "lakes.yml", "zigzag.yml"));
        setWaveFiles(List.of("towers_of_the_grassy_lands.yml"));
        setNpcFiles(List.of("towers_of_the_grassy_lands.yml"));
        setWorldFolders(List.of("etd_tabula_rasa", "etd_filter", "etd_focus", "etd_lakes", "etd_zigzag"));
    }
}
