// Stand-in for the Paper server API.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    /** Every @EventHandler method of the listener (one parameter: the event type) is called for events of that type, by priority. */
    void registerEvents(Listener listener, Plugin plugin);
    /** A listener's exception is logged, not thrown. */
    void callEvent(Event event);
    Plugin getPlugin(String name);
    boolean isPluginEnabled(String name);
    /** Calls onEnable (again, on the same instance, after a disable). */
    void enablePlugin(Plugin plugin);
    /** Calls onDisable, cancels the plug-in's tasks and unregisters its listeners. */
    void disablePlugin(Plugin plugin);
}
