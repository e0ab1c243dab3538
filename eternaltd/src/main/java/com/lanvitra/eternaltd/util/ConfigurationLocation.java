package com.lanvitra.eternaltd.util;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

/**
 * Reads the "x,y,z" location strings of level files into Locations without a world; the caller
 * sets the world.
 */
public class ConfigurationLocation {
    /**
     * Static helpers only, so no instances.
     */
    private ConfigurationLocation() {
    }

    /**
     * Null unless the string is exactly three comma-separated numbers (spaces allowed).
     */
    public static Location deserialize(String string) {
        if (string == null) return null;
        // split drops trailing empty strings, so "1,2,3," also yields three parts and parses.
        String[] parts = string.split(",");
        if (parts.length != 3) return null;
        try {
            // parseDouble also accepts "NaN" and "Infinity".
            return new Location(null, Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[2].trim()));
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Entries that do not parse are left out.
     */
    public static List<Location> deserialize(List<String> strings) {
        List<Location> locations = new ArrayList<>();
        // Never returns null. A null list gives an empty one.
        if (strings == null) return locations;
        for (String string : strings) {
            Location location = deserialize(string);
            if (location != null) locations.add(location);
        }
        return locations;
    }
}
