/*
 * Fires at the tower's last scanned wave entity and shows one attachment model for each upgrade
 * bonus that is active. shoot chooses a homing arrow when there are no beam generators, and an
 * instant beam otherwise. The arrow is an item display that a repeating task moves every tick and
 * that deals damage when it arrives. The beam deals damage at once and draws a particle line whose
 * colour follows the beam target's warmup counter. The nested listener adds explosion and slowness
 * effects to damage events from any damage tower.
 */
package com.lanvitra.eternaltd.towers.damagetowers;

import com.lanvitra.eternaltd.EternalTD;
import com.lanvitra.eternaltd.MetadataHandler;
import com.lanvitra.eternaltd.api.WaveEntityDamageEvent;
import com.lanvitra.eternaltd.level.LevelSession;
import com.lanvitra.eternaltd.magmacore.util.ChatColorConverter;
import com.lanvitra.eternaltd.magmacore.util.Round;
import com.lanvitra.eternaltd.thirdparty.CustomModel;
import com.lanvitra.eternaltd.towers.ElementalAttunement;
import com.lanvitra.eternaltd.towers.TowerInterface;
import com.lanvitra.eternaltd.waveentities.WaveEntity;

import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

import lombok.Getter;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class BasicDamageTower extends DamageTower implements TowerInterface {
    /**
     * Lombok generates a static getter. Every construction overwrites this with the newest
     * instance's key, so the key is available without an instance.
     */
    @Getter
    protected static NamespacedKey staticKey = null;

    /**
     * Each part field is null while its bonus is inactive. updateModelPart keeps the field and the
     * bonus in step.
     */
    private CustomModel beamPartModel = null;
    private CustomModel explosionPartModel = null;
    private CustomModel sugarPartModel = null;
    private CustomModel spyglassPartModel = null;
    private CustomModel iceBoxPartModel = null;
    private CustomModel goldMinePartModel = null;
    private CustomModel armorCrusherPartModel = null;
    private CustomModel napalmDispenserPartModel = null;
    private CustomModel obsidianQuarryPartModel = null;

    protected static String key = "basic_tower";
    private static final double baseDamage = 1;
    private static final double baseSecondsBetweenAttacks = 2;
    private static final double baseRange = 10;


    public BasicDamageTower(LevelSession levelSession) {
        super(levelSession, "Basic Tower", baseDamage, baseSecondsBetweenAttacks, 10, Material.ARROW, EntityType.SKELETON,
                key, ElementalAttunement.UNATTUNED, "basictower");
        setRange(baseRange);
        staticKey = getNamespacedKey();
    }

    @Override
    public void generateItemStack() {
        super.generateItemStack();
        // The lore shows the base constants, not the tower's bonus-adjusted values.
        extraItemStackInfo = Arrays.asList(
                ChatColorConverter.convert("&6Damage tower!"),
                ChatColorConverter.convert("&fRange: " + Round.twoDecimalPlaces(baseRange)),
                ChatColorConverter.convert("&fAttack speed: " + Round.twoDecimalPlaces(baseSecondsBetweenAttacks) + "s"),
                ChatColorConverter.convert("&fDamage: " + Round.twoDecimalPlaces(baseDamage)),
                ChatColorConverter.convert("&2You're going to need this!")
        );
        // Runs after the lore list is assigned, so it sees the new lines rather than the ones from
        // the super call.
        modifyItemStack();
    }

    @Override
    public boolean build(Location location) {
        // When placement fails, bonuses are not applied and nothing else changes.
        if (!super.build(location)) return false;
        updateBonuses();
        return true;
    }

    @Override
    public void remove() {
        super.remove();
        // The part fields are not cleared here, so they still point at the removed models
        // afterwards.
        removeAttachmentModels();
    }

    @Override
    protected void updateModel() {
        super.updateModel();
        // When the plugin is disabled, attachments are neither created nor removed, so all part
        // fields stay as they were.
        if (!EternalTD.freeMinecraftModelsEnabled) return;
        // Each part exists only while its bonus is above zero. For example, a slowness above zero
        // adds the ice box part, and a slowness of zero removes it.
        explosionPartModel = updateModelPart(aoeRange > 0, explosionPartModel, "attachmentexplosiontower");
        beamPartModel = updateModelPart(beamGenerators > 0, beamPartModel, "attachmentbeamtower");
        sugarPartModel = updateModelPart(bonusAttackSpeedReductionPercentage > 0, sugarPartModel, "attachmentsugartower");
        spyglassPartModel = updateModelPart(bonusRange > 0, spyglassPartModel, "attachmentspyglasstower");
        iceBoxPartModel = updateModelPart(slowness > 0, iceBoxPartModel, "attachmenticeboxtower");
        goldMinePartModel = updateModelPart(currencyBonus > 0, goldMinePartModel, "attachmentgoldminetower");
        armorCrusherPartModel = updateModelPart(armorDamagePercentage > 0, armorCrusherPartModel, "attachmentarmorcrushertower");
        napalmDispenserPartModel = updateModelPart(damageDealtAsFireDot > 0, napalmDispenserPartModel, "attachmentnapalmdispensertower");
        obsidianQuarryPartModel = updateModelPart(criticalStrikeChance > 0, obsidianQuarryPartModel, "attachmentobsidianquarrytower");
    }

    private CustomModel updateModelPart(boolean condition, CustomModel modelPart, String modelPartID) {
        if (condition) {
            // A part that already exists is returned unchanged, so repeated updates do not stack
            // duplicate models.
            if (modelPart == null) return CustomModel.generateCustomModel(livingEntity, modelPartID, null);
        } else {
            // The field is cleared, so a later re-activation generates the part again.
            if (modelPart != null) modelPart.remove();
            return null;
        }
        return modelPart;
    }

    private void removeAttachmentModels() {
        if (beamPartModel != null) beamPartModel.remove();
        if (explosionPartModel != null) explosionPartModel.remove();
        if (sugarPartModel != null) sugarPartModel.remove();
        if (spyglassPartModel != null) spyglassPartModel.remove();
        if (iceBoxPartModel != null) iceBoxPartModel.remove();
        if (goldMinePartModel != null) goldMinePartModel.remove();
        if (armorCrusherPartModel != null) armorCrusherPartModel.remove();
        if (napalmDispenserPartModel != null) napalmDispenserPartModel.remove();
        if (obsidianQuarryPartModel != null) obsidianQuarryPartModel.remove();
    }

    /**
     * Listens for damage from any DamageTower, not just this class, and reads that tower's fields
     * directly.
     */
    public static class BasicDamageTowerEvents implements Listener {
        @EventHandler
        public void onDamage(WaveEntityDamageEvent event) {
            DamageTower tower = event.getTower();
            WaveEntity waveEntity = event.getWaveEntity();
            // Only direct hits set off the explosion. Slowness below applies to any damage event
            // from a tower with slowness.
            if (event.isDirectDamage() && tower.aoeRange > 0)
                tower.explosionDamage(waveEntity);
            if (tower.slowness > 0)
                waveEntity.slow(tower.slowness, 100L);
        }
    }


    @Override
    public void shoot() {
        // If there is no target, or toTarget gives no direction, nothing fires and the beam
        // counter is not advanced.
        if (lastScannedTarget == null) return;
        Vector toTarget = toTarget(getLivingEntity().getEyeLocation(), lastScannedTarget.getLivingEntity());
        if (toTarget == null) return;

        if (beamGenerators == 0) {
            shootArrow(toTarget);
        } else {
            fireBeam(toTarget);
        }
    }

    private void shootArrow(Vector toTarget) {
        LivingEntity shooter = getLivingEntity();
        Location spawnLoc = shooter.getEyeLocation().clone();
        // Yaw and pitch are zeroed so that the entity's own facing does not add to the rotation
        // set in the transformation.
        spawnLoc.setYaw(0);
        spawnLoc.setPitch(0);

        ItemDisplay fakeArrow = shooter.getWorld().spawn(spawnLoc, ItemDisplay.class, display -> {
            display.setItemStack(new ItemStack(Material.ARROW));
            display.setTransformation(arrowTransformation(toTarget));
        });

        DamageTower tower = this;
        new BukkitRunnable() {
            // Captured once so a later retarget does not redirect this arrow or its damage.
            final WaveEntity target = lastScannedTarget;
            // Reading the entity once means the validity and distance checks keep following this
            // target.
            final LivingEntity targetEntity = target.getLivingEntity();

            @Override
            public void run() {
                // If either side has despawned, the arrow is discarded without dealing damage.
                if (!fakeArrow.isValid() || !targetEntity.isValid()) {
                    fakeArrow.remove();
                    cancel();
                    return;
                }

                // A squared threshold of 1.5 means a hit registers within about 1.22 blocks of the
                // target's eyes.
                if (targetEntity.getEyeLocation().distanceSquared(fakeArrow.getLocation()) < 1.5) {
                    fakeArrow.remove();
                    target.damage(tower, true);
                    cancel();
                    return;
                }

                Vector trackingVector = toTarget(fakeArrow.getLocation(), targetEntity);
                if (trackingVector == null) {
                    fakeArrow.remove();
                    cancel();
                    return;
                }

                // The arrow is re-aimed every tick, so it curves after a moving target instead of
                // flying straight.
                fakeArrow.setTransformation(arrowTransformation(trackingVector));
                Location next = fakeArrow.getLocation().add(trackingVector);
                next.setYaw(0);
                next.setPitch(0);
                // The new location also has zero yaw and pitch, so only the transformation sets
                // the orientation.
                fakeArrow.teleport(next);
            }
        }.runTaskTimer(MetadataHandler.PLUGIN, 0L, 1L);
    }

    // Orients the arrow item along the direction; the extra Z roll offsets the item's diagonal sprite
    private static Transformation arrowTransformation(Vector direction) {
        // Worked example: direction (1,0,0) gives yaw atan2(-1,0) = -π/2 and pitch 0. Straight up
        // (0,1,0) gives pitch -π/2.
        Vector n = direction.clone().normalize();
        float yaw = (float) Math.atan2(-n.getX(), n.getZ());
        float pitch = (float) -Math.asin(n.getY());
        Quaternionf rotation = new Quaternionf().rotateY(yaw).rotateX(pitch).rotateZ((float) Math.toRadians(-45));
        return new Transformation(new Vector3f(0, 0, 0), rotation, new Vector3f(1, 1, 1), new Quaternionf());
    }

    private void fireBeam(Vector toTarget) {
        // The ratio is capped at 1. With counter 10 and warmup 20 it gives 0.5, which makes the
        // dust colour (127,127,0). At 0 the dust is pure green, and from the full warmup onward it
        // is pure red.
        double damagePercent = Math.min((double) beamTarget.getCounter() / beamGeneratorWarmupSpeedTicks, 1);
        // Damage is dealt before the particles are drawn, so drawing does not delay the hit.
        lastScannedTarget.damage(this, true);
        Location rayLocation = livingEntity.getEyeLocation().clone();
        while (rayLocation.distanceSquared(lastScannedTarget.getLivingEntity().getEyeLocation()) > Math.pow(.5, 2)) {
            // Bukkit's normalize changes toTarget in place. After the first step it has unit
            // length, and the particle offsets below use those unit components.
            rayLocation.add(toTarget.normalize().multiply(.5));
            rayLocation.getWorld().spawnParticle(Particle.DUST, rayLocation, 1,
                    (ThreadLocalRandom.current().nextDouble() - 0.5) * 0.1 + toTarget.getX(),
                    (ThreadLocalRandom.current().nextDouble() - 0.5) * 0.1 + toTarget.getY(),
                    (ThreadLocalRandom.current().nextDouble() - 0.5) * 0.1 + toTarget.getZ(),
                    ThreadLocalRandom.current().nextDouble() + 0.05,
                    new Particle.DustOptions(Color.fromRGB((int) Math.min(255 * damagePercent, 255), (int) Math.max(255 * (1 - damagePercent), 0), 0), 1));
        }
        // The counter advances only after a beam shot, so each later shot against the same beam
        // target draws redder dust.
        beamTarget.incrementCounter();
    }
}
