// Stand-in for the Paper server API.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {
    void setTransformation(Transformation transformation);
}
