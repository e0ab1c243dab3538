package com.lanvitra.eternaltd.magmacore.config;

import com.lanvitra.eternaltd.MetadataHandler;
import com.lanvitra.eternaltd.magmacore.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads and writes the plugin's YAML config files.
 */
public class ConfigurationEngine {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private ConfigurationEngine() {
    }

    /**
     * Loads the file, creating it (and its folders) empty first when absent.
     */
    public static FileConfiguration fileConfigurationCreator(File file) {
        if (!file.exists()) {
            try {
                // A failure is only logged, and loading goes ahead anyway.
                Files.createDirectories(file.toPath().getParent());
                Files.createFile(file.toPath());
            } catch (IOException exception) {
                Logger.warn("Failed to create config file " + file + ": " + exception.getMessage());
            }
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Throws UncheckedIOException when the file cannot be written.
     */
    public static void fileSaverCustomValues(FileConfiguration fileConfiguration, File file) {
        try {
            fileConfiguration.save(file);
        } catch (IOException exception) {
            // Wrapped so that callers need no throws clause. setEnabledAndSave catches it as a
            // RuntimeException.
            throw new UncheckedIOException("Failed to save " + file, exception);
        }
    }

    /**
     * Writes each premade config whose file is absent from {@code <data folder>/<folderName>},
     * then reads every .yml file there, subfolders included, into a config object: the premade
     * one when its filename matches (with or without ".yml"), else one from the factory, which
     * gets the file name with ".yml". When two subfolders hold the same file name, the first path
     * in sorted order wins. Returns the configs by filename, in path order.
     */
    public static <T extends CustomConfigFields> Map<String, T> loadFolder(String folderName, Function<String, T> factory, List<T> premade) {
        Path folder = MetadataHandler.PLUGIN.getDataFolder().toPath().resolve(folderName);
        Map<String, T> premadeByFile = new HashMap<>();
        for (T fields : premade) {
            // Normalized so that "x" and "x.yml" name the same file.
            String fileName = fields.getFilename().endsWith(".yml") ? fields.getFilename() : fields.getFilename() + ".yml";
            premadeByFile.put(fileName, fields);
            File file = folder.resolve(fileName).toFile();
            // A file that already exists is never overwritten with premade defaults.
            if (file.exists()) continue;
            fields.setFile(file);
            fields.setFileConfiguration(fileConfigurationCreator(file));
            fields.processConfigFields();
            // Files written here are read again by the folder walk below.
            fileSaverCustomValues(fields.getFileConfiguration(), file);
        }
        Map<String, T> loaded = new LinkedHashMap<>();
        // With no folder there is nothing to load, so the result is an empty map.
        if (!Files.isDirectory(folder)) return loaded;
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            // sorted() orders the full paths, which fixes which duplicate file name wins.
            files = walk.filter(path -> Files.isRegularFile(path) && path.getFileName().toString().endsWith(".yml")).sorted().toList();
        } catch (IOException exception) {
            Logger.warn("Failed to list the " + folderName + " folder: " + exception.getMessage());
            return loaded;
        }
        for (Path path : files) {
            String fileName = path.getFileName().toString();
            // Premade configs match only on the ".yml" form of their name.
            T fields = premadeByFile.containsKey(fileName) ? premadeByFile.get(fileName) : factory.apply(fileName);
            if (loaded.containsKey(fields.getFilename())) continue;
            fields.setFile(path.toFile());
            fields.setFileConfiguration(fileConfigurationCreator(path.toFile()));
            fields.processConfigFields();
            loaded.put(fields.getFilename(), fields);
        }
        return loaded;
    }
}
