package com.lanvitra.eternaltd.magmacore.util;

import com.lanvitra.eternaltd.MetadataHandler;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

/**
 * Console logging through the plugin's logger (Bukkit's before the plugin enables) and chat
 * messages with colour codes converted.
 */
public class Logger {
    private Logger() {
    }

    public static void info(String message) {
        logger().info(message);
    }

    public static void warn(String message) {
        logger().warning(message);
    }

    /**
     * Logged at FINE, so it stays hidden unless the logger level is lowered.
     */
    public static void debug(String message) {
        logger().fine(message);
    }

    public static void sendMessage(CommandSender sender, String message) {
        // The prefix is joined before conversion, so codes anywhere in the message are translated.
        sender.sendMessage(ChatColorConverter.convert("[EternalTD] " + message));
    }

    public static void sendSimpleMessage(CommandSender sender, String message) {
        // Same as sendMessage, without the prefix.
        sender.sendMessage(ChatColorConverter.convert(message));
    }

    private static java.util.logging.Logger logger() {
        // Checked on every call, so output moves to the plugin logger once PLUGIN is set.
        return MetadataHandler.PLUGIN != null ? MetadataHandler.PLUGIN.getLogger() : Bukkit.getLogger();
    }
}
