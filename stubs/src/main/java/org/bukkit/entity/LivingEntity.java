// Stand-in for the Paper server API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attributable;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;

/** Health is clamped to 0..max health (the GENERIC_MAX_HEALTH attribute); at 0 the entity dies and is removed. */
public interface LivingEntity extends Entity, Attributable {
    double getHealth();
    void setHealth(double health);
    double getMaxHealth();
    Location getEyeLocation();
    EntityEquipment getEquipment();
    void setRemoveWhenFarAway(boolean remove);
    void setCollidable(boolean collidable);
    boolean addPotionEffect(PotionEffect effect);
    void setAI(boolean ai);
}
