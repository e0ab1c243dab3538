/*
 * Starts and stops the plug-in. On enable it records itself in MetadataHandler.PLUGIN, loads the
 * config, content packages, levels and worlds, then registers the event listeners and the /etd
 * executor. On disable it tears down every running level session, every pending world copy and the
 * packages. ReloadCommand disables and re-enables the plug-in, so both methods run again on each
 * reload.
 */
package com.lanvitra.eternaltd;

import com.lanvitra.eternaltd.commands.EternalTDCommand;
import com.lanvitra.eternaltd.config.WorldContainer;
import com.lanvitra.eternaltd.config.contentpackages.ContentPackageConfigFields;
import com.lanvitra.eternaltd.config.levels.LevelsConfigFields;
import com.lanvitra.eternaltd.content.ETDPackage;
import com.lanvitra.eternaltd.level.LevelSession;
import com.lanvitra.eternaltd.level.TutorialLevel;
import com.lanvitra.eternaltd.magmacore.instance.InstanceProtector;
import com.lanvitra.eternaltd.magmacore.menus.SetupMenuBuilder;
import com.lanvitra.eternaltd.magmacore.nightbreak.NightbreakPluginSpec;
import com.lanvitra.eternaltd.towers.damagetowers.BasicDamageTower;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class EternalTD extends JavaPlugin {
    public static boolean freeMinecraftModelsEnabled = false;
    public static final NightbreakPluginSpec NIGHTBREAK_PLUGIN_SPEC = new NightbreakPluginSpec("EternalTD", "/etd reload");

    @Override
    public void onEnable() {
        // Set first, because code such as the level countdown and the download tasks gets the
        // plug-in from MetadataHandler.PLUGIN.
        MetadataHandler.PLUGIN = this;
        freeMinecraftModelsEnabled = Bukkit.getPluginManager().isPluginEnabled("FreeMinecraftModels");
        saveDefaultConfig();
        reloadConfig();
        for (ContentPackageConfigFields fields : ContentPackageConfigFields.initializeConfigs())
            new ETDPackage(fields);
        ETDPackage.importManualDownloads();
        // Levels must be loaded before the loop below, which walks getLevels() to clean up each
        // level's world instances.
        LevelsConfigFields.initialize();
        WorldContainer.initialize();
        for (LevelsConfigFields levelsConfigFields : LevelsConfigFields.getLevels().values())
            WorldContainer.cleanupOwnedInstances(levelsConfigFields.getWorldName());
        PluginManager pluginManager = Bukkit.getPluginManager();
        pluginManager.registerEvents(new BasicDamageTower.BasicDamageTowerEvents(), this);
        pluginManager.registerEvents(new TutorialLevel.TutorialLevelEvents(), this);
        pluginManager.registerEvents(new LevelSession.LevelSessionEvents(), this);
        pluginManager.registerEvents(new InstanceProtector(), this);
        pluginManager.registerEvents(new SetupMenuBuilder.MenuEvents(), this);
        getCommand("etd").setExecutor(new EternalTDCommand());
    }

    @Override
    public void onDisable() {
        // Sessions are destroyed first, which gives each player back their inventory and location
        // and deletes the copied world.
        LevelSession.shutdownAll();
        WorldContainer.cancelPendingInstantiations();
        ETDPackage.shutdown();
    }
}
