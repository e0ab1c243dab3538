// Stand-in for the Paper server API.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {
    private final String name;

    public WorldCreator(String name) {
        this.name = name;
    }

    public String name() { return name; }

    /**
     * The environment and generator settings are ignored in this stub; Bukkit stores them for the
     * world it creates.
     */
    public WorldCreator environment(World.Environment environment) {
        return this;
    }

    public WorldCreator generator(ChunkGenerator generator) {
        return this;
    }

    public World createWorld() { return Bukkit.createWorld(this); }
}
