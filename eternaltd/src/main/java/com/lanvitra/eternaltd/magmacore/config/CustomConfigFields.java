package com.lanvitra.eternaltd.magmacore.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * One config file's fields. ConfigurationEngine sets the file and its loaded configuration, then
 * calls processConfigFields.
 * <p>
 * The processX methods read one key: a key present in the file always gives the file's value. An
 * absent key gives the current value, which is written to the file when it differs from the
 * default or when forceWrite is set.
 */
public abstract class CustomConfigFields {
    @Getter
    protected String filename;
    @Getter
    protected boolean isEnabled;
    @Getter
    @Setter
    protected FileConfiguration fileConfiguration;
    @Getter
    @Setter
    protected File file;

    public CustomConfigFields(String filename, boolean isEnabled) {
        this.filename = filename;
        this.isEnabled = isEnabled;
    }

    public abstract void processConfigFields();

    /**
     * A value of the wrong type gives the current value.
     */
    protected boolean processBoolean(String key, boolean value, boolean defaultValue, boolean forceWrite) {
        if (!fileConfiguration.contains(key)) return writeDefault(key, value, defaultValue, forceWrite);
        return fileConfiguration.getBoolean(key, value);
    }

    protected String processString(String key, String value, String defaultValue, boolean forceWrite) {
        if (!fileConfiguration.contains(key)) return writeDefault(key, value, defaultValue, forceWrite);
        return fileConfiguration.getString(key, value);
    }

    protected int processInt(String key, int value, int defaultValue, boolean forceWrite) {
        if (!fileConfiguration.contains(key)) return writeDefault(key, value, defaultValue, forceWrite);
        // A value that is not a number gives the current value.
        return fileConfiguration.getInt(key, value);
    }

    protected List<String> processStringList(String key, List<String> value, List<String> defaultValue, boolean forceWrite) {
        if (!fileConfiguration.contains(key)) return writeDefault(key, value, defaultValue, forceWrite);
        // Returns a fresh list, so the caller's changes do not reach the config. A value that is
        // not a list gives an empty list, not the current value.
        return new ArrayList<>(fileConfiguration.getStringList(key));
    }

    /**
     * Enums are stored by name; a name that is not a constant gives the current value.
     */
    protected <T extends Enum<T>> T processEnum(String key, T value, T defaultValue, Class<T> enumClass, boolean forceWrite) {
        if (!fileConfiguration.contains(key)) {
            // Stored by name so it parses back. Setting null removes the key.
            if (forceWrite || value != defaultValue) fileConfiguration.set(key, value == null ? null : value.name());
            return value;
        }
        String name = fileConfiguration.getString(key);
        if (name == null) return value;
        try {
            // Upper-cased, so lower-case names in the file still match upper-case constants.
            return Enum.valueOf(enumClass, name.toUpperCase());
        } catch (IllegalArgumentException exception) {
            return value;
        }
    }

    private <T> T writeDefault(String key, T value, T defaultValue, boolean forceWrite) {
        // Objects.equals also compares null values and list contents.
        if (forceWrite || !Objects.equals(value, defaultValue)) fileConfiguration.set(key, value);
        return value;
    }

    /**
     * Saves on the calling thread; the future fails when the file cannot be read or written. The
     * file is read again first, so a copy that a download put in its place keeps its values.
     */
    public CompletableFuture<Void> setEnabledAndSave(boolean enabled) {
        // Set before saving, so it changes even when the returned future fails.
        isEnabled = enabled;
        try {
            // Loading replaces any unsaved changes in memory. Only isEnabled is set on top of the
            // loaded values.
            if (file.exists()) fileConfiguration.load(file);
            fileConfiguration.set("isEnabled", enabled);
            ConfigurationEngine.fileSaverCustomValues(fileConfiguration, file);
        } catch (IOException | InvalidConfigurationException | RuntimeException exception) {
            return CompletableFuture.failedFuture(exception);
        }
        return CompletableFuture.completedFuture(null);
    }
}
