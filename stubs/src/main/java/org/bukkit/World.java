// Stand-in for the Paper server API.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.*;

import java.io.File;
import java.util.*;
import java.util.function.Consumer;

public interface World {
    String getName();
    UUID getUID();
    Environment getEnvironment();
    File getWorldFolder();
    List<Player> getPlayers();
    List<Entity> getEntities();
    List<LivingEntity> getLivingEntities();
    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);
    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    Chunk getChunkAt(int x, int z);
    Chunk getChunkAt(Location location);
    Location getSpawnLocation();
    boolean setSpawnLocation(int x, int y, int z);
    <T extends Entity> T spawn(Location location, Class<T> clazz);
    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);
    <T extends Entity> T spawn(Location location, Class<T> clazz, boolean randomizeData, Consumer<? super T> function);
    Entity spawnEntity(Location location, EntityType type);
    void spawnParticle(Particle particle, Location location, int count);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);
    enum Environment { NORMAL, NETHER, THE_END, CUSTOM }
}
