// Stand-in for the Paper server API.
package org.bukkit.event;

/**
 * Holds no listeners, unlike Bukkit's, which keeps the registered handlers by priority.
 */
public class HandlerList {
}
