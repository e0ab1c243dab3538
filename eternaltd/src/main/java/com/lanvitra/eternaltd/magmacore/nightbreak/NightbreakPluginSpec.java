package com.lanvitra.eternaltd.magmacore.nightbreak;

/**
 * What the setup controls say about the plug-in: its name and the command that reloads it.
 */
public record NightbreakPluginSpec(String displayName, String reloadCommand) {
}
