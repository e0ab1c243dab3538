/*
 * Writes four level files and one waves file into a running plugin's data folder, reloads, and
 * checks how the waves file is parsed and which levels count as unusable. A player then tries to
 * start the two broken levels, and the test checks both refusal messages and that no world copy
 * was made.
 */
package com.lanvitra.eternaltd.config;

import com.lanvitra.eternaltd.MetadataHandler;
import com.lanvitra.eternaltd.commands.ReloadCommand;
import com.lanvitra.eternaltd.config.levels.LevelsConfigFields;
import com.lanvitra.eternaltd.config.waves.WavesConfigFields;
import com.lanvitra.eternaltd.waveentities.WaveEntity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LevelsConfigFieldsTest {
    /**
     * Every level gets world "etd_test" and the same three floor points; only the waves file name
     * and the start and end lists vary. The file is saved under levels/ with levelName equal to
     * its file name.
     */
    private static void level(File dataFolder, String file, String waves, List<String> start, List<String> end) throws Exception {
        YamlConfiguration level = new YamlConfiguration();
        level.set("levelName", file);
        level.set("worldName", "etd_test");
        level.set("wavesFile", waves);
        level.set("levelLocations", List.of("0,64,0", "3,64,0", "6,64,0"));
        level.set("startLocation", start);
        level.set("endLocation", end);
        level.save(new File(dataFolder, "levels/" + file));
    }

    @Test
    void levelsWithoutWavesOrCoordinatesAreRefused(@TempDir Path folder) throws Exception {
        StandInServer server = StandInServer.start(folder, false);
        server.loadPlugin("plugin.yml");
        server.enableAll();
        try {
            File dataFolder = MetadataHandler.PLUGIN.getDataFolder();
            // An empty level.dat in worlds/etd_test is enough for the plugin to accept the world.
            Files.createDirectories(dataFolder.toPath().resolve("worlds/etd_test"));
            Files.writeString(dataFolder.toPath().resolve("worlds/etd_test/level.dat"), "");
            level(dataFolder, "good.yml", "test_waves.yml", List.of("0,64,0"), List.of("6,64,0"));
            level(dataFolder, "no_waves.yml", "missing.yml", List.of("0,64,0"), List.of("6,64,0"));
            // "0,64" has two parts, which ConfigurationLocation.deserialize rejects with null, so
            // this level has no usable start.
            level(dataFolder, "bad_start.yml", "test_waves.yml", List.of("0,64"), List.of("6,64,0"));
            // An empty end list leaves this level without an exit.
            level(dataFolder, "no_exit.yml", "test_waves.yml", List.of("0,64,0"), List.of());
            Files.createDirectories(dataFolder.toPath().resolve("waves"));
            // The wave-1 skeleton entry is lower case, with amount 3 and two modifiers, and the
            // second wave-1 entry names no real mob. The sudden-death entry uses an upper-case
            // type.
            Files.writeString(dataFolder.toPath().resolve("waves/test_waves.yml"), """
                    baseMobAmount: 4
                    waves:
                      1:
                      - entityType: skeleton
                        amount: 3
                        modifiers: [fast, boss]
                        healthMultiplier: 2
                      - entityType: not_a_mob
                    suddenDeathWaves:
                      2:
                      - entityType: CREEPER
                    prewaveMessages:
                      1:
                      - '&aGet ready'
                    """);
            // The files were written after enable, so a reload is needed for them to be read.
            ReloadCommand.reloadPlugin(Bukkit.getConsoleSender());

            Map<String, LevelsConfigFields> levels = LevelsConfigFields.getLevels();
            assertTrue(levels.get("good.yml").hasUsableCoordinates());
            WavesConfigFields waves = levels.get("good.yml").getWavesConfigFields();
            assertEquals(4, waves.getBaseMobAmount());
            List<WaveEntity> first = waves.getWaveEntities().get(1);
            // The count is three because amount 3 expands the skeleton entry into three entities
            // and "not_a_mob" adds none.
            assertEquals(3, first.size());
            // Modifiers and healthMultiplier are copied onto each of the three; isAir stays false
            // because it is not listed.
            assertTrue(first.stream().allMatch(entity -> entity.getEntityType() == EntityType.SKELETON
                    && entity.isFast() && entity.isBoss() && !entity.isAir() && entity.getHealthMultiplier() == 2));
            assertEquals(1, waves.getSuddenDeathWaveEntities().get(2).size());
            assertEquals(List.of("&aGet ready"), waves.getPrewaveMessages().get(1));

            // A level whose wavesFile does not exist is still in the map, with null waves fields.
            assertNull(levels.get("no_waves.yml").getWavesConfigFields());
            assertFalse(levels.get("bad_start.yml").hasUsableCoordinates());
            assertFalse(levels.get("no_exit.yml").hasUsableCoordinates());

            Player player = server.join("Alice");
            // Both starts are expected to fail, so the test only reads the messages afterwards.
            server.command(player, "etd start no_waves.yml");
            server.command(player, "etd start bad_start.yml");
            List<String> messages = server.messages(player);
            assertTrue(messages.stream().anyMatch(message -> message.contains("does not have a correctly configured waves file")));
            assertTrue(messages.stream().anyMatch(message -> message.contains("missing or invalid floor, entrance, or exit coordinates")));
            // Refused starts copy no world, so no loaded world name begins with etd_test.
            assertTrue(Bukkit.getWorlds().stream().noneMatch(world -> world.getName().startsWith("etd_test")));
        } finally {
            server.stop();
        }
    }
}
