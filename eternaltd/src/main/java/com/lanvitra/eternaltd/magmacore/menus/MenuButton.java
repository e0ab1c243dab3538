package com.lanvitra.eternaltd.magmacore.menus;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A fixed menu item with what happens when it is clicked.
 */
public record MenuButton(ItemStack item, Consumer<Player> onClick) {
}
