/*
 * Represents one content bundle, described by a config entry, and works out its install state from
 * files on disk: the level, wave and npc YAML files it lists, its world folders, its world
 * container folders and an optional marker file. refreshLocalStates scans the data folders once
 * for many packages and publishes a snapshot, which getContentState reads. isInstalled and
 * isDownloaded instead rescan the disk on each call. Installing or uninstalling a toggleable
 * package flips each tracked file's isEnabled flag, refreshes this package's snapshot, saves the
 * enabled flag and then reloads the plugin. Every instance is registered by filename in a static
 * map that shutdown clears.
 */
package com.lanvitra.eternaltd.content;

import com.lanvitra.eternaltd.MetadataHandler;
import com.lanvitra.eternaltd.commands.ReloadCommand;
import com.lanvitra.eternaltd.config.contentpackages.ContentPackageConfigFields;
import com.lanvitra.eternaltd.magmacore.config.ConfigurationEngine;
import com.lanvitra.eternaltd.magmacore.menus.ContentPackage;
import com.lanvitra.eternaltd.magmacore.nightbreak.AbstractNightbreakContentPackage;
import com.lanvitra.eternaltd.magmacore.nightbreak.NightbreakAccount;
import com.lanvitra.eternaltd.magmacore.util.Logger;
import com.lanvitra.eternaltd.magmacore.util.WorldFolderResolver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import lombok.Getter;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ETDPackage extends AbstractNightbreakContentPackage {
    /**
     * Registry keyed by the config's filename; a later package with the same filename replaces the
     * earlier one. The refresher reads its values to find the packages to check.
     */
    @Getter
    private static final Map<String, ETDPackage> etdPackages = new HashMap<>();
    @Getter
    private final ContentPackageConfigFields contentPackageConfigFields;
    /**
     * Shared counter that numbers each refreshLocalStates call, so a later scan outranks an
     * earlier one when both publish.
     */
    private static final AtomicLong localStateRevision = new AtomicLong();
    /**
     * Latest published snapshot of present-asset and enabled-config counts. It is null until the
     * first refresh reaches this package, which getContentState reports as not downloaded. It is
     * volatile so readers see a publish made on another thread.
     */
    private volatile LocalContentState localContentState;
    /**
     * Revision of the snapshot held in localContentState; read and written only inside the
     * synchronized publish.
     */
    private long publishedRevision;

    public ETDPackage(ContentPackageConfigFields contentPackageConfigFields) {
        this.contentPackageConfigFields = contentPackageConfigFields;
        // Registering in the constructor makes every instance built visible through
        // getEtdPackages.
        etdPackages.put(contentPackageConfigFields.getFilename(), this);
    }

    public static void shutdown(){
        etdPackages.clear();
    }

    @Override
    public void onClick(Player player) {
        // Non-toggleable packages cannot be removed from the menu, so clicking an installed one
        // shows manual removal steps instead of running the inherited click action.
        if (!contentPackageConfigFields.isToggleable() && getContentState() == ContentPackage.ContentState.INSTALLED) {
            player.closeInventory();
            sendManualRemovalMessage(player);
            return;
        }
        super.onClick(player);
    }

    @Override
    protected void doInstall(Player player) {
        player.closeInventory();
        if (!contentPackageConfigFields.isToggleable()) {
            sendManualRemovalMessage(player);
            return;
        }
        // Looks files up by walking the data folders now rather than reading the snapshot, so
        // files imported since the last refresh are seen.
        List<File> configFiles = getTrackedConfigFiles();
        if (configFiles.isEmpty()) {
            Logger.sendMessage(player, "&cThis package does not expose toggleable config files.");
            return;
        }
        // Files are rewritten before the enabled flag is saved; if any read or write fails,
        // setConfigFilesEnabled throws, which skips the save and the reload below.
        setConfigFilesEnabled(configFiles, true);
        // The reload runs in the success action, so it only happens after the save future
        // completes. The online check avoids messaging a player who left while the save was
        // pending.
        handleStateSave(player, contentPackageConfigFields.setEnabledAndSave(true), () -> {
            if (player.isOnline()) {
                Logger.sendMessage(player, "&aEnabled " + getDisplayName() + "&a. Reloading EternalTD content...");
            }
            ReloadCommand.reloadPlugin(player);
        }, "&cFailed to update EternalTD package state. Check the console.");
    }

    @Override
    protected void doUninstall(Player player) {
        player.closeInventory();
        if (!contentPackageConfigFields.isToggleable()) {
            sendManualRemovalMessage(player);
            return;
        }
        List<File> configFiles = getTrackedConfigFiles();
        if (configFiles.isEmpty()) {
            Logger.sendMessage(player, "&cThis package does not expose toggleable config files.");
            return;
        }
        // Same order as install: flip the files first, then save the flag, then reload.
        setConfigFilesEnabled(configFiles, false);
        handleStateSave(player, contentPackageConfigFields.setEnabledAndSave(false), () -> {
            if (player.isOnline())
                Logger.sendMessage(player, "&eDisabled " + getDisplayName() + "&e. Reloading EternalTD content...");
            ReloadCommand.reloadPlugin(player);
        }, "&cFailed to update EternalTD package state. Check the console.");
    }

    @Override
    protected ContentPackage.ContentState getContentState() {
        LocalContentState local = localContentState;
        if (local == null) return ContentPackage.ContentState.NOT_DOWNLOADED;

        // Example: 3 level names, 2 wave names, no npcs, 1 world folder and a marker give an
        // expected count of 7. With all 7 present and 2 of the 5 tracked configs enabled, a
        // toggleable package is fully downloaded but partially enabled, so the result is
        // PARTIALLY_INSTALLED.
        int presentAssetCount = local.presentAssets();
        int expectedAssetCount = getExpectedAssetCount();
        // A package that lists no assets never counts as downloaded, because the expected count
        // must be above zero.
        boolean allTrackedAssets = expectedAssetCount > 0 && presentAssetCount >= expectedAssetCount;
        boolean partiallyDownloaded = presentAssetCount > 0 && !allTrackedAssets;
        int trackedConfigCount = getTrackedConfigCount();
        int enabledTrackedConfigCount = local.enabledConfigs();
        boolean partiallyEnabled = contentPackageConfigFields.isToggleable() &&
                allTrackedAssets &&
                trackedConfigCount > 0 &&
                enabledTrackedConfigCount > 0 &&
                enabledTrackedConfigCount < trackedConfigCount;

        if (partiallyDownloaded || partiallyEnabled) return ContentPackage.ContentState.PARTIALLY_INSTALLED;

        boolean downloaded = allTrackedAssets;
        // Non-toggleable packages, and packages with no tracked configs, count as installed once
        // downloaded; otherwise every tracked config must be enabled.
        boolean installed = downloaded && (!contentPackageConfigFields.isToggleable() || trackedConfigCount == 0
                || enabledTrackedConfigCount == trackedConfigCount);
        boolean hasNightbreakSlug = getNightbreakSlug() != null && !getNightbreakSlug().isEmpty();

        if (installed && isOutOfDate()) {
            // Lost access is reported only when a slug and a token exist and the cached access
            // info says no; without cached info, an outdated package shows as updatable.
            if (hasNightbreakSlug && NightbreakAccount.hasToken() && getCachedAccessInfo() != null && !getCachedAccessInfo().hasAccess)
                return ContentPackage.ContentState.OUT_OF_DATE_NO_ACCESS;
            return ContentPackage.ContentState.OUT_OF_DATE_UPDATABLE;
        }

        if (installed) return ContentPackage.ContentState.INSTALLED;
        if (downloaded) return ContentPackage.ContentState.NOT_INSTALLED;

        // A package that is not downloaded reports NEEDS_ACCESS only under the same access
        // conditions; otherwise it falls through to NOT_DOWNLOADED.
        if (hasNightbreakSlug && NightbreakAccount.hasToken() && getCachedAccessInfo() != null && !getCachedAccessInfo().hasAccess)
            return ContentPackage.ContentState.NEEDS_ACCESS;

        return ContentPackage.ContentState.NOT_DOWNLOADED;
    }

    /**
     * Each of the three folders is walked once and indexed by bare filename, and each YAML file is
     * parsed at most once even when several packages track it. Any walk or parse failure throws
     * before any package is published, so a failed refresh leaves every earlier snapshot in place.
     */
    public static void refreshLocalStates(Collection<ETDPackage> packages) {
        // The revision is taken before scanning, so when two refreshes overlap, the one that
        // started later wins in publishLocalState no matter which finishes first.
        long revision = localStateRevision.incrementAndGet();
        Map<String, Map<String, File>> filesByFolder = new HashMap<>();
        for (String folder : List.of("levels", "waves", "npcs")) {
            Map<String, File> files = new HashMap<>();
            File root = new File(MetadataHandler.PLUGIN.getDataFolder(), folder);
            if (root.exists()) {
                try (Stream<Path> paths = Files.walk(root.toPath())) {
                    // Paths are sorted, so when two subfolders hold the same filename, putIfAbsent
                    // keeps the one that comes first in path order.
                    for (Path path : paths.filter(Files::isRegularFile).sorted().toList())
                        files.putIfAbsent(path.getFileName().toString(), path.toFile());
                } catch (IOException failure) {
                    throw new IllegalStateException("Cannot refresh EternalTD package files in " + root, failure);
                }
            }
            filesByFolder.put(folder, files);
        }
        Map<File, Boolean> enabledByFile = new HashMap<>();
        Map<ETDPackage, LocalContentState> candidates = new IdentityHashMap<>();
        for (ETDPackage pack : packages) {
            List<File> tracked = new ArrayList<>();
            collectIndexedFiles(filesByFolder.get("levels"), pack.contentPackageConfigFields.getLevelFiles(), tracked);
            collectIndexedFiles(filesByFolder.get("waves"), pack.contentPackageConfigFields.getWaveFiles(), tracked);
            collectIndexedFiles(filesByFolder.get("npcs"), pack.contentPackageConfigFields.getNpcFiles(), tracked);
            int enabled = 0;
            for (File file : tracked) {
                Boolean state = enabledByFile.get(file);
                if (state == null) {
                    YamlConfiguration yaml = new YamlConfiguration();
                    try {
                        yaml.load(file);
                    } catch (IOException | InvalidConfigurationException failure) {
                        throw new IllegalStateException("Cannot refresh EternalTD package state from " + file, failure);
                    }
                    // A file without an isEnabled key counts as enabled.
                    state = yaml.getBoolean("isEnabled", true);
                    enabledByFile.put(file, state);
                }
                if (state) enabled++;
            }
            // The present-asset count also checks world folders, container folders and the marker
            // on disk for this package.
            candidates.put(pack, new LocalContentState(pack.getPresentAssetCount(tracked), enabled));
        }
        // Publishing starts only after every package has been scanned.
        candidates.forEach((pack, state) -> pack.publishLocalState(state, revision));
    }

    // Ignores results from refreshes older than the last one published
    private synchronized void publishLocalState(LocalContentState state, long revision) {
        // Only strictly older revisions are dropped; an equal revision overwrites.
        if (revision < publishedRevision) return;
        publishedRevision = revision;
        localContentState = state;
    }
    /**
     * Looks up each distinct requested name in the folder index, in request order. Names with no
     * indexed file are skipped, so the result can be shorter than the request.
     */
    private static void collectIndexedFiles(Map<String, File> indexed, Collection<String> requested, List<File> result) {
        for (String name : new LinkedHashSet<>(requested)) {
            File file = indexed.get(name);
            if (file != null) result.add(file);
        }
    }

    private void sendManualRemovalMessage(CommandSender sender) {
        Logger.sendSimpleMessage(sender, "&8&m----------------------------------------------------");
        Logger.sendMessage(sender, "&6" + getDisplayName() + " is installed as shared content.");
        Logger.sendMessage(sender, "&7If you want to remove it, delete the imported files manually and then run &a/etd reload&7.");
        // One package, matched by its config filename, gets an extra hint about its model folders.
        if ("eternaltd_custom_models".equals(contentPackageConfigFields.getFilename())) {
            Logger.sendMessage(sender, "&7For model pack cleanup, also review &a/fmm setup &7or the FreeMinecraftModels model folders.");
        }
        Logger.sendSimpleMessage(sender, "&8&m----------------------------------------------------");
    }

    /**
     * Unlike refreshLocalStates, this walks each folder recursively on every call.
     */
    private List<File> getTrackedConfigFiles() {
        List<File> files = new ArrayList<>();
        files.addAll(findConfigFiles(new File(MetadataHandler.PLUGIN.getDataFolder(), "levels"), contentPackageConfigFields.getLevelFiles()));
        files.addAll(findConfigFiles(new File(MetadataHandler.PLUGIN.getDataFolder(), "waves"), contentPackageConfigFields.getWaveFiles()));
        files.addAll(findConfigFiles(new File(MetadataHandler.PLUGIN.getDataFolder(), "npcs"), contentPackageConfigFields.getNpcFiles()));
        return files;
    }

    /**
     * Counts distinct requested config names whether or not the files exist; a name repeated in a
     * list counts once.
     */
    private int getTrackedConfigCount() {
        return new LinkedHashSet<>(contentPackageConfigFields.getLevelFiles()).size() +
                new LinkedHashSet<>(contentPackageConfigFields.getWaveFiles()).size() +
                new LinkedHashSet<>(contentPackageConfigFields.getNpcFiles()).size();
    }

    private int getEnabledTrackedConfigCount() {
        return getEnabledTrackedConfigCount(getTrackedConfigFiles());
    }

    /**
     * Parses every file on each call.
     */
    private int getEnabledTrackedConfigCount(List<File> trackedConfigFiles) {
        int enabled = 0;
        for (File file : trackedConfigFiles) {
            if (YamlConfiguration.loadConfiguration(file).getBoolean("isEnabled", true)) enabled++;
        }
        return enabled;
    }

    private List<File> findConfigFiles(File root, Collection<String> fileNames) {
        List<File> results = new ArrayList<>();
        // A null or empty name list, or a missing folder, gives an empty list.
        if (fileNames == null || fileNames.isEmpty() || !root.exists()) return results;
        // The set of still-wanted names is shared with the recursion and shrinks as matches are
        // found, so each name matches at most one file, the first one listed.
        Set<String> remaining = new LinkedHashSet<>(fileNames);
        collectConfigFiles(root, remaining, results);
        return results;
    }

    private void collectConfigFiles(File root, Set<String> remaining, List<File> results) {
        File[] files = root.listFiles();
        // listFiles returns null for a path that is not a readable directory. The walk also stops
        // early once every name has been found.
        if (files == null || remaining.isEmpty()) return;
        for (File file : files) {
            if (file.isDirectory()) {
                collectConfigFiles(file, remaining, results);
            } else if (remaining.contains(file.getName())) {
                results.add(file);
                remaining.remove(file.getName());
            }
        }
    }

    /**
     * Works in two phases. Every file is loaded first, so a parse failure throws before anything
     * is written; then each file is saved in order. If a save fails, the exception lists the files
     * already written, and those stay changed.
     */
    private void setConfigFilesEnabled(List<File> files, boolean enabled) {
        Map<File, YamlConfiguration> prepared = new LinkedHashMap<>();
        for (File file : files) {
            YamlConfiguration yaml = new YamlConfiguration();
            try {
                yaml.load(file);
            } catch (IOException | InvalidConfigurationException failure) {
                throw new IllegalStateException("Cannot read EternalTD content toggle input " + file + "; no configuration files were changed", failure);
            }
            prepared.put(file, yaml);
        }
        List<File> written = new ArrayList<>();
        for (Map.Entry<File, YamlConfiguration> entry : prepared.entrySet()) {
            entry.getValue().set("isEnabled", enabled);
            try {
                ConfigurationEngine.fileSaverCustomValues(entry.getValue(), entry.getKey());
                written.add(entry.getKey());
            } catch (RuntimeException failure) {
                throw new IllegalStateException("Failed to save EternalTD content toggle " + entry.getKey() + "; already updated files: " + written + "; remaining files were not changed", failure);
            }
        }
        // Refreshes only this package's snapshot, so getContentState reflects the new flags before
        // the reload finishes.
        refreshLocalStates(List.of(this));
    }

    private boolean hasAllTrackedAssets() {
        return getExpectedAssetCount() > 0 && getPresentAssetCount(getTrackedConfigFiles()) >= getExpectedAssetCount();
    }

    /**
     * Example: level names [a, a, b], wave names [c], an empty npc list, one world folder, no
     * container folders and a marker name give 2 + 1 + 0 + 1 + 0 + 1 = 5.
     */
    private int getExpectedAssetCount() {
        int expected = 0;
        expected += new LinkedHashSet<>(contentPackageConfigFields.getLevelFiles()).size();
        expected += new LinkedHashSet<>(contentPackageConfigFields.getWaveFiles()).size();
        expected += new LinkedHashSet<>(contentPackageConfigFields.getNpcFiles()).size();
        expected += new LinkedHashSet<>(contentPackageConfigFields.getWorldFolders()).size();
        expected += new LinkedHashSet<>(contentPackageConfigFields.getWorldContainerFolders()).size();
        if (contentPackageConfigFields.getMarkerFileName() != null && !contentPackageConfigFields.getMarkerFileName().isEmpty()) expected++;
        return expected;
    }

    /**
     * Each part counts distinct names, so the total lines up with getExpectedAssetCount. World
     * folders are looked up under the data folder's worlds directory.
     */
    private int getPresentAssetCount(List<File> trackedConfigFiles) {
        int present = trackedConfigFiles.size();
        present += countExistingDirectories(new File(MetadataHandler.PLUGIN.getDataFolder(), "worlds"), contentPackageConfigFields.getWorldFolders());
        present += countExistingWorldContainerFolders(contentPackageConfigFields.getWorldContainerFolders());
        if (contentPackageConfigFields.getMarkerFileName() != null && !contentPackageConfigFields.getMarkerFileName().isEmpty() && hasMarkerContent()) present++;
        return present;
    }

    /**
     * Besides checking for the marker file, this creates it when any fallback folder has content.
     * If that write fails, the failure is logged and the content still counts as present.
     */
    private boolean hasMarkerContent() {
        if (getMarkerFile().exists()) return true;
        if (!hasAnyMarkerFallbackFolder()) return false;
        try {
            writeInstallationMarker();
        } catch (RuntimeException exception) {
            Logger.warn("Failed to write the installation marker for " + getDisplayName() + " after detecting its content on the server: " + exception.getMessage());
        }
        return true;
    }

    private boolean hasAnyMarkerFallbackFolder() {
        Collection<String> fallbackFolders = contentPackageConfigFields.getMarkerFallbackFolders();
        if (fallbackFolders == null || fallbackFolders.isEmpty()) return false;
        // Fallback paths are resolved against the parent of the plugin's data folder.
        File pluginsFolder = MetadataHandler.PLUGIN.getDataFolder().getParentFile();
        for (String relativePath : fallbackFolders) {
            File[] contents = new File(pluginsFolder, relativePath).listFiles();
            // A folder counts only if it exists and holds at least one entry.
            if (contents != null && contents.length > 0) return true;
        }
        return false;
    }

    private int countExistingWorldContainerFolders(Collection<String> directoryNames) {
        if (directoryNames == null || directoryNames.isEmpty()) return 0;
        int total = 0;
        for (String directoryName : new LinkedHashSet<>(directoryNames)) {
            // Existence is decided by WorldFolderResolver rather than by a path under the data
            // folder.
            if (WorldFolderResolver.folderExists(directoryName)) {
                total++;
            }
        }
        return total;
    }

    private int countExistingDirectories(File root, Collection<String> directoryNames) {
        if (directoryNames == null || directoryNames.isEmpty() || root == null || !root.exists()) return 0;
        int total = 0;
        for (String directoryName : new LinkedHashSet<>(directoryNames)) {
            File file = new File(root, directoryName);
            if (file.exists()) {
                total++;
            }
        }
        return total;
    }

    /**
     * Creates any missing parent folders and an empty marker file, and leaves an existing marker
     * alone. If the parent cannot be created, createNewFile fails and the error is wrapped below.
     */
    private void writeInstallationMarker() {
        String markerFileName = contentPackageConfigFields.getMarkerFileName();
        if (markerFileName == null || markerFileName.isEmpty()) return;
        File markerFile = getMarkerFile();
        if (!markerFile.getParentFile().exists()) {
            markerFile.getParentFile().mkdirs();
        }
        try {
            if (!markerFile.exists()) {
                markerFile.createNewFile();
            }
        } catch (IOException exception) {
            throw new RuntimeException("Failed to write EternalTD installation marker for " + getDisplayName(), exception);
        }
    }

    /**
     * The marker sits in content_markers under the data folder, named after the configured marker
     * name with a .marker suffix.
     */
    private File getMarkerFile() {
        String markerFileName = contentPackageConfigFields.getMarkerFileName();
        if (markerFileName != null && !markerFileName.isEmpty()) {
            return new File(MetadataHandler.PLUGIN.getDataFolder(), "content_markers" + File.separator + markerFileName + ".marker");
        }
        return new File(MetadataHandler.PLUGIN.getDataFolder(), "content_markers" + File.separator + ".marker");
    }

    @Override
    protected JavaPlugin getOwnerPlugin() {
        return MetadataHandler.PLUGIN;
    }

    @Override
    protected String getPluginDisplayName() {
        return "EternalTD";
    }

    @Override
    protected String getContentPageUrl() {
        return "https://nightbreak.io/plugin/eternaltd/";
    }

    @Override
    protected List<String> getPackageDescription() {
        return contentPackageConfigFields.getDescription();
    }

    @Override
    protected String getManualImportsFolderName() {
        return "EternalTD imports";
    }

    @Override
    protected String getManualReloadCommand() {
        return "/etd reload";
    }

    /**
     * Runs after the base class saves a download's state; the reload lets the plugin load the new
     * files.
     */
    @Override
    protected void onDownloadStateSaved(Player player) {
        if (player.isOnline())
            Logger.sendSimpleMessage(player, "&aReloading EternalTD so the new content is picked up...");
        ReloadCommand.reloadPlugin(player);
    }

    @Override
    public String getNightbreakSlug() {
        return contentPackageConfigFields.getNightbreakSlug();
    }

    @Override
    public String getDisplayName() {
        return contentPackageConfigFields.getName();
    }

    @Override
    public String getDownloadLink() {
        return contentPackageConfigFields.getDownloadLink();
    }

    @Override
    public int getLocalVersion() {
        return contentPackageConfigFields.getVersion();
    }

    @Override
    public CompletableFuture<Void> enableAfterDownload() {
        // Creating the marker before saving the flag means the marker asset counts as present from
        // then on.
        writeInstallationMarker();
        return contentPackageConfigFields.setEnabledAndSave(true);
    }

    @Override
    public boolean isInstalled() {
        // Reads the disk rather than the snapshot, so the result can differ from getContentState
        // until the next refresh.
        if (!isDownloaded()) return false;
        if (!contentPackageConfigFields.isToggleable() || getTrackedConfigCount() == 0) return true;
        return getEnabledTrackedConfigCount() == getTrackedConfigCount();
    }

    @Override
    public boolean isDownloaded() {
        return hasAllTrackedAssets();
    }

    /**
     * Counts from one refresh; immutable, so the whole snapshot is swapped in at once.
     */
    private record LocalContentState(int presentAssets, int enabledConfigs) {}
}
