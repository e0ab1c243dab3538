package com.lanvitra.eternaltd;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Static holder only; it is never instantiated.
 */
public class MetadataHandler {
    /**
     * Set when the plugin enables; null before that.
     */
    public static JavaPlugin PLUGIN;

    private MetadataHandler() {
    }
}
