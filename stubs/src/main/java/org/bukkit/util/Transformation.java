// Stand-in for the Paper server API.
package org.bukkit.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Transformation {
    /**
     * Keeps none of its arguments; Bukkit's stores them and returns them through getters.
     */
    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
    }
}
