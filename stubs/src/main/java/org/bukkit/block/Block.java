// Stand-in for the Paper server API.
package org.bukkit.block;

import org.bukkit.*;

public interface Block {
    Material getType();
    void setType(Material type);
    Location getLocation();
    int getX();
    int getY();
    int getZ();
    World getWorld();
    Chunk getChunk();
    Block getRelative(BlockFace face);
    Block getRelative(int modX, int modY, int modZ);
    boolean isEmpty();
}
