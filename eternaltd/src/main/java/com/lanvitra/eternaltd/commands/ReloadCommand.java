package com.lanvitra.eternaltd.commands;

import com.lanvitra.eternaltd.MetadataHandler;
import com.lanvitra.eternaltd.content.ETDPackageRefresher;
import com.lanvitra.eternaltd.magmacore.util.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class ReloadCommand {
    private ReloadCommand() {
    }

    /**
     * Disables and enables the plug-in again, on the main thread, so every file is read anew.
     */
    public static void reloadPlugin(CommandSender sender) {
        JavaPlugin plugin = MetadataHandler.PLUGIN;
        // Disabling runs onDisable, which ends sessions and cancels pending preparations, before
        // onEnable rebuilds everything.
        Bukkit.getPluginManager().disablePlugin(plugin);
        // A reload asks the content service again at the next menu opening.
        ETDPackageRefresher.reset();
        Bukkit.getPluginManager().enablePlugin(plugin);
        Logger.sendMessage(sender, "&aEternalTD reloaded.");
    }
}
