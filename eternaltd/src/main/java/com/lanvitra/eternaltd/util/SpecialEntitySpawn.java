/*
 * Spawns the entities that a tower-defence session uses: enemies on a wave, stationary towers, and
 * invisible armour-stand labels, including a gold label that floats upward and then disappears.
 * Each spawn passes a setup function to Bukkit's World.spawn, so every attribute and flag is
 * applied before the entity joins the world. Enemies and towers are tagged with entityKey, are
 * invulnerable, do not despawn with distance and are not saved with the world.
 */
package com.lanvitra.eternaltd.util;

import com.lanvitra.eternaltd.MetadataHandler;
import com.lanvitra.eternaltd.magmacore.util.ChatColorConverter;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpecialEntitySpawn {
    // Tag stored on every entity spawned by this class
    public static NamespacedKey entityKey = new NamespacedKey(MetadataHandler.PLUGIN, "ETD");

    public static LivingEntity spawnWaveEntity(EntityType entityType, Location location, double health, double speed) {
        // The entity is raised 0.1 blocks so it does not start inside the block below.
        return (LivingEntity) location.getWorld().spawn(location.clone().add(new Vector(0, 0.1, 0)), entityType.getEntityClass(), entity -> {
            // Max health is raised before setHealth below, because Bukkit rejects a health value
            // above the current maximum.
            AttributeManager.setAttribute((LivingEntity) entity, "generic_max_health", health);
            if (entity instanceof Ageable) ((Ageable) entity).setAdult();
            // Invulnerable means vanilla damage is ignored, so health changes only where game code
            // sets it directly.
            entity.setInvulnerable(true);
            ((LivingEntity) entity).setRemoveWhenFarAway(false);
            entity.setPersistent(false);
            entity.getPersistentDataContainer().set(entityKey, PersistentDataType.BYTE, (byte) 0);
            ((LivingEntity) entity).setHealth(health);
            AttributeManager.setAttribute((LivingEntity) entity, "generic_movement_speed", speed);
            ((LivingEntity) entity).setCollidable(false);
            entity.setCustomNameVisible(true);
            ((LivingEntity) entity).addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, Integer.MAX_VALUE, 0));
        });
    }

    public static LivingEntity spawnTower(EntityType entityType, Location location, String name) {
        // The false argument asks Bukkit not to randomize the entity's spawn data. entityType must
        // produce a Mob, because the setup casts to Mob.
        return (LivingEntity) location.getWorld().spawn(location, entityType.getEntityClass(), false, entity -> {
            AttributeManager.setAttribute((LivingEntity) entity, "generic_max_health", 1);
            if (entity instanceof Ageable) ((Ageable) entity).setAdult();
            entity.setInvulnerable(true);
            //This DISABLES the AI entirely
            ((LivingEntity) entity).setAI(false);
            entity.setCustomName(name);
            entity.setCustomNameVisible(true);
            ((LivingEntity) entity).setRemoveWhenFarAway(false);
            entity.setPersistent(false);
            ((Mob) entity).setAware(false);
            entity.getPersistentDataContainer().set(entityKey, PersistentDataType.BYTE, (byte) 0);
            ((LivingEntity) entity).setCollidable(false);
        });
    }

    /**
     * Location.add changes eyeLocation itself, so the caller's Location ends up moved. The stand
     * sits 0.6 blocks up for index 0 and 0.4 blocks higher for each further index, for example 1.4
     * for index 2.
     */
    public static ArmorStand spawnVisualArmorStand(Location eyeLocation, String text, int index) {
        return (ArmorStand) eyeLocation.getWorld().spawn(eyeLocation.add(new Vector(0, 0.6 + 0.4 * index, 0)), EntityType.ARMOR_STAND.getEntityClass(), entity -> {
            ArmorStand armorStand = (ArmorStand) entity;
            armorStand.setCustomName(ChatColorConverter.convert(text));
            entity.setCustomNameVisible(true);
            armorStand.setVisible(false);
            // An invisible marker stand has no body and no hitbox, so only its name shows.
            armorStand.setMarker(true);
            armorStand.setPersistent(false);
            armorStand.setRemoveWhenFarAway(false);
        });
    }

    public static ArmorStand spawnGoldArmorStand(Location eyeLocation, String goldAmount) {
        ArmorStand armorStand = spawnVisualArmorStand(eyeLocation, goldAmount, 0);
        // The timer runs every tick starting at once. Each run lifts the label 0.1 blocks. On the
        // 81st run it is removed, after rising 8 blocks over about four seconds at 20 ticks per
        // second.
        new BukkitRunnable() {
            int counter = 0;

            @Override
            public void run() {
                counter++;
                if (counter > 80) {
                    cancel();
                    armorStand.remove();
                    return;
                }
                armorStand.teleport(armorStand.getLocation().add(new Vector(0, 0.1, 0)));
            }
        }.runTaskTimer(MetadataHandler.PLUGIN, 0, 1);
        return armorStand;
    }

}
