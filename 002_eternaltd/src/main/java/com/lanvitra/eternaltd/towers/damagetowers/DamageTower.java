package com.lanvitra.eternaltd.towers.damagetowers;

import com.lanvitra.eternaltd.MetadataHandler;
import com.lanvitra.eternaltd.config.GridSquare;
import com.lanvitra.eternaltd.level.LevelSession;
import com.lanvitra.eternaltd.magmacore.util.ChatColorConverter;
import com.lanvitra.eternaltd.magmacore.util.Round;
import com.lanvitra.eternaltd.towers.ElementalAttunement;
import com.lanvitra.eternaltd.towers.Tower;
import com.lanvitra.eternaltd.towers.TowerInterface;
import com.lanvitra.eternaltd.towers.supporttowers.SupportTower;
import com.lanvitra.eternaltd.util.SpecialEntitySpawn;
import com.lanvitra.eternaltd.waveentities.WaveEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;
import org.checkerframework.checker.nullness.qual.Nullable;

public class DamageTower extends Tower implements TowerInterface {
    private final double ticksBetweenAttacks;
    @Getter
    private final int beamTowerTicksBetweenAttacks = 5;
    private final double multiplierCrit = 2;
    private final double multiplierResist = 0.5;
    private final double multiplierNormal = 1;
    @Getter
    protected double damage;
    @Getter
    protected double secondsBetweenAttacks;
    @Getter
    @Setter
    protected double aoeRange = 0;
    @Setter
    protected double range;
    protected double bonusAttackSpeedReductionPercentage = 0;
    protected double bonusRange = 0;
    protected int beamGenerators = 0;
    protected double slowness = 0;
    protected double armorDamagePercentage = 0;
    @Getter
    protected double currencyBonus = 0;
    @Getter
    protected double criticalStrikeChance = 0;
    @Getter
    protected double damageDealtAsFireDot = 0;
    protected BeamTarget beamTarget = new BeamTarget();
    List<ArmorStand> armorStandList = new ArrayList<>();
    WaveEntity lastScannedTarget = null;
    int beamGeneratorWarmupSpeedTicks = 0;
    private BukkitTask scanner;

    public DamageTower(LevelSession levelSession, String name, double damage,
                       double secondsBetweenAttacks, int cost, Material itemStackMaterial,
                       EntityType towerEntityType, String metadataPersistentKey,
                       ElementalAttunement elementalAttunement, String customModelID) {
        super(levelSession, name, cost, itemStackMaterial, towerEntityType, metadataPersistentKey, elementalAttunement, customModelID);
        this.levelSession = levelSession;
        this.damage = damage;
        this.secondsBetweenAttacks = secondsBetweenAttacks;
        this.ticksBetweenAttacks = secondsBetweenAttacks * 20;
        this.itemStackMaterial = itemStackMaterial;
        this.towerEntityType = towerEntityType;
    }

    @Override
    public void upgrade() {
        super.upgrade();
        // Only the basic damage tower doubles its base damage on upgrade. Bonuses are recomputed
        // for every tower type.
        if (this instanceof BasicDamageTower) damage *= 2;
        updateBonuses();
    }

    @Override
    public boolean build(Location location) {
        if (!super.build(location)) return false;
        startScanner();
        updateBonuses();
        return true;
    }

    @Override
    public void remove() {
        super.remove();
        // scanner is only set by build(), so removing a tower that was never built hits a null
        // scanner here.
        scanner.cancel();
        clearArmorStands();
    }

    private void startScanner() {
        scanner = new BukkitRunnable() {
            int counter = 0;

            @Override
            public void run() {
                counter++;
                // The check fires once counter reaches twice the tick interval, so each attack
                // waits 2 * getTicksBetweenAttacks() ticks. Example: an interval of 10 ticks means
                // an attack every 20 ticks. The interval is read fresh on every tick, so bonus
                // changes apply without restarting the task.
                if (counter - getTicksBetweenAttacks() < getTicksBetweenAttacks()) return;

                counter = 0;
                scanNearbyWaveEntities();
                shoot();
            }
        }.runTaskTimer(MetadataHandler.PLUGIN, 0, 1);
    }

    @Override
    public void shoot() {
    }

    private void scanNearbyWaveEntities() {
        // The current target is kept while it is alive and still in range. A new scan only happens
        // when it dies, despawns or leaves range.
        if (lastScannedTarget != null && !lastScannedTarget.isRemoved() && lastScannedTarget.getLivingEntity() != null)
            if (lastScannedTarget.getLivingEntity().getLocation().distanceSquared(gridSquare.getRealLocation()) <= Math.pow(getRange(), 2))
                return;
        if (levelSession.getCurrentWave() == null) return;
        if (levelSession.getCurrentWave().getWaveEntities() == null) return;
        // The first living entity in range in wave list order becomes the target, not the nearest
        // one.
        for (WaveEntity tdMonster : levelSession.getCurrentWave().getWaveEntities()) {
            if (tdMonster.isRemoved()) continue;
            if (tdMonster.getLivingEntity() == null) continue;
            if (tdMonster.getLivingEntity().getLocation().distanceSquared(gridSquare.getRealLocation()) <= Math.pow(getRange(), 2)) {
                lastScannedTarget = tdMonster;
                return;
            }
        }
        // Reached only when nothing is in range, so shoot() sees a null target.
        lastScannedTarget = null;
    }

    protected Vector toTarget(Location currentLocation, LivingEntity currentTarget) {
        if (currentLocation == null) return null;
        if (currentTarget == null) return null;
        return currentTarget.getEyeLocation().subtract(currentLocation).toVector().normalize();
    }

    public void updateBonuses() {
        // Every bonus is rebuilt from zero on each call, so calling this more than once never
        // stacks the same neighbour twice.
        bonusAttackSpeedReductionPercentage = 0;
        bonusRange = 0;
        beamGenerators = 0;
        aoeRange = 0;
        slowness = 0;
        armorDamagePercentage = 0;
        currencyBonus = 0;
        criticalStrikeChance = 0;
        damageDealtAsFireDot = 0;
        HashSet<ElementalAttunement> attunements = new HashSet<>();
        for (GridSquare neighbor : gridSquare.getTowerNeighbors()) {
            if (neighbor.getTower() instanceof SupportTower supportTower) {
                bonusAttackSpeedReductionPercentage += supportTower.getAttackSpeedIncrease();
                bonusRange += supportTower.getBonusRange();
                beamGenerators += supportTower.getBeamGenerators();
                aoeRange += supportTower.getAoeRange();
                slowness += supportTower.getSlowness();
                armorDamagePercentage += supportTower.getArmorDamagePercentage();
                currencyBonus += supportTower.getCurrencyBonus();
                criticalStrikeChance += supportTower.getCriticalChance();
                damageDealtAsFireDot += supportTower.getDamageDealtAsFireDot();
                attunements.add(supportTower.getOriginalElementalAttunement());
            }
        }
        // Chances and fractions summed from several support towers are capped at 100%.
        criticalStrikeChance = Math.min(criticalStrikeChance, 1);
        damageDealtAsFireDot = Math.min(damageDealtAsFireDot, 1);
        armorDamagePercentage = Math.min(armorDamagePercentage, 1);
        // The tower's own attunement is added after the neighbours are collected, so the set is
        // never empty when the combination rules run.
        attunements.add(this.getOriginalElementalAttunement());
        if (attunements.size() > 1) {
            // UNATTUNED is only dropped when another attunement is present, so a tower with only
            // unattuned neighbours keeps it.
            attunements.remove(ElementalAttunement.UNATTUNED);
            // && binds tighter than ||, so the condition is read as (more than 2 attunements AND
            // fire AND water) OR (earth AND air). An earth and air pair therefore falls back to
            // UNATTUNED no matter how many attunements are in the set.
            if (attunements.size() > 2 && attunements.contains(ElementalAttunement.FIRE) && attunements.contains(ElementalAttunement.WATER) || attunements.contains(ElementalAttunement.EARTH) && attunements.contains(ElementalAttunement.AIR))
                setCurrentElementalAttunement(ElementalAttunement.UNATTUNED);
            else if (attunements.contains(ElementalAttunement.FIRE) && attunements.contains(ElementalAttunement.EARTH))
                setCurrentElementalAttunement(ElementalAttunement.MAGMA);
            else if (attunements.contains(ElementalAttunement.FIRE) && attunements.contains(ElementalAttunement.AIR))
                setCurrentElementalAttunement(ElementalAttunement.BLAST);
            else if (attunements.contains(ElementalAttunement.WATER) && attunements.contains(ElementalAttunement.AIR))
                setCurrentElementalAttunement(ElementalAttunement.STORM);
            else if (attunements.contains(ElementalAttunement.WATER) && attunements.contains(ElementalAttunement.EARTH))
                setCurrentElementalAttunement(ElementalAttunement.SLUDGE);
            else setCurrentElementalAttunement(attunements.stream().toList().get(0));
        }

        this.updateModel();
        updateBonusDisplays();
    }

    private void clearArmorStands() {
        for (ArmorStand armorStand : armorStandList) {
            armorStand.remove();
        }
        armorStandList.clear();
    }

    private void updateBonusDisplays() {
        // Old armor stands are removed before new ones are spawned, so the displays never pile up.
        clearArmorStands();
        int index = 0;
        addDisplay("&cDamage: " + Round.twoDecimalPlaces(getVisualDamage()), index);
        index++;
        // This shows 20 divided by the interval, so it reports twice the actual rate, since the
        // scanner waits two intervals between attacks.
        addDisplay("&cAttack Speed: " + Round.twoDecimalPlaces(20 / Round.twoDecimalPlaces(getTicksBetweenAttacks())) + "/s", index);
        if (bonusRange != 0) {
            index++;
            addDisplay("[Spyglass] &2+" + Round.twoDecimalPlaces(bonusRange) + " range", index);
        }
        if (bonusAttackSpeedReductionPercentage != 0) {
            index++;
            addDisplay("[Sugar] &2+" + (int) (bonusAttackSpeedReductionPercentage * 100) + " % attack speed", index);
        }
        if (beamGenerators != 0) {
            index++;
            addDisplay("[Beam] &2" + Round.twoDecimalPlaces(getBeamGeneratorWarmupSpeedTicks() / 20d) + "s charge time", index);
            index++;
            addDisplay("[Beam] &20.5s base attack speed", index);
            index++;
            addDisplay("[Beam] &2" + Round.twoDecimalPlaces(beamTarget.getBeamMaxDamage()) + " charged beam damage", index);
        }
        if (aoeRange != 0) {
            index++;
            addDisplay("[Explosion] &2" + Round.twoDecimalPlaces(aoeRange) + " explosion range", index);
            index++;
            addDisplay("[Explosion] &2" + Round.twoDecimalPlaces(getVisualAOEDamage(null)) + " explosion damage", index);
        }
        if (slowness != 0) {
            index++;
            addDisplay("[Ice] &2" + (int) (slowness * 100) + "% slow on attack", index);
            index++;
            addDisplay("[Ice] &25s slow duration", index);
        }
        if (armorDamagePercentage != 0) {
            index++;
            addDisplay("[Crusher] &2" + Round.twoDecimalPlaces(getBaseArmorDamage()) + " base damage to 🛡", index);
        }
        if (currencyBonus != 0) {
            index++;
            addDisplay("[Gold] &2+" + Round.twoDecimalPlaces(getCurrencyBonus() * 100) + "% gold/kill", index);
        }
        if (criticalStrikeChance != 0) {
            index++;
            addDisplay("[Glass] &2" + Round.twoDecimalPlaces(getCriticalStrikeChance() * 100) + "% crit chance", index);
        }
        if (damageDealtAsFireDot != 0) {
            index++;
            addDisplay("[Napalm] &2" + Round.twoDecimalPlaces(getDamageDealtAsFireDot() * 100) + "% true damage fire DOT", index);
        }
        updateName();
    }

    private void addDisplay(String string, int index) {
        if (towerModel != null) {
            // The model's name tag position is used when there is one, otherwise the entity's eye
            // location.
            Location location = towerModel.getNameTagLocation() != null ? towerModel.getNameTagLocation() : livingEntity.getEyeLocation();
            armorStandList.add(SpecialEntitySpawn.spawnVisualArmorStand(location, string, index));
        } else armorStandList.add(SpecialEntitySpawn.spawnVisualArmorStand(livingEntity.getEyeLocation(), string, index));
    }

    private int getBeamGeneratorWarmupSpeedTicks() {
        int warmupTimeInSeconds = 3;
        // Each generator past the first takes 3 ticks off a 60 tick warmup. Example: 1 generator
        // gives 60 ticks and 3 generators give 54. The result is also stored in the field that
        // BeamTarget reads, so the beam ramp only picks up a new generator count after this getter
        // has run.
        this.beamGeneratorWarmupSpeedTicks = 20 * warmupTimeInSeconds - (warmupTimeInSeconds * (beamGenerators - 1));
        return this.beamGeneratorWarmupSpeedTicks;
    }

    protected double getVisualDamage() {
        double processedDamage = damage;
        // The display divides by 8 for beam towers, while real beam damage instead scales from
        // 0.125x to 3x over the charge.
        if (this.beamGenerators != 0) processedDamage /= 8d;
        if (this.aoeRange > 0) processedDamage /= 4d;
        return processedDamage;
    }

    public double getProcessedDamage(@Nullable WaveEntity target) {
        double processedDamage = damage;
        if (target != null)
            processedDamage *= attunementDamageMultiplier(target.getElementalAttunement());
        // Calling this advances the beam target tracking: passing a different or null target
        // resets the charge counter.
        if (this.beamGenerators != 0)
            processedDamage *= beamTarget.getCurrentBeamDamageMultiplier(target);
        // Explosion damage is split by 4 because it can hit every wave entity inside aoeRange.
        if (this.aoeRange > 0) processedDamage /= 4d;
        if (criticalStrikeChance > 0)
            if (ThreadLocalRandom.current().nextDouble() < criticalStrikeChance) processedDamage *= 1.5D;
        return processedDamage;
    }

    private void updateName() {
        String name;
        if (getBonusElementalAttunements().size() > 1) name = " Tower";
        else name = " Basic Tower";
        String prefixes = getCurrentElementalAttunement().inGameDisplay;
        name = prefixes + name;
        livingEntity.setCustomName(ChatColorConverter.convert(name));
        if (towerModel != null) towerModel.setName(ChatColorConverter.convert(name));
    }

    protected int getTicksBetweenAttacks() {
        if (beamGenerators == 0)
            return tickBetweenAttacksMath(ticksBetweenAttacks);
        else return tickBetweenAttacksMath(beamTowerTicksBetweenAttacks);
    }

    protected int tickBetweenAttacksMath(double rawTicksBetweenAttack) {
        // Attack speed bonuses add to the attack rate, not to the delay. Example: 20 raw ticks at
        // +50% gives 20 / (1 + 0.5) = 13.33, which truncates to 13 ticks. The int cast truncates
        // toward zero, so a very large bonus can bring the result to 0.
        return (int) (20 / (20 / rawTicksBetweenAttack + (20 / rawTicksBetweenAttack) * (bonusAttackSpeedReductionPercentage)));
    }

    public double getRange() {
        return range + bonusRange;
    }

    protected double getVisualAOEDamage(WaveEntity target) {
        return getVisualDamage();
    }

    public void explosionDamage(WaveEntity waveEntity) {
        if (aoeRange <= 0) return;
        waveEntity.getLivingEntity().getLocation().getWorld().spawnParticle(Particle.EXPLOSION, waveEntity.getLivingEntity().getLocation(), 2, aoeRange, 0.5, aoeRange, 0.1);
        // The list is copied first, because damaging entities can remove them from the wave list
        // while the loop is still running.
        for (WaveEntity tdMonster : new ArrayList<>(levelSession.getCurrentWave().getWaveEntities())) {
            if (tdMonster.isRemoved()) continue;
            if (tdMonster.getLivingEntity() == null) continue;
            // The target that triggered the explosion is inside the radius too, so it is damaged
            // again here.
            if (tdMonster.getLivingEntity().getLocation().distanceSquared(waveEntity.getLivingEntity().getLocation()) <= Math.pow(aoeRange, 2))
                tdMonster.damage(this, false);
        }
    }

    private double getBaseArmorDamage() {
        return getVisualDamage() * armorDamagePercentage;
    }

    public double getArmorDamage(double currentDamage) {
        return currentDamage * armorDamagePercentage;
    }

    private double attunementDamageMultiplier(ElementalAttunement elementalAttunement) {
        ElementalAttunement current = this.getCurrentElementalAttunement();
        // An unattuned tower always deals normal damage, even against a target of its own element.
        if (current == ElementalAttunement.UNATTUNED) return multiplierNormal;
        // Matching elements are resisted before any other rule is checked.
        if (current == elementalAttunement) return multiplierResist;
        if (elementalAttunement == ElementalAttunement.UNATTUNED) return multiplierNormal;
        if (current == ElementalAttunement.FIRE && elementalAttunement == ElementalAttunement.WATER)
            return 2d;
        if (current == ElementalAttunement.AIR && elementalAttunement == ElementalAttunement.EARTH)
            return 2d;
        if (current == ElementalAttunement.WATER && elementalAttunement == ElementalAttunement.FIRE)
            return 2d;
        if (current == ElementalAttunement.EARTH && elementalAttunement == ElementalAttunement.AIR)
            return 2d;
        if (current == ElementalAttunement.MAGMA) {
            if (elementalAttunement == ElementalAttunement.AIR || elementalAttunement == ElementalAttunement.WATER) {
                return 2;
            }
            if (elementalAttunement == ElementalAttunement.EARTH || elementalAttunement == ElementalAttunement.FIRE) {
                return 1d / 2;
            }
        }
        if (current == ElementalAttunement.BLAST) {
            if (elementalAttunement == ElementalAttunement.EARTH || elementalAttunement == ElementalAttunement.WATER) {
                return 2;
            }
            if (elementalAttunement == ElementalAttunement.AIR || elementalAttunement == ElementalAttunement.FIRE) {
                return 1d / 2;
            }
        }
        if (current == ElementalAttunement.STORM) {
            if (elementalAttunement == ElementalAttunement.FIRE || elementalAttunement == ElementalAttunement.EARTH) {
                return 2;
            }
            if (elementalAttunement == ElementalAttunement.AIR || elementalAttunement == ElementalAttunement.WATER) {
                return 1d / 2;
            }
        }
        if (current == ElementalAttunement.SLUDGE) {
            if (elementalAttunement == ElementalAttunement.FIRE || elementalAttunement == ElementalAttunement.AIR) {
                return 2;
            }
            if (elementalAttunement == ElementalAttunement.EARTH || elementalAttunement == ElementalAttunement.WATER) {
                return 1d / 2;
            }
        }
        return multiplierNormal;
    }

    protected class BeamTarget {
        double minimumMultiplier = 0.125;
        double maximumMultiplier = 3d;
        @Getter
        private WaveEntity waveEntity = null;
        @Getter
        @Setter
        private int counter = 1;

        public BeamTarget() {
        }

        public static double lerp(double startValue, double endValue, double t) {
            // Only the upper end of t is clamped, so a negative t extrapolates below startValue.
            return startValue + (endValue - startValue) * Math.min(t, 1);
        }

        public static double exponentialProgression(double startValue, double endValue, double t) {
            // startValue must be nonzero. At t = 0 this returns startValue, and at t = 1 it
            // returns endValue.
            return startValue * Math.pow(endValue / startValue, t);
        }

        public boolean isSameEntity(WaveEntity newEntity) {
            return waveEntity == newEntity;
        }

        public double getCurrentBeamDamageMultiplier(WaveEntity newEntity) {
            // A change of target resets the charge, so the beam only builds up while it stays on
            // one entity.
            if (!isSameEntity(newEntity)) {
                waveEntity = newEntity;
                counter = 1;
            }
            // Once the counter passes the warmup length, the multiplier stays at the 3x cap. Below
            // that it grows geometrically from 0.125 toward 3. Example: halfway through, the
            // multiplier is 0.125 * 24^0.5, about 0.61.
            if (counter > beamGeneratorWarmupSpeedTicks) return maximumMultiplier;
            else return exponentialProgression(minimumMultiplier, maximumMultiplier, counter / (double) beamGeneratorWarmupSpeedTicks);
        }

        public double getBeamMaxDamage() {
            // This shows the fully charged beam: base damage divided by 4 and times 3.
            return (getDamage() / 4d) * 3d;
        }

        public void incrementCounter() {
            // The counter moves by one attack interval per shot, so the number of shots needed to
            // charge depends on attack speed.
            counter += getTicksBetweenAttacks();
        }
    }
}
