// Stand-in for the Paper server API.
package org.bukkit;

public interface Chunk {
    void setForceLoaded(boolean forced);
}
