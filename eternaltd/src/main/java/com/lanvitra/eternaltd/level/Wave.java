/*
 * Builds a live entity list from a wave's configured entries and drives it with a one-tick Bukkit
 * timer, which the constructor starts right away. On each tick the timer prunes removed entities
 * and, once the spawn gap has passed, spawns the next unspawned entity on a random precomputed
 * path. It then moves and ticks every entity and refreshes a boss bar showing the remaining count
 * over the total. The timer and addWaveEntity share the waveEntities list, and spawning stops once
 * spawnedEntities reaches totalEntities. When every entity is removed, the timer cancels itself
 * and calls levelSession.endWave; end() removes everything and cancels without making that call.
 */
package com.lanvitra.eternaltd.level;

import com.lanvitra.eternaltd.MetadataHandler;
import com.lanvitra.eternaltd.config.GridSquare;
import com.lanvitra.eternaltd.config.levels.LevelsConfigFields;
import com.lanvitra.eternaltd.magmacore.util.ChatColorConverter;
import com.lanvitra.eternaltd.towers.ElementalAttunement;
import com.lanvitra.eternaltd.waveentities.WaveEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class Wave {
    /**
     * Live list that each tick prunes of removed entries, so its size is the remaining count shown
     * on the bar.
     */
    @Getter
    private final List<WaveEntity> waveEntities;
    /**
     * Spawn gap in ticks, derived once in the constructor.
     */
    private final int timeBetweenSpawns;
    private final LevelSession levelSession;
    /**
     * Size of the list at construction; addWaveEntity does not change it.
     */
    private final int totalEntities;
    private final LevelsConfigFields levelsConfigFields;
    private final BossBar waveProgressDisplay;
    @Getter
    private final String cachedSpecialWaveDisplay;
    /**
     * Number of entities spawned so far; no spawn happens once this equals totalEntities.
     */
    int spawnedEntities = 0;
    int waveNumber;
    /**
     * Null until start() schedules the timer; end() cancels it only when set.
     */
    private BukkitTask bukkitTask;
    @Getter
    private ElementalAttunement waveAttunement = ElementalAttunement.UNATTUNED;

    public Wave(LevelsConfigFields levelsConfigFields, List<WaveEntity> waveEntities, LevelSession levelSession, int waveNumber) {
        this.levelsConfigFields = levelsConfigFields;
        this.waveNumber = waveNumber;
        this.waveEntities = new ArrayList<>();
        for (WaveEntity entry : waveEntities) this.waveEntities.add(entry.clone());
        // Adds one more clone for each index below waveNumber that exists, is even and is not a
        // boss. For example, waveNumber 5 with three non-boss entries adds indexes 0 and 2 (4 is
        // out of range), giving 5 entities.
        for (int i = 0; i < waveNumber; i++)
            if (waveEntities.size() - 1 >= i && i % 2 == 0 && !waveEntities.get(i).isBoss())
                this.waveEntities.add(waveEntities.get(i).clone());
        // 200 divided by the entity count, capped at 20: 5 entities give 40, capped to 20, and 25
        // give 8. An empty list gives Infinity, which casts to Integer.MAX_VALUE and is then
        // capped to 20.
        this.timeBetweenSpawns = Math.min((int) (200d / this.waveEntities.size()), 20);
        totalEntities = this.waveEntities.size();

        // Must be assigned before getSpecialWave, which reads levelSession in its sudden-death
        // branch.
        this.levelSession = levelSession;
        this.cachedSpecialWaveDisplay = getSpecialWave(false, levelSession.suddenDeath);

        waveProgressDisplay = Bukkit.createBossBar("", BarColor.RED, BarStyle.SOLID);
        updateWaveProgressDisplay();
        waveProgressDisplay.addPlayer(levelSession.getMatchPlayer().getPlayer());

        // Reduces waveNumber into 1..4 by repeated subtraction, so 7 gives 3 (WATER) and 8 gives 4
        // (EARTH). A value of 0 or below is left as is, reaches the default branch and keeps
        // UNATTUNED.
        int alternatingAttunementWave = waveNumber;
        if (alternatingAttunementWave > 4) while (alternatingAttunementWave > 4) {
            alternatingAttunementWave -= 4;
        }

        switch (alternatingAttunementWave) {
            case 1:
                this.waveAttunement = ElementalAttunement.FIRE;
                break;
            case 2:
                this.waveAttunement = ElementalAttunement.AIR;
                break;
            case 3:
                this.waveAttunement = ElementalAttunement.WATER;
                break;
            case 4:
                this.waveAttunement = ElementalAttunement.EARTH;
                break;
            default:
                Bukkit.getLogger().warning("[EternalTD] Math fail! Unexpected attunement.");
                break;
        }

        start();
    }

    /**
     * Last values pushed to the bar, so unchanged ticks skip setTitle and setProgress; the -1
     * start forces the first progress write because real progress lies between 0 and 1.
     */
    private String lastProgressTitle = null;
    private double lastProgress = -1;

    private void updateWaveProgressDisplay() {
        // For example, "Wave 3! | 4/6" when four of six entities remain.
        String title = ChatColor.GREEN + "Wave " + waveNumber + "! | " + waveEntities.size() + "/" + totalEntities;
        if (!cachedSpecialWaveDisplay.isEmpty())
            title += " | " + cachedSpecialWaveDisplay + "wave!";
        if (!title.equals(lastProgressTitle)) {
            waveProgressDisplay.setTitle(title);
            lastProgressTitle = title;
        }
        // Capped at 1 because addWaveEntity can grow the list past totalEntities; an empty wave
        // shows 0 rather than the 0/0 NaN that the bar rejects.
        double progress = totalEntities == 0 ? 0 : Math.min(1, ((double) waveEntities.size()) / totalEntities);
        if (progress != lastProgress) {
            waveProgressDisplay.setProgress(progress);
            lastProgress = progress;
        }
    }

    private void start() {
        List<GridSquare> spawnKeys = new ArrayList<>(levelSession.getLevelPathfinding().getPrecachedLandPaths().keySet());
        bukkitTask = new BukkitRunnable() {
            // Ticks since the last spawn, reset to 0 on each spawn.
            int counter = 0;

            @Override
            public void run() {
                // Pruning comes first so that waveFinished, the horde check and the bar count see
                // only remaining entries.
                waveEntities.removeIf(WaveEntity::isRemoved);
                // Also true for an empty list, so an empty wave ends on its first tick.
                if (waveFinished()) {
                    this.cancel();
                    levelSession.endWave();
                    waveProgressDisplay.removePlayer(levelSession.getMatchPlayer().getPlayer());
                    return;
                }
                boolean horde = false;
                // The list is non-empty here because waveFinished returned false; only its first
                // entry decides horde pacing.
                if (spawnedEntities < totalEntities && waveEntities.get(0).isHorde())
                    horde = true;
                // A non-horde spawn needs counter greater than twice the gap, and a horde spawn
                // twice the halved gap (integer division). With a gap of 20, spawns happen at
                // counter 41; a horde gap of 15 halves to 7 and spawns at 15.
                if (((!horde && counter - timeBetweenSpawns > timeBetweenSpawns) || (horde && counter - timeBetweenSpawns / 2 > timeBetweenSpawns / 2)) && spawnedEntities < totalEntities) {
                    counter = 0;
                    WaveEntity waveEntity = null;
                    // Takes the first entry that has no living entity yet and is not removed,
                    // which is the next one not yet spawned.
                    for (WaveEntity entry : waveEntities) {
                        if (entry.getLivingEntity() == null && !entry.isRemoved()) {
                            waveEntity = entry;
                            break;
                        }
                    }
                    // The spawn key comes from the land map even for air entities, whose path is
                    // then read from the air map under the same key; the path is copied into a new
                    // list.
                    GridSquare spawnKey = spawnKeys.get(ThreadLocalRandom.current().nextInt(spawnKeys.size()));
                    List<GridSquare> path = new ArrayList<>((waveEntity.isAir() ?
                            levelSession.getLevelPathfinding().getPrecachedAirPaths() :
                            levelSession.getLevelPathfinding().getPrecachedLandPaths())
                            .get(spawnKey));
                    waveEntity.setPath(path);
                    // The chance equals waveNumber / 100, so wave 30 attunes about 30% of spawns
                    // and wave 100 or above attunes every spawn.
                    if (ThreadLocalRandom.current().nextDouble() < waveNumber / 100d)
                        waveEntity.setElementalAttunement(waveAttunement);
                    waveEntity.spawn(waveEntity.getPath().get(0).getRealLocation(), levelSession);
                    spawnedEntities++;
                }
                // Movement, visualizers and the bar update run every tick, whether or not a spawn
                // happened.
                move();
                updateVisualizers();
                counter++;
                updateWaveProgressDisplay();
            }
        }.runTaskTimer(MetadataHandler.PLUGIN, 0, 1);
    }

    /**
     * Skips removed entries and entries that have no path yet, which are those not yet spawned.
     */
    private void move() {
        for (WaveEntity waveEntity : waveEntities) {
            if (waveEntity.isRemoved()) continue;
            if (waveEntity.getPath() == null) continue;
            waveEntity.move(levelSession);
        }
    }

    /**
     * Ticks visualizers for every entry, including unspawned and removed ones still in the list.
     */
    private void updateVisualizers() {
        for (WaveEntity waveEntity : waveEntities) {
            waveEntity.tickVisualizers();
        }
    }

    /**
     * True only when every entry is removed, and therefore also for an empty list.
     */
    private boolean waveFinished() {
        for (WaveEntity waveEntity : waveEntities)
            if (!waveEntity.isRemoved()) return false;
        return true;
    }


    /**
     * Tears the wave down without calling levelSession.endWave, unlike the timer's own finish
     * path.
     */
    public void end() {
        for (WaveEntity waveEntity : waveEntities)
            waveEntity.remove();
        if (bukkitTask != null)
            bukkitTask.cancel();
        waveProgressDisplay.removePlayer(levelSession.getMatchPlayer().getPlayer());
    }

    /**
     * Chooses a wave number and takes the first configured entity of that wave to build a label.
     * In sudden death the number is the session's current sudden-death wave, or with peeking the
     * result of nextConfiguredWave (empty label if null). Otherwise it is waveNumber, plus one
     * when peeking.
     */
    public String getSpecialWave(boolean peekIntoNext, boolean suddenDeath) {
        int number = waveNumber;
        if (suddenDeath) {
            int currentSuddenDeathWave = levelSession.getSuddenDeathWaveNumber();
            if (peekIntoNext) {
                Integer nextWave = LevelSession.nextConfiguredWave(currentSuddenDeathWave, levelsConfigFields.getWavesConfigFields().getSuddenDeathWaveEntities().keySet());
                if (nextWave == null) return "";
                else number = nextWave;
            } else number = currentSuddenDeathWave;
        } else if (peekIntoNext) number++;
        String modifierString = "";
        WaveEntity waveEntity;
        if (suddenDeath) {
            Collection<WaveEntity> configuredWave = levelsConfigFields.getWavesConfigFields().getSuddenDeathWaveEntities().get(number);
            // A configured sudden-death wave with no entities has no label.
            if (configuredWave.isEmpty()) return "";
            waveEntity = configuredWave.iterator().next();
        } else if (levelsConfigFields.getWavesConfigFields().getWaveEntities().containsKey(number))
            waveEntity = levelsConfigFields.getWavesConfigFields().getWaveEntities().get(number).iterator().next();
        else {
            // Past the configured normal waves, the label is " Final " unless a sudden-death wave
            // exists; if one does, its first entity's modifiers are used.
            if (levelsConfigFields.getWavesConfigFields().getSuddenDeathWaveEntities().isEmpty())
                return ChatColorConverter.convert(" &6Final ");
            Integer firstSuddenDeathWave = LevelSession.nextConfiguredWave(-1, levelsConfigFields.getWavesConfigFields().getSuddenDeathWaveEntities().keySet());
            if (firstSuddenDeathWave == null) return ChatColorConverter.convert(" &6Final ");
            waveEntity = levelsConfigFields.getWavesConfigFields().getSuddenDeathWaveEntities().get(firstSuddenDeathWave).iterator().next();
        }
        // Each flag adds its own word, so a fast air entity gives " &6Fast  &6Air " before
        // conversion.
        if (waveEntity.isFast()) modifierString += " &6Fast ";
        if (waveEntity.isHorde()) modifierString += " &6Horde ";
        if (waveEntity.isAir()) modifierString += " &6Air ";
        if (waveEntity.isBoss()) modifierString += " &6Boss ";
        if (waveEntity.isTreasure()) modifierString += " &6Treasure ";
        if (waveEntity.isResist()) modifierString += " &6Resistant ";
        return ChatColorConverter.convert(modifierString);
    }

    /**
     * Leaves totalEntities and spawnedEntities unchanged, which is why bar progress is capped at
     * 1. The added entry is pruned once removed and, once it has a path, moved like the others.
     */
    public void addWaveEntity(WaveEntity waveEntity) {
        waveEntities.add(waveEntity);
    }
}
