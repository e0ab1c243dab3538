// Stand-in for the Paper server API.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {
    Transformation getTransformation();
    void setTransformation(Transformation transformation);
}
