// Stand-in for the Paper server API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attributable;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import java.util.Collection;

/** Health is clamped to 0..max health (the GENERIC_MAX_HEALTH attribute); at 0 the entity dies and is removed. */
public interface LivingEntity extends Entity, Attributable {
    double getHealth();
    void setHealth(double health);
    double getMaxHealth();
    void damage(double amount);
    Location getEyeLocation();
    double getEyeHeight();
    EntityEquipment getEquipment();
    void setRemoveWhenFarAway(boolean remove);
    boolean getRemoveWhenFarAway();
    void setCollidable(boolean collidable);
    boolean isCollidable();
    boolean addPotionEffect(PotionEffect effect);
    boolean hasPotionEffect(PotionEffectType type);
    void removePotionEffect(PotionEffectType type);
    Collection<PotionEffect> getActivePotionEffects();
    void setAI(boolean ai);
    boolean hasAI();
}
