// Stand-in for the Paper server API: a living entity with health, attributes, equipment and potion effects.
package standin.server;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import java.util.*;

public class LivingEntityImpl extends EntityImpl implements LivingEntity {
    private final Map<Attribute, AttributeImpl> attributes = new EnumMap<>(Attribute.class);
    private final EquipmentImpl equipment = new EquipmentImpl();
    private final List<PotionEffect> effects = new ArrayList<>();
    double health = Attribute.GENERIC_MAX_HEALTH.getDefaultValue();
    private boolean removeWhenFarAway = true, collidable = true, ai = true;

    LivingEntityImpl(StandInServer server, EntityType type, Location location, UUID uuid) {
        super(server, type, location, uuid);
    }

    double defaultValue(Attribute attribute) { return attribute.getDefaultValue(); }

    @Override public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeImpl(a, defaultValue(a)));
    }

    @Override public double getHealth() { return health; }

    /** Clamped to 0..max health; at 0 the entity dies. */
    @Override public void setHealth(double value) {
        health = Math.max(0, Math.min(getMaxHealth(), value));
        if (health <= 0 && !dead) die();
    }

    void die() {
        dead = true;
        if (world != null) world.entities.remove(this);
    }

    @Override public double getMaxHealth() { return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue(); }

    @Override public void damage(double amount) {
        if (!dead) setHealth(health - amount);
    }

    @Override public Location getEyeLocation() { return getLocation().add(0, getEyeHeight(), 0); }
    @Override public double getEyeHeight() { return 1.5; }
    @Override public EntityEquipment getEquipment() { return equipment; }
    @Override public void setRemoveWhenFarAway(boolean remove) { removeWhenFarAway = remove; }
    @Override public boolean getRemoveWhenFarAway() { return removeWhenFarAway; }
    @Override public void setCollidable(boolean collidable) { this.collidable = collidable; }
    @Override public boolean isCollidable() { return collidable; }

    @Override public boolean addPotionEffect(PotionEffect effect) {
        removePotionEffect(effect.getType());
        return effects.add(effect);
    }

    @Override public boolean hasPotionEffect(PotionEffectType type) { return effects.stream().anyMatch(effect -> effect.getType() == type); }
    @Override public void removePotionEffect(PotionEffectType type) { effects.removeIf(effect -> effect.getType() == type); }
    @Override public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects); }
    @Override public void setAI(boolean ai) { this.ai = ai; }
    @Override public boolean hasAI() { return ai; }

    private final class AttributeImpl implements AttributeInstance {
        private final Attribute attribute;
        private final double defaultValue;
        private double base;

        AttributeImpl(Attribute attribute, double defaultValue) {
            this.attribute = attribute;
            this.defaultValue = defaultValue;
            this.base = defaultValue;
        }

        @Override public Attribute getAttribute() { return attribute; }

        @Override public double getBaseValue() { return base; }

        @Override public void setBaseValue(double value) {
            base = value;
            if (attribute == Attribute.GENERIC_MAX_HEALTH && health > value) health = value;
        }

        @Override public double getValue() { return base; }

        @Override public double getDefaultValue() { return defaultValue; }
    }

    private static final class EquipmentImpl implements EntityEquipment {
        private ItemStack helmet, chestplate, leggings, boots, hand;

        @Override public ItemStack getHelmet() { return helmet; }

        @Override public void setHelmet(ItemStack item) { helmet = item; }

        @Override public ItemStack getChestplate() { return chestplate; }

        @Override public void setChestplate(ItemStack item) { chestplate = item; }

        @Override public ItemStack getLeggings() { return leggings; }

        @Override public void setLeggings(ItemStack item) { leggings = item; }

        @Override public ItemStack getBoots() { return boots; }

        @Override public void setBoots(ItemStack item) { boots = item; }

        @Override public ItemStack getItemInMainHand() { return hand; }

        @Override public void setItemInMainHand(ItemStack item) { hand = item; }
    }
}
