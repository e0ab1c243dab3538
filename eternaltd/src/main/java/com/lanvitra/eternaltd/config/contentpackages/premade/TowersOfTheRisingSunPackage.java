/*
 * Premade definition of a PREMIUM five-map campaign that also repairs older package files. Loading
 * runs the base field processing, then replaces the legacy wave file entry with the current name
 * and writes the corrected list back to the package file.
 */
package com.lanvitra.eternaltd.config.contentpackages.premade;

import com.lanvitra.eternaltd.config.contentpackages.ContentPackageConfigFields;
import com.lanvitra.eternaltd.magmacore.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TowersOfTheRisingSunPackage extends ContentPackageConfigFields {
    private static final String WAVE_FILENAME = "towers_of_the_rising_sun_waves.yml";
    private static final String LEGACY_WAVE_FILENAME = "towers_of_the_rising_sun.yml";

    public TowersOfTheRisingSunPackage() {
        super(
                "towers_of_the_rising_sun",
                true,
                "&cTowers of the Rising Sun",
                List.of("&fA hard EternalTD campaign with five themed maps, waves, worlds, and a dedicated NPC."),
                "https://nightbreak.io/plugin/eternaltd/"
        );
        setVersion(1);
        setNightbreakSlug("towers-of-the-rising-sun");
        setCategory(Category.PREMIUM);
        setLevelFiles(List.of("imperial_grounds.yml", "bulls_eye.yml", "japanese_gardens.yml", "koi_bridges.yml", "lotus_target.yml"));
        setWaveFiles(List.of(WAVE_FILENAME));
        setNpcFiles(List.of("towers_of_the_rising_sun_npc.yml"));
        setWorldFolders(List.of("etd_imperial_grounds", "etd_bulls_eye", "etd_japanese_gardens", "etd_koi_bridges", "etd_lotus_target"));
    }

    @Override
    public void processConfigFields() {
        // The migration checks the wave list as the base processing leaves it.
        super.processConfigFields();
        migrateLegacyWaveFilename();
    }

    private void migrateLegacyWaveFilename() {
        // With no legacy entry there is nothing to change, and no save happens.
        if (!getWaveFiles().contains(LEGACY_WAVE_FILENAME)) return;

        // Copied because the list may be the immutable List.of from the constructor, where
        // replaceAll would throw.
        List<String> corrected = new ArrayList<>(getWaveFiles());
        // Keeps order and other entries: [towers_of_the_rising_sun.yml] becomes
        // [towers_of_the_rising_sun_waves.yml].
        corrected.replaceAll(waveFile -> waveFile.equals(LEGACY_WAVE_FILENAME) ? WAVE_FILENAME : waveFile);
        setWaveFiles(corrected);
        getFileConfiguration().set("waveFiles", corrected);
        try {
            getFileConfiguration().save(getFile());
        } catch (IOException exception) {
            // The field is already corrected in memory even though the file was not saved.
            Logger.warn("Failed to migrate the tracked wave filename in " + getFilename() + "!");
            exception.printStackTrace();
        }
    }
}
