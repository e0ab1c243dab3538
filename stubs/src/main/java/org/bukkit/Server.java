// Stand-in for the Paper server API.
package org.bukkit;

import org.bukkit.boss.*;
import org.bukkit.command.*;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import java.io.File;
import java.util.*;
import java.util.logging.Logger;

public interface Server {
    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
    List<World> getWorlds();
    World getWorld(String name);
    World createWorld(WorldCreator creator);
    boolean unloadWorld(World world, boolean save);
    File getWorldContainer();
    Logger getLogger();
    BossBar createBossBar(String title, BarColor color, BarStyle style);
    Inventory createInventory(InventoryHolder holder, int size, String title);
    boolean dispatchCommand(CommandSender sender, String commandLine);
    ConsoleCommandSender getConsoleSender();
    PluginCommand getPluginCommand(String name);
}
