/*
 * Builds the buttons that open setup menus. The guide button sends a URL in chat. The account
 * button's item, lore and click reply depend on whether a token was set when the menu was built.
 */
package com.lanvitra.eternaltd.magmacore.nightbreak;

import com.lanvitra.eternaltd.magmacore.menus.MenuButton;
import com.lanvitra.eternaltd.magmacore.menus.SetupMenuBuilder;
import com.lanvitra.eternaltd.magmacore.util.ItemStackGenerator;
import com.lanvitra.eternaltd.magmacore.util.Logger;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The controls every setup menu starts with.
 */
public class NightbreakSetupControls {
    private NightbreakSetupControls() {
    }

    public static MenuButton setupInfoButton(NightbreakPluginSpec spec, String url) {
        return new MenuButton(ItemStackGenerator.generateItemStack(Material.SPYGLASS, "&e" + spec.displayName() + " setup",
                List.of("&7Click for the setup guide")),
                player -> {
                    player.closeInventory();
                    Logger.sendMessage(player, "&7Setup guide: &f" + url);
                });
    }

    /**
     * Puts the account control first: whether an account is linked, and how to link one.
     */
    public static SetupMenuBuilder prependStandardControls(SetupMenuBuilder builder, JavaPlugin plugin, NightbreakPluginSpec spec) {
        // The full config path is shown, so the player knows which file to edit.
        String configPath = new File(plugin.getDataFolder(), "config.yml").getPath();
        // This is read once here, so the button keeps showing the state from when the menu was
        // built until the menu is built again.
        boolean linked = NightbreakAccount.hasToken();
        List<String> lore = linked
                ? List.of("&7Packages download straight from this menu.")
                : List.of("&7Packages must be downloaded by hand.", "&7To link an account, set &fnightbreakToken",
                "&7in &f" + configPath + "&7, then run &a" + spec.reloadCommand() + "&7.");
        MenuButton account = new MenuButton(ItemStackGenerator.generateItemStack(linked ? Material.GREEN_CONCRETE : Material.RED_CONCRETE,
                linked ? "&aAccount linked" : "&cNo account linked", lore),
                player -> {
                    player.closeInventory();
                    // Both branches use the linked flag captured above, so the reply matches the
                    // item the player clicked.
                    if (linked) Logger.sendMessage(player, "&aYour account is linked; click a package to download it.");
                    else Logger.sendMessage(player, "&7To link your account, set &fnightbreakToken&7 in &f" + configPath
                            + "&7, then run &a" + spec.reloadCommand() + "&7.");
                });
        return builder.prependControl(account);
    }
}
