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
    Block getRelative(BlockFace face);
    boolean isEmpty();
}
