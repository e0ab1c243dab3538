/*
 * Reads a waves file into maps from wave number to a list of ready WaveEntity objects, one object
 * per enemy, so an entry with amount 3 becomes three separate entities. Bad keys and bad entries
 * are skipped with a warning instead of failing the whole file. TreeMaps keep the waves in
 * ascending number order. LevelsConfigFields.initialize attaches a file to a level only when
 * isUsable returns true.
 */
package com.lanvitra.eternaltd.config.waves;

import com.lanvitra.eternaltd.magmacore.config.CustomConfigFields;
import com.lanvitra.eternaltd.magmacore.util.Logger;
import com.lanvitra.eternaltd.waveentities.WaveEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lombok.Getter;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;

/**
 * A waves file: wave number to the enemies of that wave, for the normal and the sudden-death
 * waves, plus the lines shown before a wave. Each enemy entry is
 * {@code {entityType, amount, modifiers: [fast|horde|air|boss|treasure|resist], healthMultiplier}}
 * and gives {@code amount} enemies (default 1).
 */
@Getter
public class WavesConfigFields extends CustomConfigFields {
    private int baseMobAmount = 10;
    private Map<Integer, List<WaveEntity>> waveEntities = new TreeMap<>();
    private Map<Integer, List<WaveEntity>> suddenDeathWaveEntities = new TreeMap<>();
    private Map<Integer, List<String>> prewaveMessages = new TreeMap<>();

    public WavesConfigFields(String filename, boolean isEnabled) {
        super(filename, isEnabled);
    }

    @Override
    public void processConfigFields() {
        isEnabled = processBoolean("isEnabled", isEnabled, true, true);
        baseMobAmount = processInt("baseMobAmount", baseMobAmount, 10, false);
        waveEntities = readWaves("waves");
        suddenDeathWaveEntities = readWaves("suddenDeathWaves");
        // Rebuilt on each call, so processing the file again drops the messages from an earlier
        // read.
        prewaveMessages = new TreeMap<>();
        ConfigurationSection messages = fileConfiguration.getConfigurationSection("prewaveMessages");
        if (messages != null) for (String key : messages.getKeys(false)) {
            Integer wave = waveNumber(key);
            if (wave != null) prewaveMessages.put(wave, new ArrayList<>(messages.getStringList(key)));
        }
    }

    /**
     * A file counts as usable once it has at least one normal wave.
     */
    public boolean isUsable() {
        // Sudden-death waves alone do not count, so a file with only suddenDeathWaves leaves its
        // level with no waves config.
        return !waveEntities.isEmpty();
    }

    /**
     * Entries with an unknown entity type or a non-numeric amount are skipped with a warning, and so are waves left
     * without any entry.
     */
    private Map<Integer, List<WaveEntity>> readWaves(String key) {
        Map<Integer, List<WaveEntity>> waves = new TreeMap<>();
        ConfigurationSection section = fileConfiguration.getConfigurationSection(key);
        if (section == null) return waves;
        for (String waveKey : section.getKeys(false)) {
            Integer wave = waveNumber(waveKey);
            if (wave == null) continue;
            List<WaveEntity> entities = new ArrayList<>();
            for (Map<?, ?> entry : section.getMapList(waveKey)) {
                EntityType entityType;
                int amount;
                Double healthMultiplier;
                // NumberFormatException extends IllegalArgumentException, so this one catch covers
                // an unknown entity type as well as an amount or healthMultiplier that is not a
                // number.
                try {
                    entityType = EntityType.valueOf(String.valueOf(entry.get("entityType")).toUpperCase());
                    // The cast drops the fraction, so 2.9 gives 2. An amount of zero or less makes
                    // the loop below run zero times, and the entry adds nothing.
                    amount = entry.get("amount") == null ? 1 : (int) number(entry.get("amount"));
                    healthMultiplier = entry.get("healthMultiplier") == null ? null : number(entry.get("healthMultiplier"));
                } catch (IllegalArgumentException exception) {
                    Logger.warn("Invalid entry " + entry + " in wave " + wave + " of " + filename + "; entry skipped.");
                    continue;
                }
                Object modifiers = entry.get("modifiers");
                // A modifiers value that is not a list, such as a single string, is ignored
                // without a warning.
                List<?> modifierList = modifiers instanceof List<?> list ? list : List.of();
                for (int i = 0; i < amount; i++) {
                    WaveEntity waveEntity = new WaveEntity(entityType, wave);
                    for (Object modifier : modifierList) {
                        // Modifiers are applied to each copy, so an unknown one is warned about
                        // once per enemy: an entry with amount 3 logs it three times.
                        switch (String.valueOf(modifier).toLowerCase()) {
                            case "fast" -> waveEntity.setFast(true);
                            case "horde" -> waveEntity.setHorde(true);
                            case "air" -> waveEntity.setAir(true);
                            case "boss" -> waveEntity.setBoss(true);
                            case "treasure" -> waveEntity.setTreasure(true);
                            case "resist" -> waveEntity.setResist(true);
                            default -> Logger.warn("Unknown modifier " + modifier + " in " + filename + ".");
                        }
                    }
                    if (healthMultiplier != null) waveEntity.setHealthMultiplier(healthMultiplier);
                    entities.add(waveEntity);
                }
            }
            // A wave whose entries were all skipped is left out, so it cannot make the file
            // usable.
            if (!entities.isEmpty()) waves.put(wave, entities);
        }
        return waves;
    }

    private double number(Object value) {
        // YAML numbers arrive as Number. Anything else, such as the string "1.5", goes through
        // parseDouble.
        if (value instanceof Number number) return number.doubleValue();
        return Double.parseDouble(String.valueOf(value));
    }

    private Integer waveNumber(String key) {
        try {
            // Trimming lets " 4" count as 4. Keys such as "3" and "03" parse to the same number,
            // so the later one overwrites the earlier.
            return Integer.parseInt(key.trim());
        } catch (NumberFormatException exception) {
            Logger.warn("Wave key " + key + " in " + filename + " is not a number; skipped.");
            return null;
        }
    }
}
