// Stand-in for the Paper server API.
package org.bukkit.entity;

public interface Ageable extends Mob {
    void setAdult();
}
