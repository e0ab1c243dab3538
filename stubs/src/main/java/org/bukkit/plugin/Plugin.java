// Stand-in for the Paper server API.
package org.bukkit.plugin;

import org.bukkit.command.CommandExecutor;

import java.io.File;

public interface Plugin extends CommandExecutor {
    File getDataFolder();
    PluginDescriptionFile getDescription();
    boolean isEnabled();
    String getName();
}
