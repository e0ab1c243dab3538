/*
 * Sets or reads a living entity's attribute base value, with the attribute given as a lower- or
 * mixed-case name.
 */
package com.lanvitra.eternaltd.util;

import java.util.Locale;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;

/**
 * Attributes by config-style name, e.g. "generic_max_health" for Attribute.GENERIC_MAX_HEALTH.
 */
public class AttributeManager {
    public static void setAttribute(LivingEntity livingEntity, String attribute, double value) {
        // Locale.ROOT keeps the upper-casing independent of the server's default locale, so
        // "generic_max_health" becomes GENERIC_MAX_HEALTH.
        AttributeInstance attributeInstance = livingEntity.getAttribute(Attribute.valueOf(attribute.toUpperCase(Locale.ROOT)));
        // An entity without this attribute is left unchanged.
        if (attributeInstance != null) attributeInstance.setBaseValue(value);
    }

    public static double getAttributeBaseValue(LivingEntity livingEntity, String attribute) {
        // There is no null check here, unlike in setAttribute, so the entity must have the
        // attribute.
        return livingEntity.getAttribute(Attribute.valueOf(attribute.toUpperCase(Locale.ROOT))).getBaseValue();
    }
}
