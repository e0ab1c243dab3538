package com.lanvitra.eternaltd.config.levels;

import com.lanvitra.eternaltd.config.waves.WavesConfigFields;
import com.lanvitra.eternaltd.magmacore.config.ConfigurationEngine;
import com.lanvitra.eternaltd.magmacore.config.CustomConfigFields;
import com.lanvitra.eternaltd.util.ConfigurationLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import org.bukkit.World;

/**
 * A level file in levels/: the world folder it copies from worlds/, its waves file in waves/, and
 * the "x,y,z" centres of its floor squares, entrances and exits.
 */
@Getter
public class LevelsConfigFields extends CustomConfigFields {
    /**
     * Shared by all levels and rebuilt as a whole by initialize.
     */
    @Getter
    private static final Map<String, LevelsConfigFields> levels = new HashMap<>();
    private String levelName;
    private String worldName;
    private World.Environment environment = World.Environment.NORMAL;
    private String wavesFile;
    private List<String> levelLocations = new ArrayList<>();
    private List<String> startLocation = new ArrayList<>();
    private List<String> endLocation = new ArrayList<>();
    /**
     * Null when the waves file is missing or has no usable wave.
     */
    private WavesConfigFields wavesConfigFields;

    public LevelsConfigFields(String filename, boolean isEnabled) {
        super(filename, isEnabled);
        // The level's display name falls back to its file name.
        levelName = filename;
    }

    @Override
    public void processConfigFields() {
        isEnabled = processBoolean("isEnabled", isEnabled, true, true);
        // The file name is both the constructor's value and the default here, so a file without
        // levelName is shown by its file name.
        levelName = processString("levelName", levelName, filename, false);
        worldName = processString("worldName", worldName, null, false);
        environment = processEnum("environment", environment, World.Environment.NORMAL, World.Environment.class, false);
        wavesFile = processString("wavesFile", wavesFile, null, false);
        levelLocations = processStringList("levelLocations", levelLocations, new ArrayList<>(), false);
        startLocation = processStringList("startLocation", startLocation, new ArrayList<>(), false);
        endLocation = processStringList("endLocation", endLocation, new ArrayList<>(), false);
    }

    /**
     * False when the floor, entrance or exit list is empty or holds an entry that does not parse.
     */
    public boolean hasUsableCoordinates() {
        // All three lists must pass. A level with floor squares but no exit is not usable.
        return usable(levelLocations) && usable(startLocation) && usable(endLocation);
    }

    private static boolean usable(List<String> locations) {
        // deserialize returns fewer entries than it is given when some do not parse. Example: 4
        // entries with 3 parseable give a size of 3, not 4, so the list is rejected.
        return locations != null && !locations.isEmpty() && ConfigurationLocation.deserialize(locations).size() == locations.size();
    }

    /**
     * Reads every level in levels/ and every waves file in waves/, then gives each level its
     * waves file.
     */
    public static void initialize() {
        // Clearing first makes a level whose file was removed drop out on reload instead of
        // keeping its old entry.
        levels.clear();
        levels.putAll(ConfigurationEngine.loadFolder("levels", filename -> new LevelsConfigFields(filename, true), List.of()));
        // The waves map is local, so waves files that no level names are read and then discarded.
        Map<String, WavesConfigFields> waves = ConfigurationEngine.loadFolder("waves", filename -> new WavesConfigFields(filename, true), List.of());
        for (LevelsConfigFields level : levels.values()) {
            // wavesFile has to match the key that loadFolder gives the waves file, or the lookup
            // finds nothing and the level gets no waves.
            WavesConfigFields wavesConfigFields = level.wavesFile == null ? null : waves.get(level.wavesFile);
            level.wavesConfigFields = wavesConfigFields != null && wavesConfigFields.isUsable() ? wavesConfigFields : null;
        }
    }
}
