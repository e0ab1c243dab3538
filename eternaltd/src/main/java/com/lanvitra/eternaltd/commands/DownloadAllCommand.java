/*
 * Handles /etd downloadall. It fetches each package that has a content slug and is missing or out
 * of date on a background thread. Then, back on the main thread, it enables the fresh downloads
 * and reloads the plug-in once for all of them.
 */
package com.lanvitra.eternaltd.commands;

import com.lanvitra.eternaltd.MetadataHandler;
import com.lanvitra.eternaltd.content.ETDPackage;
import com.lanvitra.eternaltd.magmacore.nightbreak.NightbreakAccount;
import com.lanvitra.eternaltd.magmacore.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class DownloadAllCommand {
    private DownloadAllCommand() {
    }

    /**
     * Downloads every package the linked account can get that is missing or out of date, enables
     * them and reloads once.
     */
    public static void downloadAll(CommandSender sender) {
        if (!NightbreakAccount.hasToken()) {
            Logger.sendMessage(sender, "&cNo account is linked. Set &fnightbreakToken&c in config.yml, then run &a/etd reload&c.");
            return;
        }
        JavaPlugin plugin = MetadataHandler.PLUGIN;
        // Copied on the main thread so the background loop walks a fixed list rather than the live
        // package map.
        List<ETDPackage> packages = new ArrayList<>(ETDPackage.getEtdPackages().values());
        Logger.sendMessage(sender, "&7Downloading every package your account can get...");
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<ETDPackage> downloaded = new ArrayList<>();
            for (ETDPackage pack : packages) {
                // A package with no slug cannot be fetched and is skipped without a message.
                if (pack.getNightbreakSlug() == null || pack.getNightbreakSlug().isEmpty()) continue;
                if (pack.isDownloaded() && !pack.isOutOfDate()) continue;
                try {
                    // Only a true result counts as downloaded. A failed download is logged and the
                    // loop moves on to the next package.
                    if (pack.downloadContent()) downloaded.add(pack);
                } catch (IOException exception) {
                    Logger.warn("Failed to download " + pack.getNightbreakSlug() + ": " + exception.getMessage());
                }
            }
            // If the plug-in was disabled during the downloads, Bukkit would refuse new tasks for
            // it, so the result is dropped.
            if (!plugin.isEnabled()) return;
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (downloaded.isEmpty()) {
                    Logger.sendMessage(sender, "&eNothing new to download.");
                    return;
                }
                // allOf waits for every enable future. whenComplete runs on failure too and then
                // moves back to the main thread, so the reload still happens after a failed
                // enable, with a warning.
                CompletableFuture.allOf(downloaded.stream().map(ETDPackage::enableAfterDownload).toArray(CompletableFuture[]::new))
                        .whenComplete((ignored, failure) -> Bukkit.getScheduler().runTask(plugin, () -> {
                            if (failure != null) Logger.warn("Failed to enable downloaded content: " + failure.getMessage());
                            Logger.sendMessage(sender, "&aDownloaded " + downloaded.size() + " package(s). Reloading EternalTD...");
                            ReloadCommand.reloadPlugin(sender);
                        }));
            });
        });
    }
}
