// Stand-in for the Paper server API.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH(20), GENERIC_MOVEMENT_SPEED(0.25);

    private final double defaultValue;

    Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() { return defaultValue; }
}
