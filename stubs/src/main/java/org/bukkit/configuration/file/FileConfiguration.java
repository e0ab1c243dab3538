// Stand-in for the Paper server API.
package org.bukkit.configuration.file;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public abstract class FileConfiguration extends MemorySection {
    private FileConfiguration defaults;

    public FileConfiguration getDefaults() { return defaults; }

    /** Values read when a path is absent (JavaPlugin uses the jar's config.yml). */
    public void setDefaults(FileConfiguration defaults) { this.defaults = defaults; }
    public abstract String saveToString();
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) Files.createDirectories(file.getParentFile().toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[8192];
        for (int n; (n = reader.read(buffer)) > 0; ) builder.append(buffer, 0, n);
        loadFromString(builder.toString());
    }
}
