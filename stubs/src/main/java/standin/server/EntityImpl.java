// Stand-in for the Paper server API: an entity.
package standin.server;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.persistence.PersistentDataContainer;

import java.util.Locale;
import java.util.UUID;

public class EntityImpl implements Entity {
    final StandInServer server;
    private final int id;
    private final UUID uuid;
    private final EntityType type;
    WorldImpl world;
    double x, y, z;
    float yaw, pitch;
    private String customName;
    private final DataContainer data = new DataContainer();
    boolean added, removed, dead;

    EntityImpl(StandInServer server, EntityType type, Location location, UUID uuid) {
        this.server = server;
        this.id = server.nextEntityId();
        this.type = type;
        this.uuid = uuid;
        place(location);
    }

    private void place(Location location) {
        world = (WorldImpl) location.getWorld();
        x = location.getX();
        y = location.getY();
        z = location.getZ();
        yaw = location.getYaw();
        pitch = location.getPitch();
    }

    @Override public Location getLocation() { return new Location(world, x, y, z, yaw, pitch); }
    @Override public World getWorld() { return world; }

    @Override public boolean teleport(Location location) {
        if (removed || dead || location.getWorld() == null) return false;
        WorldImpl old = world;
        place(location);
        if (added && old != world) {
            old.entities.remove(this);
            world.entities.add(this);
        }
        return true;
    }

    @Override public void remove() {
        removed = true;
        if (world != null) world.entities.remove(this);
    }

    @Override public boolean isValid() { return added && !removed && !dead && server.isLoaded(world); }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public int getEntityId() { return id; }
    @Override public EntityType getType() { return type; }

    @Override public String getName() {
        if (customName != null) return customName;
        // Gives names such as "Armor stand", where Paper returns the entity's translated name,
        // such as "Armor Stand".
        String lower = type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }

    @Override public void setCustomName(String name) { customName = name; }

    /**
     * These four setters ignore their flag, unlike Paper, where each changes the entity.
     */
    @Override public void setCustomNameVisible(boolean visible) {
    }

    @Override public void setInvulnerable(boolean invulnerable) {
    }

    @Override public void setPersistent(boolean persistent) {
    }

    @Override public void setVisualFire(boolean fire) {
    }

    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }
    @Override public String toString() { return getClass().getSimpleName() + "{id=" + id + ",type=" + type + ",name=" + getName() + "}"; }
}
