// Stand-in for the Paper server API.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Sync tasks run on the main thread, tick by tick (a delay below 1 means the next tick); async tasks on a thread pool.
 * Scheduling for a disabled plug-in throws IllegalPluginAccessException. */
public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
}
