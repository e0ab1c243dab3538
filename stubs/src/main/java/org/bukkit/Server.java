// Stand-in for the Paper server API.
package org.bukkit;

import org.bukkit.boss.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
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
    World getWorld(UUID uid);
    World createWorld(WorldCreator creator);
    boolean unloadWorld(World world, boolean save);
    boolean unloadWorld(String name, boolean save);
    File getWorldContainer();
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(UUID id);
    Player getPlayer(String name);
    Player getPlayerExact(String name);
    Logger getLogger();
    BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags);
    Inventory createInventory(InventoryHolder holder, int size, String title);
    Inventory createInventory(InventoryHolder holder, int size);
    boolean dispatchCommand(CommandSender sender, String commandLine);
    ConsoleCommandSender getConsoleSender();
    PluginCommand getPluginCommand(String name);
    boolean isPrimaryThread();
}
