package com.lanvitra.eternaltd.magmacore.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.bukkit.Bukkit;
import org.bukkit.World;

/**
 * World folders live either in the legacy layout, {@code <world container>/<name>}, or in the
 * modern one, {@code <world container>/<first loaded world>/dimensions/minecraft/<name>}.
 */
public class WorldFolderResolver {
    private WorldFolderResolver() {
    }

    public static Path legacyFolder(String worldName) {
        return Bukkit.getWorldContainer().toPath().resolve(worldName);
    }

    public static Path modernFolder(String worldName) {
        return modernRoot().resolve(worldName);
    }

    /**
     * A plain file with the world's name does not count as a folder.
     */
    public static boolean folderExists(String worldName) {
        return Files.isDirectory(legacyFolder(worldName)) || Files.isDirectory(modernFolder(worldName));
    }

    /**
     * Names of the folders found in either layout, sorted.
     */
    public static Collection<String> listAllWorldNames() {
        Collection<String> names = new TreeSet<>();
        // Names found in both roots appear once, because the set drops duplicates.
        for (Path root : List.of(Bukkit.getWorldContainer().toPath(), modernRoot())) {
            // listFiles gives null for a missing or unreadable root, which is then skipped.
            File[] folders = root.toFile().listFiles(File::isDirectory);
            // The container root also yields the main world's own folder, since the modern root
            // sits inside it.
            if (folders != null) for (File folder : folders) names.add(folder.getName());
        }
        return names;
    }

    /**
     * Deletes the world's folder in both layouts; a failure is logged, not thrown.
     */
    public static void deleteAllLayouts(String worldName) {
        // A failure in one layout does not stop deletion in the other.
        for (Path folder : List.of(legacyFolder(worldName), modernFolder(worldName))) {
            try {
                FileUtils.deleteDirectory(folder);
            } catch (IOException exception) {
                Logger.warn("Failed to delete world folder " + folder + ": " + exception.getMessage());
            }
        }
    }

    /**
     * The folder of the layout the world exists in, the legacy one when it exists in neither.
     */
    public static File resolve(String worldName) {
        Path legacy = legacyFolder(worldName);
        // The legacy folder wins when both layouts have one.
        if (!Files.isDirectory(legacy) && Files.isDirectory(modernFolder(worldName)))
            return modernFolder(worldName).toFile();
        return legacy.toFile();
    }

    private static Path modernRoot() {
        // Before any world is loaded the server's default level name is assumed.
        List<World> worlds = Bukkit.getWorlds();
        String mainWorld = worlds.isEmpty() ? "world" : worlds.get(0).getName();
        return Bukkit.getWorldContainer().toPath().resolve(mainWorld).resolve("dimensions").resolve("minecraft");
    }
}
