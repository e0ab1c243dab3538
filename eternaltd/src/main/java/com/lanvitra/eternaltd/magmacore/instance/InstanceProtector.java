/*
 * Cancels block breaking and placing in every world whose UID is in a shared static set, until
 * that world is removed again. The set holds world UIDs rather than World objects. Both handlers
 * take effect only once an instance of this listener is registered with Bukkit.
 */
package com.lanvitra.eternaltd.magmacore.instance;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Keeps players from breaking or placing blocks in protected (level) worlds.
 */
public class InstanceProtector implements Listener {
    /**
     * Static, so the static add and remove calls and every listener instance read the same set.
     */
    private static final Set<UUID> protectedWorlds = new HashSet<>();

    /**
     * Adding a world twice changes nothing, and a single remove clears it.
     */
    public static void addProtectedWorld(World world) {
        protectedWorlds.add(world.getUID());
    }

    public static void removeProtectedWorld(World world) {
        protectedWorlds.remove(world.getUID());
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (protectedWorlds.contains(event.getBlock().getWorld().getUID())) event.setCancelled(true);
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        if (protectedWorlds.contains(event.getBlock().getWorld().getUID())) event.setCancelled(true);
    }
}
