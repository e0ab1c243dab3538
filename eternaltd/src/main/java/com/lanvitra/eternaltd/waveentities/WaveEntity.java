/*
 * Models one enemy on a wave: its stats scale with the wave number and its flags, and it follows a
 * precomputed list of grid squares toward the end of the path. spawn derives health, bounty and
 * armour and creates the Bukkit entity. The wave then calls move to walk the path and
 * tickVisualizers to keep the armour and attunement labels above the head. Tower hits go through
 * damage, which splits off fire damage over time, applies armour and then changes health. On
 * death, ground enemies from wave 20 onward may split into smaller enemies that keep the parent's
 * place on the path.
 */
package com.lanvitra.eternaltd.waveentities;

import com.lanvitra.eternaltd.MetadataHandler;
import com.lanvitra.eternaltd.api.WaveEntityDamageEvent;
import com.lanvitra.eternaltd.api.WaveEntityDeathEvent;
import com.lanvitra.eternaltd.config.GridSquare;
import com.lanvitra.eternaltd.level.LevelSession;
import com.lanvitra.eternaltd.magmacore.util.ChatColorConverter;
import com.lanvitra.eternaltd.navigation.Navigation;
import com.lanvitra.eternaltd.towers.ElementalAttunement;
import com.lanvitra.eternaltd.towers.damagetowers.DamageTower;
import com.lanvitra.eternaltd.util.AttributeManager;
import com.lanvitra.eternaltd.util.SpecialEntitySpawn;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class WaveEntity implements Cloneable {
    @Getter
    private final EntityType entityType;
    /**
     * Air enemies spawn and travel 4 blocks above their path squares.
     */
    private final Vector airOffsetVector = new Vector(0, 4, 0);
    private final int wave;
    private BukkitTask slownessTimer = null;
    @Getter
    @Setter
    private String name;
    @Getter
    @Setter
    private boolean resist;
    @Getter
    @Setter
    private boolean fast;
    @Getter
    @Setter
    private boolean treasure;
    @Getter
    @Setter
    private boolean boss;
    @Getter
    @Setter
    private boolean horde;
    @Getter
    @Setter
    private boolean air;
    @Getter
    @Setter
    private boolean splitterling = false;
    /**
     * Scales the health that spawn computes, and is applied after the bounty is fixed, so it does
     * not change the reward.
     */
    @Getter
    @Setter
    private double healthMultiplier = 0.5;
    @Getter
    private LivingEntity livingEntity = null;
    /**
     * Index in path of the square currently being walked to. It is -1 before the first move, so
     * the first step targets path[0].
     */
    @Getter
    @Setter
    private int position = -1;
    @Getter
    private boolean removed = false;
    private Location currentDestination = null;
    @Getter
    @Setter
    private List<GridSquare> path = null;
    private double maxHealth = 1;
    /**
     * Starting base health before spawn adds the wave bonus.
     */
    private double health = 0.5;
    @Getter
    @Setter
    private int bounty;
    @Getter
    private LevelSession levelSession;
    @Setter
    private double maxArmor;
    private double currentArmor;
    /**
     * Fraction of speed removed by the active slow, 0 when the enemy is not slowed.
     */
    private double currentSlownessDebuff = 0d;
    private ArmorStand armorVisualizer = null;
    private ArmorStand elementalAttunementVisualizer = null;
    @Getter
    @Setter
    private ElementalAttunement elementalAttunement = ElementalAttunement.UNATTUNED;

    public WaveEntity(EntityType entityType, int wave) {
        this.entityType = entityType;
        this.wave = wave;
    }

    /**
     * spawnSplitterlings uses this constructor so that a child carries on from the parent's
     * destination and path index.
     */
    public WaveEntity(EntityType entityType, int wave, Location currentDestination, int position, List<GridSquare> path) {
        this.entityType = entityType;
        this.wave = wave;
        this.currentDestination = currentDestination;
        this.path = path;
        this.position = position;
        manageBossBar();
    }

    /**
     * Example with no slow on wave 10: 0.3 plus 10/1000 gives 0.31, or 0.46 when fast. A 0.5 slow
     * on a fast enemy gives 0.15 × 0.75 plus 0.01. The wave bonus is never reduced by slows or by
     * the air halving.
     */
    private double getSpeed() {
        double baseSpeed = 0.3 - 0.3 * currentSlownessDebuff;
        if (fast) baseSpeed *= 1.5 - 1.5 * currentSlownessDebuff;
        if (air) baseSpeed *= 0.5;
        return baseSpeed + wave / 1000d;
    }

    public void slow(double slownessDebuff, long tickDuration) {
        if (resist) return;
        // Only a slow at least as strong as the current one replaces it. An equal slow restarts
        // the timer.
        if (slownessDebuff < currentSlownessDebuff) return;
        currentSlownessDebuff = slownessDebuff;
        // The old timer is cancelled so that only the latest slow's expiry resets the speed.
        if (slownessTimer != null) slownessTimer.cancel();
        AttributeManager.setAttribute(livingEntity, "generic_movement_speed", getSpeed());
        slownessTimer = new BukkitRunnable() {
            @Override
            public void run() {
                currentSlownessDebuff = 0d;
                AttributeManager.setAttribute(livingEntity, "generic_movement_speed", getSpeed());
            }
        }.runTaskLater(MetadataHandler.PLUGIN, tickDuration);
    }

    public void spawn(Location location, LevelSession levelSession) {
        // Example on wave 11: 10^1.2 / 2 is about 7.92, which gives health of about 8.42 and a
        // bounty of 9. With the default 0.5 multiplier, maxHealth is about 4.21.
        health += Math.pow(wave - 1, 1.2) / 2d;
        if (boss) health *= levelSession.getLevelsConfigFields().getWavesConfigFields().getBaseMobAmount() * 0.5;
        if (horde) health /= 2;
        bounty = (int) Math.ceil(health * 1);
        if (treasure) bounty *= 2;

        // levelSession must be set before manageBossBar below, which reads the player from it.
        this.levelSession = levelSession;

        Location spawnLocation = location.clone();
        if (air) spawnLocation.add(airOffsetVector);

        maxHealth = health * healthMultiplier;
        health = maxHealth;

        if (air) {
            maxHealth *= 0.5;
            health *= 0.5;
        }

        livingEntity = SpecialEntitySpawn.spawnWaveEntity(entityType, spawnLocation, maxHealth, getSpeed());

        // From wave 10 onward, armour is maxHealth/80 and replaces any value set through
        // setMaxArmor. Before wave 10, the setter's value stays.
        if (wave > 9) maxArmor = maxHealth / 80;
        currentArmor = maxArmor;

        updateNameplates();
        manageBossBar();
    }

    public boolean move(LevelSession levelSession) {
        // While more than 1 block from the destination, the enemy keeps heading there and no step
        // is counted. A non-Mob is teleported 0.1 blocks per call.
        if (currentDestination != null && livingEntity != null && currentDestination.distanceSquared(livingEntity.getLocation()) > Math.pow(1, 2)) {
            if (livingEntity instanceof Mob mob) Navigation.navigate(mob, currentDestination);
            else {
                Vector movement = currentDestination.clone().subtract(livingEntity.getLocation()).toVector().normalize().multiply(0.1);
                Location nextLoc = livingEntity.getLocation().add(movement);
                nextLoc.setDirection(movement);
                livingEntity.teleport(nextLoc);
            }
            return false;
        }
        // Reaching the last square removes the enemy and costs 1 life, or 5 for a boss. Air
        // destinations include the offset, so the comparison adds it too.
        if (!air && path.get(path.size() - 1).getRealLocation().equals(currentDestination) ||
                air && path.get(path.size() - 1).getRealLocation().clone().add(airOffsetVector).equals(currentDestination)) {
            remove();
            if (!boss) levelSession.decrementLives(1);
            else levelSession.decrementLives(5);
            levelSession.getMatchPlayer().getPlayer().sendMessage("[Eternal TD] An enemy has bypassed your defenses!");
            return false;
        }
        // path must not be null here. The first call arrives with currentDestination null and
        // comes straight to this step.
        Location nextDestination = path.get(position + 1).getRealLocation().clone();
        currentDestination = nextDestination;
        // nextDestination is the same object as currentDestination, so the air offset also lifts
        // the stored destination.
        if (air) nextDestination.add(airOffsetVector);
        if (livingEntity instanceof Mob mob) Navigation.navigate(mob, nextDestination);
        else {
            Vector movement = currentDestination.clone().subtract(livingEntity.getLocation()).toVector().normalize().multiply(0.1);
            Location nextLoc = livingEntity.getLocation().add(movement);
            nextLoc.setDirection(movement);
            livingEntity.teleport(nextLoc);
        }
        // Returns true only when the enemy has advanced to a new path square.
        position++;
        return true;
    }

    public void remove() {
        if (livingEntity != null) livingEntity.remove();
        if (armorVisualizer != null) armorVisualizer.remove();
        if (elementalAttunementVisualizer != null) elementalAttunementVisualizer.remove();
        // The flag stops tickVisualizers and running damage-over-time tasks from touching the
        // removed entity.
        removed = true;
    }

    /**
     * Called by the wave every tick: the armour and attunement labels follow the entity.
     */
    public void tickVisualizers() {
        if (livingEntity == null || removed) return;
        if (armorVisualizer != null)
            armorVisualizer.teleport(getLivingEntity().getEyeLocation().add(new Vector(0, 0.5, 0)));
        if (elementalAttunementVisualizer != null)
            elementalAttunementVisualizer.teleport(getLivingEntity().getEyeLocation().add(new Vector(0, 0.75, 0)));
    }

    public void damage(DamageTower damageTower, boolean directDamage) {
        // A direct hit from a tower with area range only fires the damage event, with no health
        // change here.
        if (directDamage && damageTower.getAoeRange() > 0) {
            WaveEntityDamageEvent.WaveEntityDamageEventCaller.call(damageTower, this, directDamage);
            return;
        }
        double damage = damageTower.getProcessedDamage(this);
        //Handle fire damage tower stuff
        if (damageTower.getDamageDealtAsFireDot() > 0) {
            // Example: damage 10 with a 0.3 fire share burns 3 over three ticks of 1 each, and 7
            // goes on to the armour step.
            double fireDOTAmount = damage * damageTower.getDamageDealtAsFireDot();
            trueDamageOverTime(60, 3, fireDOTAmount, damageTower, Particle.FLAME);
            damage -= fireDOTAmount;
        }
        //Armor mechanics
        double armorDamage = damageTower.getArmorDamage(damage);
        // Armour is worn down first, and what is left is subtracted from the damage. Example:
        // damage 7, armour 2 and armour damage 1 leave armour at 1 and deal 6. When armour is at
        // least the damage, nothing is dealt and no event fires.
        currentArmor = Math.max(0, currentArmor - armorDamage);
        double newDamage = damage - currentArmor;
        if (newDamage < 0) return;
        modifyMobHealthAndCheckIfDead(newDamage, damageTower, directDamage);

    }

    private void trueDamageOverTime(int period, int times, double totalAmount, DamageTower damageTower, Particle damageParticle) {
        // This damage skips armour. With period 60 and times 3, hits land at ticks 60, 120 and
        // 180, and the fire visual is cleared at tick 240 or as soon as the enemy is removed.
        double dividedDamage = totalAmount / times;
        livingEntity.setVisualFire(true);

        new BukkitRunnable() {
            int counter = 0;

            @Override
            public void run() {
                counter++;
                if (counter > times || isRemoved()) {
                    cancel();
                    if (!isRemoved()) livingEntity.setVisualFire(false);
                    return;
                }
                livingEntity.getLocation().getWorld().
                        spawnParticle(damageParticle, livingEntity.getLocation().add(new Vector(0, 1, 0)), 1, 0.2, 0.2, 0.2, 0.1);
                modifyMobHealthAndCheckIfDead(dividedDamage, damageTower, false);
            }
        }.runTaskTimer(MetadataHandler.PLUGIN, period, period);
    }

    private void modifyMobHealthAndCheckIfDead(double damage, DamageTower damageTower, boolean directDamage) {
        // Health is clamped at 0, because Bukkit rejects negative values.
        livingEntity.setHealth(Math.max(livingEntity.getHealth() - damage, 0));
        updateNameplates();
        if (livingEntity.getHealth() <= 0) {
            // Splitterlings spawn before remove because they need the entity's location.
            spawnSplitterlings();
            // Example: a bounty of 9 with a 0.5 bonus becomes (int) 13.5, which is 13.
            if (damageTower.getCurrencyBonus() > 0) bounty = (int) (bounty + bounty * damageTower.getCurrencyBonus());
            remove();
            WaveEntityDeathEvent.WaveEntityDeathEventCaller.call(this);
        } else WaveEntityDamageEvent.WaveEntityDamageEventCaller.call(damageTower, this, directDamage);
    }

    private void spawnSplitterlings() {
        // Only ground enemies from wave 20 onward split. Waves 20 to 39 give one splitterling and
        // waves 40 to 59 give two.
        if (wave < 20) return;
        if (air) return;
        int splitterlingAmount = (int) (wave / 20d);
        EntityType splitterlingType;
        if (entityType == EntityType.CAVE_SPIDER) splitterlingType = EntityType.SILVERFISH;
        else splitterlingType = EntityType.CAVE_SPIDER;
        for (int i = 0; i < splitterlingAmount; i++) {
            // A child runs at half the parent's wave and keeps its destination, path index and
            // path, so it continues the parent's route.
            WaveEntity waveEntity = new WaveEntity(splitterlingType, (int) (wave / 2d), currentDestination, position, path);
            waveEntity.spawn(
                    livingEntity.getLocation().clone().add(
                            new Vector(
                                    ThreadLocalRandom.current().nextDouble(-0.05, 0.05),
                                    0.1,
                                    ThreadLocalRandom.current().nextDouble(-0.2, 0.2))), levelSession);
            waveEntity.setSplitterling(true);
            // The bounty is zeroed after spawn, which overrides the bounty spawn computed, so
            // splitterlings pay nothing.
            waveEntity.setBounty(0);
            levelSession.getCurrentWave().addWaveEntity(waveEntity);
        }
    }

    private void updateNameplates() {
        updateName();
        updateArmorDisplay();
        updateElementalAttunementDisplay();
    }

    private void updateName() {
        // The percentage uses the base max-health attribute set at spawn.
        double currentHealthPercentage = livingEntity.getHealth() / AttributeManager.getAttributeBaseValue(livingEntity, "generic_max_health");
        String heartFull = "♥";
        String heartEmpty = "♡";
        String name = "";
        // Shows from 1 to 10 hearts. Heart i is empty once i/count reaches the health fraction.
        // With 10 hearts at 0.35, hearts 0 to 3 are full and 6 are empty.
        int healthDisplayCount = Math.min(10, (int) maxHealth);
        if (healthDisplayCount < 1) healthDisplayCount = 1;
        for (int i = 0; i < healthDisplayCount; i++) {
            if ((1d / healthDisplayCount * i) >= currentHealthPercentage) name += heartEmpty;
            else name += heartFull;
        }
        livingEntity.setCustomName(ChatColor.RED + name);
        livingEntity.setCustomNameVisible(true);
    }

    private void updateArmorDisplay() {
        if (maxArmor > 0) {
            String armorFull = ChatColorConverter.convert("&7🛡");
            String armorEmpty = ChatColorConverter.convert("&8X");
            String armorText = "";
            // The count is a double, so fractional armour still shows one icon. For example, a
            // maxArmor of 2.5 draws 3 icons.
            double armorDisplayCount = Math.min(10, maxArmor);
            double currentArmorPercentage = currentArmor / maxArmor;
            for (int i = 0; i < armorDisplayCount; i++) {
                if (1d / (armorDisplayCount) * i >= currentArmorPercentage) armorText += armorEmpty;
                else armorText += armorFull;
            }
            if (armorVisualizer != null) armorVisualizer.setCustomName(armorText);
            else {
                // Follows the entity through tickVisualizers and goes with it in remove().
                armorVisualizer = SpecialEntitySpawn.spawnVisualArmorStand(livingEntity.getEyeLocation(), armorText, 0);
            }
        }
    }

    private void updateElementalAttunementDisplay() {
        if (elementalAttunement == ElementalAttunement.UNATTUNED) return;
        String elementalAttunementText = getElementalAttunement().inGameDisplay;
        if (elementalAttunementVisualizer != null) {
            elementalAttunementVisualizer.setCustomName(elementalAttunementText);
        } else {
            // It starts at the same height as the armour label. tickVisualizers then moves it 0.25
            // blocks higher.
            elementalAttunementVisualizer = SpecialEntitySpawn.spawnVisualArmorStand(livingEntity.getEyeLocation(), elementalAttunementText, 0);
        }
    }

    private void manageBossBar() {
        if (!boss) return;
        // Every 5 ticks, the bar shows the health fraction. Once the entity is no longer valid,
        // whether dead or removed, the task stops and the bar is taken from all players.
        BossBar bossBar = Bukkit.createBossBar(ChatColor.GREEN + "Boss!", BarColor.RED, BarStyle.SEGMENTED_20);
        bossBar.addPlayer(levelSession.getMatchPlayer().getPlayer());
        new BukkitRunnable() {
            @Override
            public void run() {
                if (!livingEntity.isValid()) {
                    cancel();
                    bossBar.removeAll();
                    return;
                }
                bossBar.setProgress(livingEntity.getHealth() / livingEntity.getMaxHealth());
            }
        }.runTaskTimer(MetadataHandler.PLUGIN, 0, 5);
    }

    @Override
    public WaveEntity clone() {
        try {
            return (WaveEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }
}
