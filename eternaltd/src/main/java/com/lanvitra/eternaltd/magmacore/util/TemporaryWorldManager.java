package com.lanvitra.eternaltd.magmacore.util;

import com.lanvitra.eternaltd.magmacore.instance.InstanceProtector;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;
import org.bukkit.generator.ChunkGenerator;

/**
 * Loads copied level worlds with an empty generator and deletes them when the level ends.
 */
public class TemporaryWorldManager {
    private TemporaryWorldManager() {
    }

    /**
     * Returns null when no folder with that name exists, so no fresh world is generated in its
     * place. The loaded world is protected from block changes.
     */
    public static World loadVoidTemporaryWorld(String worldName, World.Environment environment) {
        if (!WorldFolderResolver.folderExists(worldName)) return null;
        // The void generator only fills chunks that the copied world does not already contain.
        World world = new WorldCreator(worldName).environment(environment).generator(new VoidGenerator()).createWorld();
        // Only a world that actually loaded is added to the protected set.
        if (world != null) InstanceProtector.addProtectedWorld(world);
        return world;
    }

    /**
     * Players still inside go to the default world's spawn; the world is unloaded without saving
     * and its folders deleted in both layouts.
     */
    public static void permanentlyDeleteWorld(World world) {
        // The first loaded world is the server's default world.
        Location fallback = Bukkit.getWorlds().get(0).getSpawnLocation();
        // Iterates a copy, since teleporting players out changes the world's player list.
        for (Player player : new ArrayList<>(world.getPlayers())) player.teleport(fallback);
        InstanceProtector.removeProtectedWorld(world);
        String worldName = world.getName();
        if (!Bukkit.unloadWorld(world, false))
            Logger.warn("Failed to unload world " + worldName + " before deleting it!");
        // Deletion goes ahead even when the unload failed.
        WorldFolderResolver.deleteAllLayouts(worldName);
    }

    private static class VoidGenerator extends ChunkGenerator {
    }
}
