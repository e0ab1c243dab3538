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
    boolean isDead();
    UUID getUniqueId();
    int getEntityId();
    EntityType getType();
    String getName();
    String getCustomName();
    void setCustomName(String name);
    boolean isCustomNameVisible();
    void setCustomNameVisible(boolean visible);
    boolean isInvulnerable();
    void setInvulnerable(boolean invulnerable);
    boolean isPersistent();
    void setPersistent(boolean persistent);
    boolean isVisualFire();
    void setVisualFire(boolean fire);
}
