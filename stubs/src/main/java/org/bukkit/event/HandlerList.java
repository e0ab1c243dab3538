// Stand-in for the Paper server API.
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import standin.server.PluginManagerImpl;

/** The stand-in's plug-in manager keeps every registration itself; these calls unregister there. */
public class HandlerList {
    public void unregister(Listener listener) { unregisterAll(listener); }
    public void unregister(Plugin plugin) { unregisterAll(plugin); }
    public static void unregisterAll(Listener listener) { ((PluginManagerImpl) Bukkit.getPluginManager()).unregister(listener); }
    public static void unregisterAll(Plugin plugin) { ((PluginManagerImpl) Bukkit.getPluginManager()).unregister(plugin); }
}
