// Stand-in for the Paper server API.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {
    private final String name;
    private World.Environment environment = World.Environment.NORMAL;
    private ChunkGenerator generator;

    public WorldCreator(String name) {
        this.name = name;
    }

    public static WorldCreator name(String name) { return new WorldCreator(name); }
    public String name() { return name; }
    public World.Environment environment() { return environment; }
    public ChunkGenerator generator() { return generator; }

    public WorldCreator environment(World.Environment environment) {
        this.environment = environment;
        return this;
    }

    public WorldCreator generator(ChunkGenerator generator) {
        this.generator = generator;
        return this;
    }

    public World createWorld() { return Bukkit.createWorld(this); }
}
