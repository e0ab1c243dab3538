// Stand-in for the Paper server API: plug-in registry and @EventHandler dispatch.
package standin.server;

import org.bukkit.event.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

public class PluginManagerImpl implements PluginManager {
    private final StandInServer server;
    private final Map<String, Plugin> plugins = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    private record Registration(Plugin plugin, Listener listener, Method method, Class<?> eventType, EventPriority priority, boolean ignoreCancelled) {
    }

    PluginManagerImpl(StandInServer server) {
        this.server = server;
    }

    void add(Plugin plugin) {
        if (plugins.containsKey(plugin.getName())) throw new IllegalArgumentException("A plug-in named " + plugin.getName() + " is already loaded");
        plugins.put(plugin.getName(), plugin);
    }

    @Override public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                server.getLogger().severe(plugin.getName() + " attempted to register an invalid EventHandler method signature \"" + method + "\"");
                continue;
            }
            method.setAccessible(true);
            registrations.add(new Registration(plugin, listener, method, method.getParameterTypes()[0], handler.priority(), handler.ignoreCancelled()));
        }
    }

    @Override public void callEvent(Event event) {
        List<Registration> matching = new ArrayList<>();
        // Handlers are matched by testing the event against each registration's parameter type,
        // not through the event's HandlerList as in Bukkit.
        for (Registration registration : registrations) if (registration.eventType.isInstance(event)) matching.add(registration);
        matching.sort(Comparator.comparing(Registration::priority));
        for (Registration registration : matching) {
            if (!registration.plugin.isEnabled()) continue;
            if (registration.ignoreCancelled && event instanceof Cancellable cancellable && cancellable.isCancelled()) continue;
            try {
                registration.method.invoke(registration.listener, event);
            } catch (InvocationTargetException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.plugin.getName(), e);
            }
        }
    }

    public void unregister(Plugin plugin) { registrations.removeIf(registration -> registration.plugin == plugin); }
    @Override public Plugin getPlugin(String name) { return plugins.get(name); }
    public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    @Override public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        server.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), t);
            disablePlugin(plugin);
        }
    }

    @Override public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        server.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), t);
        }
        // Only the scheduler's tasks and the event handlers are dropped here, whereas Bukkit's
        // disablePlugin also unregisters the plug-in's services and plug-in messaging channels.
        server.getScheduler().cancelTasks(plugin);
        unregister(plugin);
    }

    public void disablePlugins() {
        List<Plugin> all = new ArrayList<>(Arrays.asList(getPlugins()));
        Collections.reverse(all);
        for (Plugin plugin : all) disablePlugin(plugin);
    }
}
