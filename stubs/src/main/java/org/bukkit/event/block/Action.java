// Stand-in for the Paper server API.
package org.bukkit.event.block;

/**
 * Only RIGHT_CLICK_BLOCK here; Bukkit also has the left-click, air-click and PHYSICAL actions.
 */
public enum Action { RIGHT_CLICK_BLOCK }
