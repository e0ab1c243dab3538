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

import java.util.*;

public class LivingEntityImpl extends EntityImpl implements LivingEntity {
    private final Map<Attribute, AttributeImpl> attributes = new EnumMap<>(Attribute.class);
    private final EquipmentImpl equipment = new EquipmentImpl();
    double health = Attribute.GENERIC_MAX_HEALTH.getDefaultValue();
    private boolean ai = true;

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

    @Override public Location getEyeLocation() { return getLocation().add(0, getEyeHeight(), 0); }
    public double getEyeHeight() { return 1.5; }
    @Override public EntityEquipment getEquipment() { return equipment; }

    @Override public void setRemoveWhenFarAway(boolean remove) {
    }

    @Override public void setCollidable(boolean collidable) {
    }

    /**
     * No effect is stored or applied, whereas Bukkit applies it to the entity.
     */
    @Override public boolean addPotionEffect(PotionEffect effect) { return true; }

    @Override public void setAI(boolean ai) { this.ai = ai; }
    public boolean hasAI() { return ai; }

    private final class AttributeImpl implements AttributeInstance {
        private final Attribute attribute;
        private double base;

        AttributeImpl(Attribute attribute, double defaultValue) {
            this.attribute = attribute;
            this.base = defaultValue;
        }

        @Override public double getBaseValue() { return base; }

        @Override public void setBaseValue(double value) {
            base = value;
            if (attribute == Attribute.GENERIC_MAX_HEALTH && health > value) health = value;
        }

        /**
         * The value is only the base here, whereas Bukkit's getValue applies the attribute's
         * modifiers to the base.
         */
        @Override public double getValue() { return base; }
    }

    private static final class EquipmentImpl implements EntityEquipment {
        /**
         * The equipment setters ignore their item, so nothing is worn, unlike Bukkit, which puts
         * the item in that slot.
         */
        @Override public void setHelmet(ItemStack item) {
        }

        @Override public void setChestplate(ItemStack item) {
        }

        @Override public void setLeggings(ItemStack item) {
        }

        @Override public void setBoots(ItemStack item) {
        }
    }
}
