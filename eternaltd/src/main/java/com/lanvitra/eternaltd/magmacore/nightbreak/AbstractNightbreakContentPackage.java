/*
 * Takes one downloadable package from a menu click to its installed state. onClick uses
 * getContentState to choose one of four actions: download, show the access message, install, or
 * uninstall. download calls downloadContent on a background thread. That method fetches and caches
 * the access info, then unpacks the zip into the data folder or the world container. Control then
 * returns to the main thread, where handleStateSave enables the package. importManualDownloads
 * sends zips dropped into the imports folder through the same unpack, and cachedAccessInfo is
 * written from background threads by downloadContent and setCachedAccessInfo and read by
 * isOutOfDate.
 */
package com.lanvitra.eternaltd.magmacore.nightbreak;

import com.lanvitra.eternaltd.MetadataHandler;
import com.lanvitra.eternaltd.magmacore.menus.ContentPackage;
import com.lanvitra.eternaltd.magmacore.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A content package served by the content service. A zip holds paths relative to the plug-in's
 * data folder; entries under worldcontainer/ go to the server's world container.
 */
public abstract class AbstractNightbreakContentPackage extends ContentPackage {
    /**
     * An entry starting with this prefix has it stripped and is resolved against the world
     * container. For example, "worldcontainer/td_map/level.dat" lands at td_map/level.dat under
     * the world container instead of under the data folder.
     */
    private static final String WORLD_CONTAINER_PREFIX = "worldcontainer/";
    /**
     * Null until the content service has been asked about this package.
     */
    private volatile NightbreakAccount.AccessInfo cachedAccessInfo;

    @Override
    public void onClick(Player player) {
        switch (getContentState()) {
            // An update goes through the same download as a first install, so the new zip's files
            // replace the old ones through REPLACE_EXISTING in unpack.
            case NOT_DOWNLOADED, OUT_OF_DATE_UPDATABLE -> download(player);
            case NEEDS_ACCESS, OUT_OF_DATE_NO_ACCESS -> {
                player.closeInventory();
                sendAccessMessage(player);
            }
            case NOT_INSTALLED -> doInstall(player);
            case INSTALLED -> doUninstall(player);
            // Missing files are downloaded again; complete files only partly enabled are enabled.
            case PARTIALLY_INSTALLED -> {
                // isDownloaded decides whether the files are already on disk. If so, only the
                // install step is repeated; otherwise the whole package is fetched again.
                if (isDownloaded()) doInstall(player);
                else download(player);
            }
        }
    }

    protected abstract void doInstall(Player player);

    protected abstract void doUninstall(Player player);

    @Override
    protected abstract ContentState getContentState();

    protected abstract JavaPlugin getOwnerPlugin();

    protected abstract String getPluginDisplayName();

    protected abstract String getContentPageUrl();

    protected abstract String getManualImportsFolderName();

    protected abstract String getManualReloadCommand();

    protected abstract void onDownloadStateSaved(Player player);

    public abstract String getNightbreakSlug();

    public abstract String getDownloadLink();

    public abstract int getLocalVersion();

    public abstract CompletableFuture<Void> enableAfterDownload();

    public abstract boolean isInstalled();

    public abstract boolean isDownloaded();

    public NightbreakAccount.AccessInfo getCachedAccessInfo() {
        return cachedAccessInfo;
    }

    void setCachedAccessInfo(NightbreakAccount.AccessInfo accessInfo) {
        cachedAccessInfo = accessInfo;
    }

    /**
     * True only when the content service reported a newer version than the local one.
     */
    public boolean isOutOfDate() {
        // The field is read once into a local, so the null check and the comparison use the same
        // object even if another thread replaces it in between. For example, a remote version of 3
        // against a local 2 gives true, and no answer yet gives false.
        NightbreakAccount.AccessInfo info = cachedAccessInfo;
        return info != null && info.version > getLocalVersion();
    }

    /**
     * Runs onSuccess on the main thread once the save is done, or tells the player it failed.
     */
    protected void handleStateSave(Player player, CompletableFuture<?> future, Runnable onSuccess, String failureMessage) {
        JavaPlugin plugin = getOwnerPlugin();
        // whenComplete runs on whichever thread finished the future, so everything that touches
        // the player or onSuccess is scheduled back onto the main thread.
        future.whenComplete((ignored, failure) -> Bukkit.getScheduler().runTask(plugin, () -> {
            if (failure == null) {
                onSuccess.run();
                return;
            }
            Logger.warn("Failed to save the state of " + getDisplayName() + ": " + failure.getMessage());
            // The player may have logged off while the save ran; the warning is logged either way.
            if (player.isOnline()) Logger.sendMessage(player, failureMessage);
        }));
    }

    private void download(Player player) {
        player.closeInventory();
        // Without a token the content service can't be called, so the player gets the manual
        // import steps instead.
        if (!NightbreakAccount.hasToken()) {
            sendManualDownloadMessage(player);
            return;
        }
        Logger.sendMessage(player, "&7Downloading " + getDisplayName() + "&7...");
        JavaPlugin plugin = getOwnerPlugin();
        // downloadContent blocks on the network, so it runs asynchronously. Only the follow-up
        // Bukkit calls are scheduled back onto the main thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            boolean downloaded;
            try {
                downloaded = downloadContent();
            } catch (IOException exception) {
                Logger.warn("Failed to download " + getNightbreakSlug() + ": " + exception.getMessage());
                if (plugin.isEnabled()) Bukkit.getScheduler().runTask(plugin, () -> Logger.sendMessage(player,
                        "&cThe download of " + getDisplayName() + "&c failed. Check the console."));
                return;
            }
            // Bukkit refuses tasks scheduled for a disabled plug-in, so nothing is reported if the
            // plug-in was disabled during the download.
            if (!plugin.isEnabled()) return;
            Bukkit.getScheduler().runTask(plugin, () -> {
                // False means the service answered but the account has no access. That is not an
                // error, so the access message is shown instead of a failure.
                if (!downloaded) {
                    sendAccessMessage(player);
                    return;
                }
                // onDownloadStateSaved runs only after the future from enableAfterDownload
                // completes without a failure.
                handleStateSave(player, enableAfterDownload(), () -> onDownloadStateSaved(player),
                        "&cDownloaded " + getDisplayName() + "&c, but could not enable it. Check the console.");
            });
        });
    }

    /**
     * Asks the content service for access and, when granted, downloads and unpacks the package.
     * Blocks, so it runs off the main thread. Returns false when the account has no access.
     */
    public boolean downloadContent() throws IOException {
        NightbreakAccount.AccessInfo info = NightbreakAccount.fetchAccessInfo(getNightbreakSlug());
        // The answer is cached even when access is denied, so isOutOfDate and the menu see the
        // service's latest reply.
        cachedAccessInfo = info;
        if (!info.hasAccess) return false;
        // try-with-resources closes the stream, as NightbreakAccount.download requires of its
        // caller.
        try (InputStream zip = NightbreakAccount.download(getNightbreakSlug())) {
            unpack(zip, getOwnerPlugin().getDataFolder());
        }
        return true;
    }

    private void sendManualDownloadMessage(Player player) {
        Logger.sendMessage(player, "&7No account is linked, so " + getDisplayName() + "&7 has to be added by hand:");
        Logger.sendSimpleMessage(player, "&71. Download it from &f" + getDownloadLink());
        Logger.sendSimpleMessage(player, "&72. Put the zip, unopened, in the " + getManualImportsFolderName()
                + " folder: &f" + importsFolder(getOwnerPlugin()).getPath());
        Logger.sendSimpleMessage(player, "&73. Run &a" + getManualReloadCommand());
        Logger.sendSimpleMessage(player, "&7To download from this menu instead, set &fnightbreakToken&7 in "
                + getPluginDisplayName() + "'s config.yml and run &a" + getManualReloadCommand());
    }

    private void sendAccessMessage(Player player) {
        Logger.sendMessage(player, "&cYour account has no access to " + getDisplayName() + "&c.");
        Logger.sendSimpleMessage(player, "&7Get access at &f" + getContentPageUrl() + "&7, then run &a" + getManualReloadCommand());
    }

    public static File importsFolder(JavaPlugin plugin) {
        return new File(plugin.getDataFolder(), "imports");
    }

    /**
     * Unpacks every zip in the imports folder into the data folder (worldcontainer/ entries into the
     * world container) and deletes it. Creates the folder when absent. Called at enable.
     */
    public static void importManualDownloads() {
        JavaPlugin plugin = MetadataHandler.PLUGIN;
        File folder = importsFolder(plugin);
        if (!folder.exists() && !folder.mkdirs()) Logger.warn("Failed to create the imports folder " + folder);
        // The match ignores case, so "Pack.ZIP" is imported as well as "pack.zip".
        File[] zips = folder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".zip"));
        // listFiles gives null when the folder is missing or unreadable, for example when mkdirs
        // failed above.
        if (zips == null) return;
        for (File zip : zips) {
            try (InputStream in = new FileInputStream(zip)) {
                unpack(in, plugin.getDataFolder());
            } catch (IOException exception) {
                Logger.warn("Failed to import " + zip.getName() + ": " + exception.getMessage());
                // A zip that failed is not deleted, so it is tried again at the next enable.
                continue;
            }
            if (zip.delete()) Logger.info("Imported " + zip.getName());
            else Logger.warn("Imported " + zip.getName() + " but could not delete it");
        }
    }

    static void unpack(InputStream zipStream, File dataFolder) throws IOException {
        // Both roots are made absolute and normalized, so the startsWith check below compares
        // paths in the same form.
        Path dataRoot = dataFolder.toPath().toAbsolutePath().normalize();
        Path containerRoot = Bukkit.getWorldContainer().toPath().toAbsolutePath().normalize();
        try (ZipInputStream zip = new ZipInputStream(zipStream)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Backslashes become slashes, so zips made on Windows still match the prefix and
                // split into folders.
                String name = entry.getName().replace('\\', '/');
                Path root = dataRoot;
                if (name.startsWith(WORLD_CONTAINER_PREFIX)) {
                    root = containerRoot;
                    name = name.substring(WORLD_CONTAINER_PREFIX.length());
                }
                Path target = root.resolve(name).normalize();
                // An entry that escapes its root aborts the whole unpack; entries already written
                // stay. For example, "../config.yml" normalizes to the data folder's parent, and
                // "worldcontainer/../x" resolves above the world container; both are rejected.
                if (!target.startsWith(root)) throw new IOException("Zip entry outside its folder: " + entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    // Parents are created for every file because a zip need not list its directory
                    // entries before the files in them.
                    Files.createDirectories(target.getParent());
                    // Copying from the ZipInputStream reads only the current entry, up to its end.
                    Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
