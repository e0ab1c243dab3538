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

/** Static access to the one running server. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() { return server; }

    /** Sets the running server; null clears it so that a new server can start (the stand-in's tests start several). */
    public static void setServer(Server newServer) {
        // Unlike Bukkit, which refuses any second call once a server is set, null included, this
        // stub lets null through so the server can be cleared.
        if (newServer != null && server != null) throw new UnsupportedOperationException("Cannot redefine singleton Server");
        server = newServer;
    }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static World createWorld(WorldCreator creator) { return server.createWorld(creator); }
    public static boolean unloadWorld(World world, boolean save) { return server.unloadWorld(world, save); }
    public static File getWorldContainer() { return server.getWorldContainer(); }
    public static Logger getLogger() { return server.getLogger(); }
    public static BossBar createBossBar(String title, BarColor color, BarStyle style) { return server.createBossBar(title, color, style); }
    public static Inventory createInventory(InventoryHolder holder, int size, String title) { return server.createInventory(holder, size, title); }
    public static boolean dispatchCommand(CommandSender sender, String commandLine) { return server.dispatchCommand(sender, commandLine); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
}
