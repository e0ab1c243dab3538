/*
 * Base class for attacking towers. Building starts a one-tick timer that, once per cached attack
 * interval, picks a target within range from the current wave and calls shoot. Bonuses are not
 * stored per tower: updateBonuses rebuilds them from scratch by summing every neighbouring
 * SupportTower, then refreshes the cached interval, beam warmup, attunement, model and floating
 * stat lines. Per-hit damage comes from getProcessedDamage, which combines base damage, the
 * attunement matchup, beam charge held in the inner BeamTarget, splash reduction and crits.
 */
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
    /**
     * Base interval in ticks, fixed at construction as secondsBetweenAttacks times 20. Bonuses
     * only change the cached value derived from it.
     */
    private final double ticksBetweenAttacks;
    /**
     * Beam towers ignore their own interval and use 5 ticks, which is four attacks per second
     * before attack speed bonuses.
     */
    public static final int BEAM_TOWER_TICKS_BETWEEN_ATTACKS = 5;
    /**
     * Factors returned by attunementDamageMultiplier: double for a favoured matchup, half for a
     * resisted one, unchanged otherwise.
     */
    private final double multiplierCrit = 2;
    private final double multiplierResist = 0.5;
    private final double multiplierNormal = 1;
    @Getter
    protected double damage;
    @Getter
    protected double secondsBetweenAttacks;
    @Setter
    @Getter
    protected double aoeRange = 0;
    @Setter
    protected double range;
    /**
     * The fields from here to damageDealtAsFireDot are totals over neighbouring support towers,
     * zeroed and rebuilt by each updateBonuses call.
     */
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
    /**
     * Floating text lines for the stats; they are removed and respawned on every bonus update and
     * removed with the tower.
     */
    List<ArmorStand> armorStandList = new ArrayList<>();
    /**
     * Sticky target, kept across scans while it stays alive and in range.
     */
    WaveEntity lastScannedTarget = null;
    //ticks it takes a beam gen to reach max power, 60 ticks is 3 seconds
    int beamGeneratorWarmupSpeedTicks = 0;
    /**
     * Effective attack interval after bonuses, never below 1. The scanner reads it every tick, so
     * a new value applies without restarting the timer.
     */
    private int cachedTicksBetweenAttacks;
    private BukkitTask scanner;

    public DamageTower(
            LevelSession levelSession,
            String name,
            double damage,
            double secondsBetweenAttacks,
            int cost,
            Material itemStackMaterial,
            EntityType towerEntityType,
            String metadataPersistentKey,
            ElementalAttunement elementalAttunement,
            String customModelID) {
        super(levelSession,
                name,
                cost,
                itemStackMaterial,
                towerEntityType,
                metadataPersistentKey,
                elementalAttunement,
                customModelID);
        this.levelSession = levelSession;
        this.damage = damage;
        this.secondsBetweenAttacks = secondsBetweenAttacks;
        // For example, 1.5 seconds becomes 30 ticks. The value stays a double, so fractional
        // intervals survive until tickBetweenAttacksMath truncates them.
        this.ticksBetweenAttacks = secondsBetweenAttacks * 20;
        this.itemStackMaterial = itemStackMaterial;
        this.towerEntityType = towerEntityType;
        // No bonuses have been summed yet, so this yields the base interval as an int, e.g. 30.
        this.recomputeTicksBetweenAttacks();
    }

    @Override
    public void upgrade() {
        super.upgrade();
        // Only the basic tower doubles its damage on upgrade; every damage tower then re-sums its
        // neighbour bonuses.
        if (this instanceof BasicDamageTower)
            damage *= 2;
        updateBonuses();
    }

    @Override
    public boolean build(Location location) {
        // Scanning starts only after a successful placement, so a failed build leaves no timer
        // running.
        if (!super.build(location))
            return false;
        startScanner();
        // Runs after placement because it reads the grid square's neighbours and spawns displays
        // at the tower entity.
        updateBonuses();
        return true;
    }

    @Override
    public void remove() {
        super.remove();
        // The null check covers towers removed without ever being built.
        if (scanner != null)
            scanner.cancel();
        clearArmorStands();
    }

    private void startScanner() {
        // Runs every tick from the first tick. The counter counts ticks so the scan and shot fire
        // once per interval, e.g. on every 13th tick for an interval of 13.
        scanner = new BukkitRunnable() {
            int counter = 0;

            @Override
            public void run() {
                counter++;
                if (counter < getTicksBetweenAttacks())
                    return;
                counter = 0;
                // Target selection comes first, so shoot sees the target chosen on this same tick.
                scanNearbyWaveEntities();
                shoot();
            }
        }.runTaskTimer(MetadataHandler.PLUGIN, 0, 1);
    }

    @Override
    public void shoot() {
    }

    /**
     * Keeps the previous target while it is not removed, has an entity and is within range,
     * comparing squared distances (a range of 4 checks against 16). Otherwise it takes the first
     * qualifying entity in wave order, or clears the target if none qualifies. With no current
     * wave or entity list it returns early and leaves lastScannedTarget as it was.
     */
    private void scanNearbyWaveEntities() {
        //Checks the cache first
        if (lastScannedTarget != null &&
                !lastScannedTarget.isRemoved() &&
                lastScannedTarget.getLivingEntity() != null &&
                lastScannedTarget.getLivingEntity().getLocation().distanceSquared(gridSquare.getRealLocation()) <= Math.pow(getRange(), 2))
            return;
        if (levelSession.getCurrentWave() == null) return;
        if (levelSession.getCurrentWave().getWaveEntities() == null) return;
        for (WaveEntity entry : levelSession.getCurrentWave().getWaveEntities()) {
            if (entry.isRemoved()) continue;
            if (entry.getLivingEntity() == null) continue;
            if (!(entry.getLivingEntity().getLocation().distanceSquared(gridSquare.getRealLocation()) <= Math.pow(getRange(), 2)))
                continue;
            lastScannedTarget = entry;
            return;
        }
        lastScannedTarget = null;
    }

    /**
     * Unit vector from currentLocation to the target's eye; null if either argument is null.
     */
    protected Vector toTarget(Location currentLocation, LivingEntity currentTarget) {
        if (currentLocation == null) return null;
        if (currentTarget == null) return null;
        return currentTarget.getEyeLocation().subtract(currentLocation).toVector().normalize();
    }

    /*
    50% reduction in attack speed will speed up the attack by 50%
     */
    public void updateBonuses() {
        // Every total is reset first so that repeated calls do not stack. These nine fields mirror
        // the summed getters in the loop below.
        bonusAttackSpeedReductionPercentage = 0;
        bonusRange = 0;
        beamGenerators = 0;
        aoeRange = 0;
        slowness = 0;
        armorDamagePercentage = 0;
        currencyBonus = 0;
        criticalStrikeChance = 0;
        damageDealtAsFireDot = 0;
        // A set, so several supports of one element count once in the synergy checks.
        HashSet<ElementalAttunement> attunements = new HashSet<>();
        // Only neighbours holding a SupportTower contribute; for example, two supports giving 0.25
        // attack speed each add up to 0.5.
        for (GridSquare neighbor : gridSquare.getTowerNeighbors()) {
            if (!(neighbor.getTower() instanceof SupportTower)) continue;
            SupportTower supportTower = (SupportTower) neighbor.getTower();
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
        // These three are fractions, so they are capped at 1 (100%); the other totals are not
        // capped.
        criticalStrikeChance = Math.min(criticalStrikeChance, 1);
        damageDealtAsFireDot = Math.min(damageDealtAsFireDot, 1);
        armorDamagePercentage = Math.min(armorDamagePercentage, 1);
        // Must follow the loop, because both recomputations read beamGenerators and the attack
        // speed total just rebuilt.
        recomputeTicksBetweenAttacks();
        recomputeBeamGeneratorWarmupSpeedTicks();

        //Adds this tower's own attunement
        attunements.add(getOriginalElementalAttunement());
        //This will be overwritten in case of hybrid synergy
        setCurrentElementalAttunement(getOriginalElementalAttunement());
        // UNATTUNED is dropped once any element joins. FIRE with WATER, or EARTH with AIR, cancels
        // to UNATTUNED and takes priority, so FIRE, WATER and EARTH together give UNATTUNED, not
        // MAGMA. Otherwise the first matching pair picks the hybrid, e.g. a FIRE tower beside an
        // EARTH support becomes MAGMA. The fallback takes the element the HashSet yields first, so
        // an UNATTUNED tower beside a single AIR support becomes AIR.
        if (attunements.size() > 1) {
            //Remove unattuned in case others exist
            attunements.remove(ElementalAttunement.UNATTUNED);
            if (attunements.size() > 1 && (
                    (attunements.contains(ElementalAttunement.FIRE) && attunements.contains(ElementalAttunement.WATER)) ||
                    (attunements.contains(ElementalAttunement.EARTH) && attunements.contains(ElementalAttunement.AIR))))
                //Opposing attunements cancel out into unattuned
                setCurrentElementalAttunement(ElementalAttunement.UNATTUNED);
            else if (attunements.contains(ElementalAttunement.FIRE) && attunements.contains(ElementalAttunement.EARTH))
                //Magma
                setCurrentElementalAttunement(ElementalAttunement.MAGMA);
            else if (attunements.contains(ElementalAttunement.FIRE) && attunements.contains(ElementalAttunement.AIR))
                //Blast
                setCurrentElementalAttunement(ElementalAttunement.BLAST);
            else if (attunements.contains(ElementalAttunement.WATER) && attunements.contains(ElementalAttunement.AIR))
                //Storm
                setCurrentElementalAttunement(ElementalAttunement.STORM);
            else if (attunements.contains(ElementalAttunement.WATER) && attunements.contains(ElementalAttunement.EARTH))
                //Sludge
                setCurrentElementalAttunement(ElementalAttunement.SLUDGE);
            else
                //Falls back to just using the first attunement if things go wrong
                setCurrentElementalAttunement(attunements.stream().toList().get(0));
        }

        // The model and name plates are refreshed last, so they show the attunement just chosen.
        updateModel();
        updateBonusDisplays();
    }

    private void clearArmorStands() {
        for (ArmorStand armorStand : armorStandList) {
            armorStand.remove();
        }
        armorStandList.clear();
    }

    private void updateBonusDisplays() {
        clearArmorStands();
        int index = 0;

        addDisplay("&cDamage: " + Round.twoDecimalPlaces(getVisualDamage()), index);
        ++index;
        addDisplay("&cAttack Speed: " + Round.twoDecimalPlaces(20 / Round.twoDecimalPlaces(getTicksBetweenAttacks())) + "/s", index);
        if (bonusRange != 0)
            addDisplay("[Spyglass] &2+" + Round.twoDecimalPlaces(bonusRange) + " range", ++index);
        if (bonusAttackSpeedReductionPercentage != 0)
            addDisplay("[Sugar] &2+" + (int) (bonusAttackSpeedReductionPercentage * 100) + " % attack speed", ++index);
        if (beamGenerators != 0) {
            addDisplay("[Beam] &2" + Round.twoDecimalPlaces(getBeamGeneratorWarmupSpeedTicks() / 20.) + "s charge time", ++index);
            addDisplay("[Beam] &2" + Round.twoDecimalPlaces(BEAM_TOWER_TICKS_BETWEEN_ATTACKS / 20.) + "s base attack speed", ++index);
            addDisplay("[Beam] &2" + Round.twoDecimalPlaces(beamTarget.getBeamMaxDamage()) + " charged beam damage", ++index);
        }
        if (aoeRange != 0) {
            addDisplay("[Explosion] &2" + Round.twoDecimalPlaces(aoeRange) + " explosion range", ++index);
            addDisplay("[Explosion] &2" + Round.twoDecimalPlaces(getVisualDamage()) + " explosion damage", ++index);
        }
        if (slowness != 0) {
            addDisplay("[Ice] &2" + (int) (slowness * 100) + "% slow on attack", ++index);
            addDisplay("[Ice] &25s slow duration", ++index);
        }
        if (armorDamagePercentage != 0)
            addDisplay("[Crusher] &2" + Round.twoDecimalPlaces(getBaseArmorDamage()) + " base damage to \ud83d\udee1", ++index);
        if (currencyBonus != 0)
            addDisplay("[Gold] &2+" + Round.twoDecimalPlaces(getCurrencyBonus() * 100) + "% gold/kill", ++index);
        if (criticalStrikeChance != 0)
            addDisplay("[Glass] &2" + Round.twoDecimalPlaces(getCriticalStrikeChance() * 100) + "% crit chance", ++index);
        if (damageDealtAsFireDot != 0)
            addDisplay("[Napalm] &2" + Round.twoDecimalPlaces(getDamageDealtAsFireDot() * 100) + "% true damage fire DOT", ++index);
        updateName();
    }

    /**
     * Anchors each line at the model's name tag when the model has one, otherwise at the tower
     * entity's eye, and passes the index on to spawnVisualArmorStand.
     */
    private void addDisplay(String string, int index) {
        if (towerModel != null) {
            Location location;
            if (towerModel.getNameTagLocation() != null)
                location = towerModel.getNameTagLocation();
            else location = livingEntity.getEyeLocation();
            armorStandList.add(SpecialEntitySpawn.spawnVisualArmorStand(location, string, index));
        } else
            armorStandList.add(SpecialEntitySpawn.spawnVisualArmorStand(livingEntity.getEyeLocation(), string, index));
    }

    /**
     * 60 ticks for one generator, minus 3 ticks for each extra one; for example, three generators
     * charge in 54 ticks (2.7 s).
     */
    private void recomputeBeamGeneratorWarmupSpeedTicks() {
        int warmupTimeInSeconds = 3;
        beamGeneratorWarmupSpeedTicks = 20 * warmupTimeInSeconds - 3 * (beamGenerators - 1);
    }

    private int getBeamGeneratorWarmupSpeedTicks() {
        return beamGeneratorWarmupSpeedTicks;
    }

    /**
     * Per-hit figure for the displays: 1/8 of damage with beams, matching the beam's starting
     * multiplier, and a quarter with splash. For example, 8 becomes 1, or 0.25 with both.
     * Attunement and crit are left out.
     */
    protected double getVisualDamage() {
        double processedDamage = damage;
        if (beamGenerators != 0)
            processedDamage /= 8;
        if (aoeRange > 0) processedDamage /= 4;
        return processedDamage;
    }

    /**
     * Rolled fresh for each hit: attunement factor, then beam charge, then the splash quarter,
     * then a 1.5x crit with probability criticalStrikeChance. Example: 10 damage from a FIRE tower
     * on a WATER target with splash gives 10*2/4 = 5, or 7.5 on a crit.
     */
    public double getProcessedDamage(@Nullable WaveEntity target) {
        double processedDamage = damage;
        if (target != null)
            processedDamage *= attunementDamageMultiplier(target.getElementalAttunement());
        // This call also updates the beam's tracked target, so hitting a different entity restarts
        // the charge.
        if (beamGenerators != 0)
            processedDamage *= beamTarget.getCurrentBeamDamageMultiplier(target);
        if (aoeRange > 0) processedDamage /= 4;
        if (criticalStrikeChance > 0 && ThreadLocalRandom.current().nextDouble() < criticalStrikeChance)
            processedDamage *= 1.5;
        return processedDamage;
    }

    private void updateName() {
        String name;
        // The suffix depends on whether more than one bonus attunement is present; the current
        // attunement's coloured label becomes the prefix, e.g. a gold "Magma Tower".
        if (getBonusElementalAttunements().size() > 1)
            name = " Tower";
        else
            name = " Basic Tower";
        String prefixes = getCurrentElementalAttunement().inGameDisplay;
        name = prefixes + name;
        livingEntity.setCustomName(ChatColorConverter.convert(name));
        if (towerModel != null)
            towerModel.setName(ChatColorConverter.convert(name));
    }

    protected int getTicksBetweenAttacks() {
        return cachedTicksBetweenAttacks;
    }

    private void recomputeTicksBetweenAttacks() {
        if (beamGenerators == 0)
            cachedTicksBetweenAttacks = tickBetweenAttacksMath(ticksBetweenAttacks);
        else
            cachedTicksBetweenAttacks = tickBetweenAttacksMath(BEAM_TOWER_TICKS_BETWEEN_ATTACKS);
    }

    protected int tickBetweenAttacksMath(double rawTicksBetweenAttack) {
        // Converts to attacks per second, adds the bonus as a fraction of that, converts back,
        // then truncates and clamps to 1. Example: 20 raw ticks with a 0.5 bonus give 1 + 0.5 =
        // 1.5 attacks/s, and 20/1.5 = 13.33, so 13 ticks; the beam's 5 ticks give 20/6, so 3.
        return Math.max(1, (int) (20 / (20 / rawTicksBetweenAttack + ((20 / rawTicksBetweenAttack) * bonusAttackSpeedReductionPercentage))));
    }

    public double getRange() {
        // Base range plus the summed bonus range; the scan compares against this value squared.
        return range + bonusRange;
    }

    public int getBeamTowerTicksBetweenAttacks() {
        return BEAM_TOWER_TICKS_BETWEEN_ATTACKS;
    }

    protected double getVisualAOEDamage(WaveEntity target) {
        return getVisualDamage();
    }

    public void explosionDamage(WaveEntity waveEntity) {
        if (aoeRange <= 0) return;
        // Two explosion particles, spread over aoeRange horizontally and 0.5 vertically.
        waveEntity.getLivingEntity().getLocation().getWorld().spawnParticle(
                Particle.EXPLOSION,
                waveEntity.getLivingEntity().getLocation(),
                2,
                aoeRange, 0.5, aoeRange,
                0.1);
        // Iterates a copy, so changes to the wave's list during entry.damage do not disturb the
        // loop. The struck entity is at distance 0 and is damaged as well.
        for (WaveEntity entry : new ArrayList<>(levelSession.getCurrentWave().getWaveEntities())) {
            if (entry.isRemoved()) continue;
            if (entry.getLivingEntity() == null) continue;
            if (!(entry.getLivingEntity().getLocation().distanceSquared(waveEntity.getLivingEntity().getLocation()) <= Math.pow(aoeRange, 2)))
                continue;
            entry.damage(this, false);
        }
    }

    private double getBaseArmorDamage() {
        return getVisualDamage() * armorDamagePercentage;
    }

    public double getArmorDamage(double currentDamage) {
        // Scales the damage of the current hit, e.g. 10 with a 0.3 total gives 3.
        return currentDamage * armorDamagePercentage;
    }

    /**
     * Checks run in order. An UNATTUNED tower is neutral to everything. A tower resists its own
     * element (MAGMA on MAGMA gives 0.5), and this is checked before the UNATTUNED-target case.
     * Base elements deal double to their opposite, and each hybrid doubles against two elements
     * and halves against the two it is made of. Anything else, including a base tower against a
     * hybrid target, is neutral.
     */
    private double attunementDamageMultiplier(ElementalAttunement elementalAttunement) {
        ElementalAttunement current = getCurrentElementalAttunement();
        if (current == ElementalAttunement.UNATTUNED) return multiplierNormal;
        if (current == elementalAttunement) return multiplierResist;
        if (elementalAttunement == ElementalAttunement.UNATTUNED) return multiplierNormal;
        if (current == ElementalAttunement.FIRE && elementalAttunement == ElementalAttunement.WATER)
            return multiplierCrit;
        if (current == ElementalAttunement.AIR && elementalAttunement == ElementalAttunement.EARTH) return multiplierCrit;
        if (current == ElementalAttunement.WATER && elementalAttunement == ElementalAttunement.FIRE)
            return multiplierCrit;
        if (current == ElementalAttunement.EARTH && elementalAttunement == ElementalAttunement.AIR) return multiplierCrit;
        if (current == ElementalAttunement.MAGMA) {
            if (elementalAttunement == ElementalAttunement.AIR || elementalAttunement == ElementalAttunement.WATER)
                return multiplierCrit;
            if (elementalAttunement == ElementalAttunement.EARTH || elementalAttunement == ElementalAttunement.FIRE)
                return multiplierResist;
        }
        if (current == ElementalAttunement.BLAST) {
            if (elementalAttunement == ElementalAttunement.EARTH || elementalAttunement == ElementalAttunement.WATER)
                return multiplierCrit;
            if (elementalAttunement == ElementalAttunement.AIR || elementalAttunement == ElementalAttunement.FIRE)
                return multiplierResist;
        }
        if (current == ElementalAttunement.STORM) {
            if (elementalAttunement == ElementalAttunement.FIRE || elementalAttunement == ElementalAttunement.EARTH)
                return multiplierCrit;
            if (elementalAttunement == ElementalAttunement.AIR || elementalAttunement == ElementalAttunement.WATER)
                return multiplierResist;
        }
        if (current == ElementalAttunement.SLUDGE) {
            if (elementalAttunement == ElementalAttunement.FIRE || elementalAttunement == ElementalAttunement.AIR)
                return multiplierCrit;
            if (elementalAttunement == ElementalAttunement.EARTH || elementalAttunement == ElementalAttunement.WATER)
                return multiplierResist;
        }
        return multiplierNormal;
    }

    protected class BeamTarget {
        /**
         * The charge runs from 0.125 to 3 times damage.
         */
        double minimumMultiplier = 1. / Math.pow(2, 3);
        double maximumMultiplier = 3;
        @Getter
        private WaveEntity waveEntity = null;
        /**
         * Starts at 1, not 0, so the first multiplier is already slightly above the minimum.
         */
        @Getter
        @Setter
        private int counter = 1;

        public BeamTarget() {
        }

        /**
         * Linear blend; t is capped at 1 from above but not from below.
         */
        public static double lerp(double startValue, double endValue, double t) {
            return startValue + (endValue - startValue) * Math.min(t, 1);
        }

        /**
         * Geometric growth that equals startValue at t=0 and endValue at t=1; for example, 0.125
         * to 3 at t=0.5 gives about 0.61.
         */
        public static double exponentialProgression(double startValue, double endValue, double t) {
            return startValue * Math.pow(endValue / startValue, t);
        }

        public boolean isSameEntity(WaveEntity newEntity) {
            // Identity comparison, not equals.
            return waveEntity == newEntity;
        }

        /**
         * Resets the counter to 1 when the target changes. Once the counter passes the warmup it
         * returns 3; before that it returns the geometric value between 0.125 and 3. With a
         * 60-tick warmup, counter 31 gives about 0.65.
         */
        public double getCurrentBeamDamageMultiplier(WaveEntity newEntity) {
            if (!isSameEntity(newEntity)) {
                waveEntity = newEntity;
                counter = 1;
            }
            if (counter > beamGeneratorWarmupSpeedTicks)
                return maximumMultiplier;
            return exponentialProgression(
                    minimumMultiplier,
                    maximumMultiplier,
                    counter / (double) beamGeneratorWarmupSpeedTicks);
        }

        /**
         * Fully charged hit for display, ignoring attunement and crit; for example, 8 damage gives
         * 24, or 6 with splash.
         */
        public double getBeamMaxDamage() {
            double maxDamage = getDamage() * maximumMultiplier;
            if (aoeRange > 0)
                maxDamage /= 4;
            return maxDamage;
        }

        /**
         * Adds the attack interval rather than 1, so the counter tracks ticks spent on the target.
         * At 5 ticks per attack, 1 becomes 61 after 12 shots and passes a 60-tick warmup.
         */
        public void incrementCounter() {
            counter += getTicksBetweenAttacks();
        }

    }
}
