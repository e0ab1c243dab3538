// Stand-in for the Paper server API.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
    void setVisible(boolean visible);
    void setMarker(boolean marker);
}
