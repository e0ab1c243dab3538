/*
 * Opens the EternalTD setup menu in two phases. createMenu snapshots the registered packages and
 * refreshes their local state off the main thread. Back on the main thread, it opens the menu only
 * if nothing relevant changed in the meantime. openPreparedMenu sorts the snapshot by display
 * name, refreshes content access and builds the menu. The menu has an info button, a download-all
 * entry, three category filters and the standard controls placed in front.
 */
package com.lanvitra.eternaltd.menus;

import com.lanvitra.eternaltd.EternalTD;
import com.lanvitra.eternaltd.MetadataHandler;
import com.lanvitra.eternaltd.config.contentpackages.ContentPackageConfigFields;
import com.lanvitra.eternaltd.content.ETDPackage;
import com.lanvitra.eternaltd.content.ETDPackageRefresher;
import com.lanvitra.eternaltd.magmacore.menus.MenuButton;
import com.lanvitra.eternaltd.magmacore.menus.SetupMenuBuilder;
import com.lanvitra.eternaltd.magmacore.nightbreak.DownloadAllContentPackage;
import com.lanvitra.eternaltd.magmacore.nightbreak.NightbreakSetupControls;
import com.lanvitra.eternaltd.magmacore.util.ChatColorConverter;
import com.lanvitra.eternaltd.magmacore.util.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;

public class EternalTDSetupMenu {
    private EternalTDSetupMenu() {
    }

    public static void createMenu(Player player) {
        // The copy gives the async refresh a fixed list, unaffected by later changes to the
        // registry.
        List<ETDPackage> snapshot = new ArrayList<>(ETDPackage.getEtdPackages().values());
        // Kept so the menu is not forced over another inventory the player opens while the refresh
        // runs.
        InventoryView previousView = player.getOpenInventory();
        // Package state is refreshed off the main server thread.
        Bukkit.getScheduler().runTaskAsynchronously(MetadataHandler.PLUGIN, () -> {
            try {
                ETDPackage.refreshLocalStates(snapshot);
            } catch (RuntimeException failure) {
                Logger.warn("Cannot refresh EternalTD setup content: " + failure.getMessage());
                // Bukkit refuses to schedule tasks for a disabled plugin, so the chat notice is
                // skipped after a shutdown.
                if (MetadataHandler.PLUGIN.isEnabled())
                    Bukkit.getScheduler().runTask(MetadataHandler.PLUGIN, () -> {
                        if (player.isOnline()) player.sendMessage("[EternalTD] Could not read package files. Check the console.");
                    });
                return;
            }
            if (!MetadataHandler.PLUGIN.isEnabled()) return;
            Bukkit.getScheduler().runTask(MetadataHandler.PLUGIN, () -> {
                // Every package in the snapshot must still be the same instance registered under
                // its filename. A reload that replaces even one package cancels the menu instead
                // of showing stale entries.
                if (player.isOnline()
                        && player.getOpenInventory().equals(previousView)
                        && snapshot.stream().allMatch(pack -> ETDPackage.getEtdPackages()
                        .get(pack.getContentPackageConfigFields().getFilename()) == pack))
                    openPreparedMenu(player, snapshot);
            });
        });
    }

    private static void openPreparedMenu(Player player, List<ETDPackage> rawPackages) {
        // Packages are sorted by name after color conversion and stripping, so formatting codes do
        // not change the order.
        List<ETDPackage> orderedPackages = rawPackages.stream()
                .sorted(Comparator.comparing(pkg -> ChatColor.stripColor(
                        ChatColorConverter.convert(pkg.getContentPackageConfigFields().getName()))))
                .collect(Collectors.toList());
        ETDPackageRefresher.refreshContentAndAccess();
        MenuButton infoButton = NightbreakSetupControls.setupInfoButton(EternalTD.NIGHTBREAK_PLUGIN_SPEC,
                "https://content-hub.example/plugin/eternaltd/#setup");
        SetupMenuBuilder builder = new SetupMenuBuilder(MetadataHandler.PLUGIN, player)
                .title("Setup menu")
                .infoButton(infoButton)
                .packages(orderedPackages)
                .appendPackage(new DownloadAllContentPackage<>(
                        () -> new ArrayList<>(ETDPackage.getEtdPackages().values()),
                        "EternalTD",
                        "https://content-hub.example/plugin/eternaltd/",
                        "etd downloadall"))
                .addFilter(Material.GRASS_BLOCK, "Free Content",
                        pkg -> pkg.getContentPackageConfigFields().getCategory() == ContentPackageConfigFields.Category.FREE)
                .addFilter(Material.NETHERITE_BLOCK, "Premium Packs",
                        pkg -> pkg.getContentPackageConfigFields().getCategory() == ContentPackageConfigFields.Category.PREMIUM)
                .addFilter(Material.ARMOR_STAND, "Resources",
                        pkg -> pkg.getContentPackageConfigFields().getCategory() == ContentPackageConfigFields.Category.RESOURCES);
        // The standard controls are added to the finished builder, and the menu opens from the
        // result.
        NightbreakSetupControls.prependStandardControls(
                builder, MetadataHandler.PLUGIN, EternalTD.NIGHTBREAK_PLUGIN_SPEC).open();
    }
}
