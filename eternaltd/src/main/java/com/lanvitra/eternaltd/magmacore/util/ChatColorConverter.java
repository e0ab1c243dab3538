package com.lanvitra.eternaltd.magmacore.util;

import org.bukkit.ChatColor;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public class ChatColorConverter {
    private ChatColorConverter() {
    }

    /**
     * Turns "&x" colour and format codes into "§x"; an "&" before anything that is not a code is
     * left as it is, and null gives an empty string.
     */
    public static String convert(String string) {
        if (string == null) return "";
        return ChatColor.translateAlternateColorCodes('&', string);
    }
}
