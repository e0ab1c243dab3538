// Stand-in for the Paper server API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataHolder;

import java.util.UUID;

public interface Entity extends PersistentDataHolder {
    /** A copy: changing it does not move the entity. */
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    void remove();
    boolean isValid();
    UUID getUniqueId();
    int getEntityId();
    EntityType getType();
    String getName();
    void setCustomName(String name);
    void setCustomNameVisible(boolean visible);
    void setInvulnerable(boolean invulnerable);
    void setPersistent(boolean persistent);
    void setVisualFire(boolean fire);
}
