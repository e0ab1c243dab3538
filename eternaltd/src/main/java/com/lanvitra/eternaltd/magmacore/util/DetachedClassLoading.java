/*
 * Loads a second copy of a class. define reads the template class's bytecode as a resource from
 * the template's own loader and writes it under the directory at its package path. It then loads
 * the class by name through a new URLClassLoader rooted at that directory, whose parent is
 * Bukkit's class loader.
 */
package com.lanvitra.eternaltd.magmacore.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;

/** Copies a class's bytecode into a directory and loads it through a new loader parented to Bukkit's class loader. */
public final class DetachedClassLoading {
    private DetachedClassLoading() {
    }

    public static Class<?> define(Class<?> template, Path directory) throws IOException, ClassNotFoundException {
        String resource = template.getName().replace('.', '/') + ".class";
        byte[] bytecode;
        try (InputStream input = template.getClassLoader().getResourceAsStream(resource)) {
            // A class whose bytecode cannot be found as a resource fails here, before anything is
            // written.
            if (input == null) {
                throw new IOException("Missing " + template.getName() + " bytecode.");
            }
            bytecode = input.readAllBytes();
        }
        Path classFile = directory.resolve(resource);
        // The package folders, such as a/b for a.b.C, must exist before the file can be written.
        Files.createDirectories(classFile.getParent());
        Files.write(classFile, bytecode);
        URLClassLoader classLoader = new URLClassLoader(
                new URL[]{directory.toUri().toURL()},
                Bukkit.class.getClassLoader());
        // Passing true runs the loaded class's static initializers immediately.
        return Class.forName(template.getName(), true, classLoader);
    }
}
