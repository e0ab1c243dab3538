// Stand-in for the Paper server API.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.*;

/** Made by the server with the no-argument constructor, then {@link #init}. */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File configFile;
    private ClassLoader classLoader;
    private Logger logger;
    private boolean enabled;
    private FileConfiguration newConfig;

    /**
     * Empty here, whereas Bukkit's constructor throws unless the class was loaded by the plug-in
     * class loader, and sets the plug-in up from that loader.
     */
    public JavaPlugin() {
    }

    /** Called once by the stand-in server before onLoad. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader classLoader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.configFile = new File(dataFolder, "config.yml");
        this.classLoader = classLoader;
        String prefix = "[" + description.getName() + "] ";
        Logger serverLogger = server.getLogger();
        this.logger = new Logger(description.getName(), null) {
            @Override public void log(LogRecord logRecord) {
                logRecord.setMessage(prefix + logRecord.getMessage());
                serverLogger.log(logRecord);
            }
        };
        logger.setLevel(Level.ALL);
    }

    @Override public File getDataFolder() { return dataFolder; }
    @Override public PluginDescriptionFile getDescription() { return description; }
    public Logger getLogger() { return logger; }
    @Override public String getName() { return description.getName(); }
    @Override public final boolean isEnabled() { return enabled; }

    /** Sets the state first, then calls onEnable or onDisable (as Bukkit does). */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    public PluginCommand getCommand(String name) {
        // Unlike Bukkit, the name is not lower-cased, and no lookup under the plug-in-name prefix
        // is tried when the first lookup fails.
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    public FileConfiguration getConfig() {
        if (newConfig == null) reloadConfig();
        return newConfig;
    }

    /** Reads config.yml from the data folder; the jar's config.yml gives the defaults. */
    public void reloadConfig() {
        newConfig = YamlConfiguration.loadConfiguration(configFile);
        InputStream defaults = getResource("config.yml");
        if (defaults != null)
            newConfig.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    public void saveDefaultConfig() {
        if (!configFile.exists()) saveResource("config.yml", false);
    }

    public void saveResource(String resourcePath, boolean replace) {
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
        File outFile = new File(dataFolder, resourcePath);
        try (in) {
            if (outFile.exists() && !replace) {
                logger.warning("Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
                return;
            }
            Files.createDirectories(outFile.getParentFile().toPath());
            Files.copy(in, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, e);
        }
    }

    /** A resource of the plug-in's own jar (for a plug-in on the classpath: of the classpath). */
    public InputStream getResource(String filename) {
        try {
            URL url = classLoader instanceof URLClassLoader jarLoader ? jarLoader.findResource(filename) : classLoader.getResource(filename);
            if (url == null) return null;
            var connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override public String toString() { return description == null ? getClass().getName() : description.getFullName(); }
}
