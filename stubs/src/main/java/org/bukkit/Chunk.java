// Stand-in for the Paper server API.
package org.bukkit;

public interface Chunk {
    int getX();
    int getZ();
    World getWorld();
    boolean isForceLoaded();
    void setForceLoaded(boolean forced);
}
