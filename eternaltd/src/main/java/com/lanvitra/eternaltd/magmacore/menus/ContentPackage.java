/*
 * Defines one menu entry, which SetupMenuBuilder turns into an item. The display name becomes the
 * item's title. The lore is the description lines followed by the state line, and the state picks
 * the item's colour. Subclasses supply the click action, the name and the current state, and the
 * description defaults to empty.
 */
package com.lanvitra.eternaltd.magmacore.menus;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * One entry of a setup menu: a package the player can download, install or remove.
 */
public abstract class ContentPackage {
    public abstract void onClick(Player player);

    public abstract String getDisplayName();

    /**
     * Read on every render of the menu, so each item shows the state at the moment it is drawn.
     */
    protected abstract ContentState getContentState();

    protected List<String> getPackageDescription() {
        return List.of();
    }

    // The line under the description in the menu.
    protected String getStateLine() {
        return getContentState().menuLine;
    }

    /**
     * Each constant carries the line shown under the description, written with &-prefixed colour
     * codes.
     */
    public enum ContentState {
        INSTALLED("&aInstalled &7- click to disable"),
        NOT_INSTALLED("&eDownloaded, not enabled &7- click to enable"),
        NOT_DOWNLOADED("&7Not downloaded - click to download"),
        PARTIALLY_INSTALLED("&6Partially installed &7- click to complete"),
        OUT_OF_DATE_UPDATABLE("&6Update available &7- click to update"),
        OUT_OF_DATE_NO_ACCESS("&cUpdate available, but your account has no access"),
        NEEDS_ACCESS("&cYour account has no access &7- click for details");

        public final String menuLine;

        ContentState(String menuLine) {
            this.menuLine = menuLine;
        }
    }
}
