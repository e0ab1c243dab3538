// Stand-in for the Paper server API.
package org.bukkit.attribute;

public interface AttributeInstance {
    double getBaseValue();
    void setBaseValue(double value);
    /** No modifiers in the stand-in: the base value. */
    double getValue();
}
