package com.lanvitra.eternaltd.magmacore.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public class FileUtils {
    private FileUtils() {
    }

    /**
     * Deletes the folder and everything in it, deepest entries first. A missing folder is not an
     * error. Symbolic links are deleted, not followed.
     */
    public static void deleteDirectory(Path directory) throws IOException {
        if (!Files.exists(directory, LinkOption.NOFOLLOW_LINKS)) return;
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(directory)) {
            // Reverse path order puts children before parents, e.g. a/b/c before a/b before a, so
            // every folder is already empty when it is deleted.
            paths = walk.sorted(Comparator.reverseOrder()).toList();
        }
        for (Path path : paths) Files.deleteIfExists(path);
    }
}
