// Stand-in for the Paper server API.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH(20), GENERIC_MOVEMENT_SPEED(0.25), GENERIC_FLYING_SPEED(0.4), GENERIC_ATTACK_DAMAGE(2), GENERIC_ARMOR(0),
    GENERIC_ARMOR_TOUGHNESS(0), GENERIC_KNOCKBACK_RESISTANCE(0), GENERIC_FOLLOW_RANGE(32), GENERIC_SCALE(1);

    private final double defaultValue;

    Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() { return defaultValue; }
}
