// Stand-in for the Paper server API: a world backed by a folder, its blocks kept in memory (unset = AIR).
package standin.server;

import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.*;

import java.util.*;
import java.util.function.Consumer;

public class WorldImpl implements World {
    private final StandInServer server;
    private final String name;
    private final UUID uid = UUID.randomUUID();
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    final List<EntityImpl> entities = new ArrayList<>();
    private Location spawn = new Location(this, 0, 65, 0);

    WorldImpl(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUID() { return uid; }

    @Override public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (EntityImpl entity : entities) if (entity instanceof Player player) players.add(player);
        return players;
    }

    @Override public List<Entity> getEntities() { return new ArrayList<>(entities); }

    Material getType(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }

    void setType(int x, int y, int z, Material type) {
        if (type == null || type.isAir()) blocks.remove(List.of(x, y, z));
        else blocks.put(List.of(x, y, z), type);
    }

    @Override public Block getBlockAt(int x, int y, int z) { return new BlockImpl(this, x, y, z); }
    @Override public Block getBlockAt(Location location) { return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ()); }
    public Chunk getChunkAt(int x, int z) { return new ChunkImpl(this, x, z); }
    @Override public Chunk getChunkAt(Location location) { return getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4); }
    @Override public Location getSpawnLocation() { return spawn.clone(); }

    @Override public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) { return spawn(location, clazz, true, function); }

    /** The consumer runs before the entity is added to the world. */
    @Override public <T extends Entity> T spawn(Location location, Class<T> clazz, boolean randomizeData, Consumer<? super T> function) {
        EntityType type = EntityType.fromClass(clazz);
        if (type == null)
            for (EntityType candidate : EntityType.values())
                if (candidate != EntityType.PLAYER && clazz.isAssignableFrom(candidate.getEntityClass())) {
                    type = candidate;
                    break;
                }
        if (type == null || type == EntityType.PLAYER) throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        Location at = location.clone();
        at.setWorld(this);
        // randomizeData is ignored here, unlike Paper, which uses it to decide whether the new
        // entity gets randomized data before spawning.
        EntityImpl entity = switch (type) {
            case ARMOR_STAND -> new ArmorStandImpl(server, at);
            case ITEM_DISPLAY -> new ItemDisplayImpl(server, at);
            default -> new MobImpl(server, type, at);
        };
        T typed = clazz.cast(entity);
        if (function != null) function.accept(typed);
        if (!entity.removed) {
            entity.added = true;
            entities.add(entity);
        }
        return typed;
    }

    /**
     * Both spawnParticle overloads do nothing in this stub, unlike Paper, which shows the
     * particles to players near the location.
     */
    @Override public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    @Override public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
    }

    /** One server tick: pathfinding mobs take a step. */
    void tick() {
        for (EntityImpl entity : new ArrayList<>(entities)) if (entity instanceof MobImpl mob) mob.tickMovement();
    }

    void unload() {
        for (EntityImpl entity : new ArrayList<>(entities)) entity.remove();
    }

    @Override public String toString() { return "CraftWorld{name=" + name + "}"; }

    record BlockImpl(WorldImpl world, int x, int y, int z) implements Block {
        @Override public Material getType() { return world.getType(x, y, z); }

        @Override public void setType(Material type) { world.setType(x, y, z, type); }

        @Override public Location getLocation() { return new Location(world, x, y, z); }

        @Override public int getX() { return x; }

        @Override public int getY() { return y; }

        @Override public int getZ() { return z; }

        @Override public World getWorld() { return world; }

        @Override public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }

        public Block getRelative(int modX, int modY, int modZ) { return new BlockImpl(world, x + modX, y + modY, z + modZ); }

        @Override public boolean isEmpty() { return getType().isAir(); }

        @Override public String toString() { return "Block{" + world.name + "," + x + "," + y + "," + z + "," + getType() + "}"; }
    }

    record ChunkImpl(WorldImpl world, int x, int z) implements Chunk {
        /**
         * Forcing a chunk to stay loaded has no effect in this stub, unlike Paper, which keeps a
         * force-loaded chunk loaded with no player nearby.
         */
        @Override public void setForceLoaded(boolean forced) {
        }
    }
}
