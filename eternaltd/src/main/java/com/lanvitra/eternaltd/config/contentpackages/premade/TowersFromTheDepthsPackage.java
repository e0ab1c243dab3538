/*
 * Premade definition of a PREMIUM campaign package with five maps. The five level files and five
 * world folders are listed in the same order, each world being the level name prefixed with etd_,
 * while one wave file and one NPC file are listed for the whole package.
 */
package com.lanvitra.eternaltd.config.contentpackages.premade;

import com.lanvitra.eternaltd.config.contentpackages.ContentPackageConfigFields;

import java.util.List;

public class TowersFromTheDepthsPackage extends ContentPackageConfigFields {
    public TowersFromTheDepthsPackage() {
        super(
                "towers_from_the_depths",
                true,
                "&6Towers from the Depths",
                List.of("&fA medium-difficulty EternalTD campaign with five maps, waves, worlds, and its own NPC."),
                "https://nightbreak.io/plugin/eternaltd/"
        );
        setVersion(1);
        setNightbreakSlug("towers-from-the-depths");
        setCategory(Category.PREMIUM);
        setLevelFiles(List.of("fork.yml", "swirl.yml", "castle_square.yml", "fire_de_lys.yml", "pachinko.yml"));
        setWaveFiles(List.of("towers_from_the_depths.yml"));
        setNpcFiles(List.of("towers_from_the_depths_npc.yml"));
        setWorldFolders(List.of("etd_fork", "etd_swirl", "etd_castle_square", "etd_fire_de_lys", "etd_pachinko"));
    }
}
