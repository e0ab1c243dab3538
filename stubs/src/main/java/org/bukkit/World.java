// Stand-in for the Paper server API.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.*;

import java.util.*;
import java.util.function.Consumer;

public interface World {
    String getName();
    UUID getUID();
    List<Player> getPlayers();
    List<Entity> getEntities();
    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    Chunk getChunkAt(Location location);
    Location getSpawnLocation();
    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);
    <T extends Entity> T spawn(Location location, Class<T> clazz, boolean randomizeData, Consumer<? super T> function);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);
    enum Environment { NORMAL }
}
