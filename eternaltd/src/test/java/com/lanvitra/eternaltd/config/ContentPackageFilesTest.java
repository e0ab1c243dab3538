/*
 * Checks that the first start writes one YAML file per premade content package, each holding that
 * package's fields. It also checks that a second start over the same folder reads back three kinds
 * of edits: a disabled flag, a wave-file list whose old Rising Sun name is rewritten, and an
 * admin's own package file that holds only a name and a level list.
 */
package com.lanvitra.eternaltd.config;

import com.lanvitra.eternaltd.MetadataHandler;
import com.lanvitra.eternaltd.config.contentpackages.ContentPackageConfigFields;
import com.lanvitra.eternaltd.config.contentpackages.premade.EternalTDCustomModelsPackage;
import com.lanvitra.eternaltd.config.contentpackages.premade.EternalTDHubWorldPackage;
import com.lanvitra.eternaltd.config.contentpackages.premade.EternalTDTutorialPackage;
import com.lanvitra.eternaltd.config.contentpackages.premade.TowersFromTheDepthsPackage;
import com.lanvitra.eternaltd.config.contentpackages.premade.TowersOfTheGrassyLandsPackage;
import com.lanvitra.eternaltd.config.contentpackages.premade.TowersOfTheRisingSunPackage;
import com.lanvitra.eternaltd.content.ETDPackage;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ContentPackageFilesTest {
    /**
     * Each call loads plugin.yml into a fresh server on the same folder, so the second start sees
     * the files left by the first.
     */
    private static StandInServer start(Path folder) {
        StandInServer server = StandInServer.start(folder, false);
        server.loadPlugin("plugin.yml");
        server.enableAll();
        return server;
    }

    @Test
    void premadePackagesAreWrittenAndEditsSurviveARestart(@TempDir Path folder) throws Exception {
        StandInServer server = start(folder);
        File packages = new File(MetadataHandler.PLUGIN.getDataFolder(), "content_packages");
        // Expected values come from the premade classes themselves, so the loop follows any change
        // to their fields.
        List<ContentPackageConfigFields> premade = List.of(new EternalTDTutorialPackage(), new EternalTDHubWorldPackage(),
                new EternalTDCustomModelsPackage(), new TowersOfTheGrassyLandsPackage(), new TowersFromTheDepthsPackage(),
                new TowersOfTheRisingSunPackage());
        for (ContentPackageConfigFields expected : premade) {
            // Each package is written to content_packages as its getFilename() plus ".yml".
            YamlConfiguration written = YamlConfiguration.loadConfiguration(new File(packages, expected.getFilename() + ".yml"));
            assertEquals(expected.getName(), written.getString("name"));
            // Every premade file is written with version 1.
            assertEquals(1, written.getInt("version"));
            assertEquals(expected.getNightbreakSlug(), written.getString("nightbreakSlug"));
            assertEquals(expected.getLevelFiles(), written.getStringList("levelFiles"));
            assertEquals(expected.getWaveFiles(), written.getStringList("waveFiles"));
            assertEquals(expected.getWorldFolders(), written.getStringList("worldFolders"));
            // A file without a category key reads as "FREE", so free packages pass whether or not
            // the key is written.
            assertEquals(expected.getCategory().name(), written.getString("category", "FREE"));
            assertTrue(written.getBoolean("isEnabled"));
        }
        // The count is six, the same as the premade list, so the first start registers no other
        // packages.
        assertEquals(6, ETDPackage.getEtdPackages().size());

        // A disabled package, a file still listing the old Rising Sun wave file and a package of
        // the admin's own are all read on the next start.
        File tutorialFile = new File(packages, "eternaltd_tutorial.yml");
        YamlConfiguration tutorial = YamlConfiguration.loadConfiguration(tutorialFile);
        tutorial.set("isEnabled", false);
        tutorial.save(tutorialFile);
        File risingSunFile = new File(packages, "towers_of_the_rising_sun.yml");
        YamlConfiguration risingSun = YamlConfiguration.loadConfiguration(risingSunFile);
        risingSun.set("waveFiles", List.of("towers_of_the_rising_sun.yml", "extra.yml"));
        risingSun.save(risingSunFile);
        YamlConfiguration own = new YamlConfiguration();
        own.set("name", "&eMy Pack");
        own.set("levelFiles", List.of("mine.yml"));
        own.save(new File(packages, "my_pack.yml"));
        // The server stops before the restart, so the edited files are read again on enable.
        server.stop();

        server = start(folder);
        try {
            // The disabled flag survives both in the loaded fields and in the file on disk.
            assertFalse(ETDPackage.getEtdPackages().get("eternaltd_tutorial").getContentPackageConfigFields().isEnabled());
            assertFalse(YamlConfiguration.loadConfiguration(tutorialFile).getBoolean("isEnabled"));
            // Migration replaces only the old entry: "towers_of_the_rising_sun.yml" becomes
            // "towers_of_the_rising_sun_waves.yml", while "extra.yml" stays second.
            List<String> migrated = List.of("towers_of_the_rising_sun_waves.yml", "extra.yml");
            assertEquals(migrated, ETDPackage.getEtdPackages().get("towers_of_the_rising_sun").getContentPackageConfigFields().getWaveFiles());
            // The rewritten list is also saved back into the file.
            assertEquals(migrated, YamlConfiguration.loadConfiguration(risingSunFile).getStringList("waveFiles"));
            // The admin's package is keyed by its full file name "my_pack.yml", while premade
            // packages are keyed without the extension, such as "eternaltd_tutorial".
            ContentPackageConfigFields mine = ETDPackage.getEtdPackages().get("my_pack.yml").getContentPackageConfigFields();
            assertEquals("&eMy Pack", mine.getName());
            assertEquals(List.of("mine.yml"), mine.getLevelFiles());
            // With no category in the file, the package falls back to FREE.
            assertEquals(ContentPackageConfigFields.Category.FREE, mine.getCategory());
        } finally {
            server.stop();
        }
    }
}
