/*
 * Stands for all of one plug-in's packages as a single menu entry. A click runs the download-all
 * command as the player, and the entry's state is recomputed from whatever the supplier returns on
 * each call.
 */
package com.lanvitra.eternaltd.magmacore.nightbreak;

import com.lanvitra.eternaltd.magmacore.menus.ContentPackage;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import org.bukkit.entity.Player;

/**
 * The menu entry that downloads every package at once by running the plug-in's download-all command.
 */
public class DownloadAllContentPackage<T extends AbstractNightbreakContentPackage> extends ContentPackage {
    /**
     * The supplier is called on every state check, so packages added or removed later are counted.
     */
    private final Supplier<? extends Collection<T>> packages;
    private final String pluginName;
    private final String contentUrl;
    private final String downloadAllCommand;

    public DownloadAllContentPackage(Supplier<? extends Collection<T>> packages, String pluginName, String contentUrl,
                                     String downloadAllCommand) {
        this.packages = packages;
        this.pluginName = pluginName;
        this.contentUrl = contentUrl;
        this.downloadAllCommand = downloadAllCommand;
    }

    @Override
    public void onClick(Player player) {
        player.closeInventory();
        // The command runs as the player, so the player's own permissions for it apply.
        player.performCommand(downloadAllCommand);
    }

    @Override
    public String getDisplayName() {
        return "&bDownload all " + pluginName + " content";
    }

    @Override
    protected List<String> getPackageDescription() {
        return List.of("&fDownloads every package your account can get.", "&7Browse the packages at &f" + contentUrl);
    }

    // Installed once no package is left to download.
    @Override
    protected ContentState getContentState() {
        // The first package that still needs a download decides the result. For example,
        // INSTALLED, NEEDS_ACCESS, OUT_OF_DATE_UPDATABLE gives NOT_DOWNLOADED at the third
        // package. Packages without access don't hold the entry back, and an empty collection
        // gives INSTALLED.
        for (T pack : packages.get()) {
            ContentState state = pack.getContentState();
            if (state == ContentState.NOT_DOWNLOADED || state == ContentState.OUT_OF_DATE_UPDATABLE) return ContentState.NOT_DOWNLOADED;
        }
        return ContentState.INSTALLED;
    }

    @Override
    protected String getStateLine() {
        // This calls getContentState again, which walks the supplier's packages once more.
        return getContentState() == ContentState.INSTALLED ? "&aEverything is downloaded" : "&7Click to download everything";
    }
}
