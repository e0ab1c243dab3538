/*
 * Nine attunements: the neutral UNATTUNED, four base elements, and four hybrids that DamageTower
 * forms from pairs of base elements. Each carries a ChatColor-prefixed label.
 */
package com.lanvitra.eternaltd.towers;

import org.bukkit.ChatColor;

public enum ElementalAttunement {
    UNATTUNED(ChatColor.GRAY + "Unattuned"),
    FIRE(ChatColor.RED + "Fire"),
    AIR(ChatColor.WHITE + "Air"),
    WATER(ChatColor.BLUE + "Water"),
    EARTH(ChatColor.DARK_GREEN + "Earth"),
    MAGMA(ChatColor.GOLD + "Magma"),
    BLAST(ChatColor.YELLOW + "Blast"),
    STORM(ChatColor.DARK_AQUA + "Storm"),
    SLUDGE(ChatColor.DARK_PURPLE + "Sludge");

    /**
     * Coloured name shown on items, towers and enemies.
     */
    public final String inGameDisplay;

    ElementalAttunement(String inGameDisplay) {
        this.inGameDisplay = inGameDisplay;
    }
}
