/*
 * Drives a scripted tutorial level: for each wave number it holds a fixed list of towers the
 * player must build on set grid squares, and it cancels any placement, sale or upgrade that does
 * not fit the current list. The constructor attaches itself to the LevelSession, builds the lists
 * and starts a per-tick task that updates a progress boss bar and resends reminders.
 * Construction-phase events restart that task and add bonus currency, while defensive and ending
 * phase events stop it. Meeting a requirement removes it and restores the ground under it.
 * Emptying a wave's list advances the session to the next wave.
 */
package com.lanvitra.eternaltd.level;

import com.lanvitra.eternaltd.EternalTD;
import com.lanvitra.eternaltd.MetadataHandler;
import com.lanvitra.eternaltd.api.TowerPlaceEvent;
import com.lanvitra.eternaltd.api.TowerSellEvent;
import com.lanvitra.eternaltd.api.TowerUpgradeEvent;
import com.lanvitra.eternaltd.api.WaveConstructionPhaseStartEvent;
import com.lanvitra.eternaltd.api.WaveDefensivePhaseEvent;
import com.lanvitra.eternaltd.api.WaveEndingPhaseEvent;
import com.lanvitra.eternaltd.config.GridSquare;
import com.lanvitra.eternaltd.magmacore.util.ChatColorConverter;
import com.lanvitra.eternaltd.magmacore.util.Logger;
import com.lanvitra.eternaltd.thirdparty.CustomModel;
import com.lanvitra.eternaltd.towers.Barricade;
import com.lanvitra.eternaltd.towers.Tower;
import com.lanvitra.eternaltd.towers.damagetowers.BasicDamageTower;
import com.lanvitra.eternaltd.towers.supporttowers.SpyglassSupportTower;
import com.lanvitra.eternaltd.towers.supporttowers.SugarSupportTower;
import com.lanvitra.eternaltd.towers.supporttowers.transformationtowers.ArmorCrusherTower;
import com.lanvitra.eternaltd.towers.supporttowers.transformationtowers.BeamGeneratorTower;
import com.lanvitra.eternaltd.towers.supporttowers.transformationtowers.ExplosionFactoryTower;
import com.lanvitra.eternaltd.towers.supporttowers.transformationtowers.GoldMineTower;
import com.lanvitra.eternaltd.towers.supporttowers.transformationtowers.IceBoxTower;
import com.lanvitra.eternaltd.towers.supporttowers.transformationtowers.ObsidianQuarryTower;
import com.lanvitra.eternaltd.util.SpecialEntitySpawn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class TutorialLevel {
    /**
     * Requirements keyed by wave number; waves 0 to 6 have entries. Any wave without an entry
     * places no limits and counts as ready.
     */
    private final HashMap<Integer, RequiredTowers> levelTowers = new HashMap<>();
    private final LevelSession levelSession;
    private final String quitReminder = ChatColor.GREEN + "[EternalTD] Remember, you can always leave by using /etd quit";
    /**
     * Held so stop and stopMessageRepeater can cancel the per-tick task started by the latest
     * startMessageRepeater call.
     */
    private BukkitTask repeatingMessageTask = null;
    private BossBar tutorialProgression = null;

    public TutorialLevel(LevelSession levelSession) {
        this.levelSession = levelSession;
        // Registers on the session first, so the listener's getTutorialLevel checks find this
        // instance.
        levelSession.setTutorialLevel(this);

        // Wave 0 asks for twelve basic towers down the x = -9 column. Each WaveTower holds a tower
        // instance that is only read for its namespaced key and name.
        levelTowers.put(0, new RequiredTowers(new ArrayList<>(Arrays.asList(
                new WaveTower(toGrid(-9, 21), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(-9, 18), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(-9, 15), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(-9, 12), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(-9, 9), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(-9, 6), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(-9, -6), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(-9, -9), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(-9, -12), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(-9, -15), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(-9, -18), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(-9, -21), new BasicDamageTower(levelSession))))));

        levelTowers.put(1, new RequiredTowers(new ArrayList<>(Arrays.asList(
                new WaveTower(toGrid(3, 24), new Barricade(levelSession)),
                new WaveTower(toGrid(3, 21), new Barricade(levelSession)),
                new WaveTower(toGrid(3, 18), new Barricade(levelSession)),
                new WaveTower(toGrid(3, 15), new Barricade(levelSession)),
                new WaveTower(toGrid(3, 12), new Barricade(levelSession)),
                new WaveTower(toGrid(3, 9), new Barricade(levelSession)),
                new WaveTower(toGrid(3, 6), new Barricade(levelSession)),
                new WaveTower(toGrid(3, -3), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(3, -6), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(3, -9), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(3, -12), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(3, -15), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(3, -18), new BasicDamageTower(levelSession))))));

        levelTowers.put(2, new RequiredTowers(new ArrayList<>(Arrays.asList(
                new WaveTower(toGrid(6,  -12), new SugarSupportTower(levelSession)),
                new WaveTower(toGrid(6,  -5), new SugarSupportTower(levelSession)),
                new WaveTower(toGrid(-6, 12), new IceBoxTower(levelSession)),
                new WaveTower(toGrid(-6, 18), new IceBoxTower(levelSession))))));

        levelTowers.put(3, new RequiredTowers(new ArrayList<>(Arrays.asList(
                new WaveTower(toGrid(6,  -15), new SpyglassSupportTower(levelSession)),
                new WaveTower(toGrid(6,  -9), new SpyglassSupportTower(levelSession)),
                new WaveTower(toGrid(6, -3), new SpyglassSupportTower(levelSession)),
                new WaveTower(toGrid(-6, 15), new ExplosionFactoryTower(levelSession)),
                new WaveTower(toGrid(-6, 9), new ExplosionFactoryTower(levelSession))
        ))));

        levelTowers.put(4, new RequiredTowers(new ArrayList<>(Arrays.asList(
                new WaveTower(toGrid(3, -3), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(3, -6), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(3, -9), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(3, -12), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(3, -15), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(3, -18), new BasicDamageTower(levelSession))
        ))));

        levelTowers.put(5, new RequiredTowers(new ArrayList<>(Arrays.asList(
                new WaveTower(toGrid(-6, -18), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(-6, -21), new BeamGeneratorTower(levelSession)),
                new WaveTower(toGrid(-6, -15), new SpyglassSupportTower(levelSession)),
                new WaveTower(toGrid(-3, -15), new GoldMineTower(levelSession)),
                new WaveTower(toGrid(-3, -18), new ObsidianQuarryTower(levelSession)),
                new WaveTower(toGrid(-3, -21), new ArmorCrusherTower(levelSession)),
                new WaveTower(toGrid(-9, -15), new SpyglassSupportTower(levelSession)),
                new WaveTower(toGrid(-9, -18), new SpyglassSupportTower(levelSession)),
                new WaveTower(toGrid(-9, -21), new SpyglassSupportTower(levelSession))
        ))));

        levelTowers.put(6, new RequiredTowers(new ArrayList<>(Arrays.asList(
                new WaveTower(toGrid(-6, -6), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(-3, -6), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(-3, -9), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(-3, -12), new BasicDamageTower(levelSession)),
                new WaveTower(toGrid(-6, -12), new ExplosionFactoryTower(levelSession)),
                new WaveTower(toGrid(-6, -9), new IceBoxTower(levelSession))
        ))));

        // Starts the indicators and boss bar for whatever wave the session is on when the tutorial
        // is created.
        startMessageRepeater();
    }

    /**
     * Null checks cover the case where startMessageRepeater returned early because the wave had no
     * requirements.
     */
    public void stop() {
        if (tutorialProgression != null) tutorialProgression.removeAll();
        if (repeatingMessageTask != null) repeatingMessageTask.cancel();
    }

    public void startMessageRepeater() {
        // The requirement set is chosen once here. The task below keeps reading this same set even
        // if the wave number changes later.
        RequiredTowers requiredTowers = levelTowers.get(levelSession.getWaveNumber());
        if (requiredTowers == null) return;
        requiredTowers.startRepeatingIndicator();
        // The bar is created empty, with progress 0. The task's first tick, at delay 0, replaces
        // the title with the built/total form.
        tutorialProgression = Bukkit.getServer().createBossBar("Build towers! " + requiredTowers.waveTowers.size() + " left!", BarColor.GREEN, BarStyle.SOLID);
        tutorialProgression.setProgress(0);
        tutorialProgression.addPlayer(levelSession.getMatchPlayer().getPlayer());
        // Copies the field into a local so the anonymous task keeps updating the bar it was
        // started with, even after the field is reassigned.
        BossBar progressBar = tutorialProgression;
        repeatingMessageTask = new BukkitRunnable() {
            // Starts at 1, so the first reminder comes on tick 2400 rather than on the first tick.
            int counter = 1;

            @Override
            public void run() {
                // The task runs every tick, so this fires every 2400 ticks, which is two minutes
                // at the normal 20 ticks per second.
                if (counter % 2400L == 0) {
                    levelSession.getMatchPlayer().getPlayer().sendMessage(quitReminder);
                    // Wave messages are only repeated while requirements remain. The quit reminder
                    // is sent either way.
                    if (!readyForNextWave()) {
                        // Looks up the configured pre-wave message list for the session's current
                        // wave number. A missing or empty list sends nothing.
                        List<String> messages = levelSession.getLevelsConfigFields().getWavesConfigFields().getPrewaveMessages().get(levelSession.getWaveNumber());
                        if (messages != null && !messages.isEmpty())
                            messages.forEach(message -> levelSession.getMatchPlayer().getPlayer().sendMessage(ChatColorConverter.convert(message)));
                    }
                }
                if (progressBar != null) {
                    // Built count is the total minus what remains. Example: 12 required with 9
                    // left gives "Build towers! 3/12!".
                    progressBar.setTitle("Build towers! " + (requiredTowers.getMaxTowerAmount() - requiredTowers.waveTowers.size()) + "/" + requiredTowers.getMaxTowerAmount() + "!");
                    // Fraction built is 1 - remaining/total. With 9 of 12 left, the bar shows 1 -
                    // 0.75 = 0.25.
                    progressBar.setProgress(1 - ((double) requiredTowers.waveTowers.size() / requiredTowers.getMaxTowerAmount()));
                }
                counter++;
            }
        }.runTaskTimer(MetadataHandler.PLUGIN, 0, 1);
    }

    /**
     * Bonus currency for the wave being constructed: 100 on waves 1 to 3, 200 on wave 4, and
     * nothing on wave 0 or any wave from 5 up.
     */
    public void injectAdditionalCurrency(int wave) {
        switch (wave) {
            case 1, 2, 3 -> levelSession.addCurrency(100);
            case 4 -> levelSession.addCurrency(200);
        }

    }

    /**
     * Cancels the task without a null check, so startMessageRepeater must have created it at least
     * once before this is called.
     */
    public void stopMessageRepeater() {
        repeatingMessageTask.cancel();
        if (tutorialProgression != null) tutorialProgression.removeAll();
    }

    /**
     * A wave with no entry counts as ready. Otherwise the wave is ready only once every required
     * tower has been consumed.
     */
    public boolean readyForNextWave() {
        RequiredTowers requiredTowers = levelTowers.get(levelSession.getWaveNumber());
        if (requiredTowers == null) return true;
        return requiredTowers.readyForNextWave();
    }

    private GridSquare toGrid(int x, int z) {
        // Builds the location at y = 64 in the session's world and lets the pathfinding map it to
        // its grid square.
        return levelSession.getLevelPathfinding().toGrid(new Location(levelSession.getWorld(), x, 64, z));
    }

    /**
     * On a wave with requirements, only a placement that matches a listed square and tower type is
     * allowed. Any other placement returns false, and the listener cancels it.
     */
    private boolean isValidTowerPlacement(Tower tower) {
        if (levelTowers.get(tower.getLevelSession().getWaveNumber()) == null) return true;
        RequiredTowers requiredTowers = levelTowers.get(tower.getLevelSession().getWaveNumber());
        return requiredTowers.validPlacement(tower);
    }

    /**
     * Allows a sale only when it clears a wrongly typed tower off a required square. Waves without
     * an entry allow every sale.
     */
    private boolean isValidTowerSale(Tower tower) {
        if (levelTowers.get(tower.getLevelSession().getWaveNumber()) == null) return true;
        RequiredTowers requiredTowers = levelTowers.get(tower.getLevelSession().getWaveNumber());
        return requiredTowers.validSale(tower);
    }


    /**
     * Allows an upgrade only when it meets a listed requirement. Waves without an entry allow
     * every upgrade.
     */
    private boolean isValidTowerUpgrade(Tower tower) {
        if (levelTowers.get(tower.getLevelSession().getWaveNumber()) == null) return true;
        RequiredTowers requiredTowers = levelTowers.get(tower.getLevelSession().getWaveNumber());
        return requiredTowers.validUpgrade(tower);
    }

    /**
     * One requirement: the square to build on and a tower instance whose namespaced key sets the
     * type that must go there.
     */
    private record WaveTower(GridSquare gridSquare, Tower tower) {
    }

    /**
     * One wave's requirement list, which shrinks as the player meets each entry.
     */
    private class RequiredTowers {
        @Getter
        private final int maxTowerAmount;
        private List<WaveTower> waveTowers = new ArrayList<>();
        /**
         * Block type found under each required square before it was painted, so
         * restoreOriginalGridBlocks can put it back.
         */
        HashMap<GridSquare, Material> originalGridMaterials = new HashMap<>();

        public RequiredTowers(List<WaveTower> waveTowers) {
            this.waveTowers = waveTowers;
            this.maxTowerAmount = waveTowers.size();
        }

        public boolean readyForNextWave() {
            return waveTowers.isEmpty();
        }

        /**
         * Searches for the entry on the tower's square. If the type differs, the placement is
         * refused. If no entry shares the square, the loop ends and the placement is also refused.
         */
        public boolean validPlacement(Tower tower) {
            for (WaveTower waveTower : waveTowers) {
                if (!waveTower.gridSquare.equals(tower.getGridSquare())) continue;
                if (!waveTower.tower.getNamespacedKey().equals(tower.getNamespacedKey()))
                    return false;
                // Returning right after the remove keeps the for-each from stepping on past the
                // change to the list.
                waveTowers.remove(waveTower);
                restoreOriginalGridBlocks(tower.getGridSquare());
                // Removing the last entry advances the wave from inside the placement check.
                if (waveTowers.isEmpty()) tower.getLevelSession().nextWave();
                return true;
            }
            return false;
        }

        /**
         * Example: a barricade sits on a square that needs a basic tower, so the keys differ and
         * the sale is allowed so the player can rebuild. Selling the correct tower, or selling
         * anywhere off the list, returns false.
         */
        public boolean validSale(Tower tower) {
            for (WaveTower waveTower : waveTowers) {
                if (!waveTower.gridSquare.equals(tower.getGridSquare())) continue;
                return !waveTower.tower.getNamespacedKey().equals(tower.getNamespacedKey());
            }
            return false;
        }

        /**
         * The type check reads the tower now recorded on the grid square, not the event's tower.
         * An upgrade counts only when the square already holds the required type.
         */
        public boolean validUpgrade(Tower tower) {
            for (WaveTower waveTower : waveTowers) {
                if (!waveTower.gridSquare.equals(tower.getGridSquare()) || !waveTower.tower().getNamespacedKey().equals(tower.getGridSquare().getTower().getNamespacedKey()))
                    continue;
                waveTowers.remove(waveTower);
                restoreOriginalGridBlocks(tower.getGridSquare());
                if (waveTowers.isEmpty()) tower.getLevelSession().nextWave();
                return true;
            }
            return false;
        }

        /**
         * Repaints the 3x3 block area one level below the square's location with the single stored
         * material. Squares never painted have no entry and are left untouched.
         */
        private void restoreOriginalGridBlocks(GridSquare gridSquare) {
            Material material = originalGridMaterials.get(gridSquare);
            if (material == null) return;
            for (int x = -1; x < 2; x++)
                for (int z = -1; z < 2; z++) {
                    Logger.debug("replacing with " + material);
                    gridSquare.getRealLocation().clone().add(new Vector(x, -1, z)).getBlock().setType(material);
                }
        }

        /**
         * Marks every remaining requirement. It paints a colored 3x3 pad under the square and,
         * when custom models are enabled, floats a labelled arrow above it.
         */
        public void startRepeatingIndicator() {
            if (waveTowers.isEmpty()) return;
            for (WaveTower waveTower : waveTowers) {
                Location realLocation = waveTower.gridSquare.getRealLocation();
                if (EternalTD.freeMinecraftModelsEnabled) {
                    // The arrow stand is spawned 7 blocks above the square's location.
                    LivingEntity armorStandEntity = SpecialEntitySpawn.spawnVisualArmorStand(realLocation.clone().add(new Vector(0, 7, 0)), ChatColor.RED + "Arrow", 0);
                    CustomModel arrowModel = CustomModel.generateCustomModel(armorStandEntity, "reddownarrow", "Arrow");
                    if (arrowModel != null) {
                        // The label depends on what the square holds now: the tower name if empty,
                        // "Upgrade!" if the right type is already there, or a sell-and-rebuild
                        // hint if a different tower is there.
                        if (waveTower.gridSquare().getTower() == null) {
                            arrowModel.setName(waveTower.tower.getName());
                        } else if (waveTower.gridSquare.getTower().getNamespacedKey().equals(waveTower.tower().getNamespacedKey())) {
                            arrowModel.setName("Upgrade!");
                        } else {
                            arrowModel.setName("Sell & build " + waveTower.tower.getName());
                        }
                        // Remove the arrow once this tower requirement is met or the session is ending
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                if (!waveTowers.contains(waveTower) || levelSession.getSessionState().equals(LevelSession.SessionState.ENDING)) {
                                    cancel();
                                    arrowModel.remove();
                                }
                            }
                        }.runTaskTimer(MetadataHandler.PLUGIN, 0L, 1L);
                    } else {
                        // If no model could be attached, the bare armor stand is removed so
                        // nothing is left behind.
                        armorStandEntity.remove();
                    }
                }
                for (int x = -1; x < 2; x++)
                    for (int z = -1; z < 2; z++) {
                        Material material;
                        // The pad color comes from the required tower's key. Any key not listed
                        // here falls back to black.
                        switch (waveTower.tower.getNamespacedKey().getKey()) {
                            case "basic_tower" -> material = Material.GREEN_CONCRETE;
                            case "barricade" -> material = Material.BROWN_CONCRETE;
                            case "sugar" -> material = Material.WHITE_CONCRETE;
                            case "spyglass" -> material = Material.CYAN_CONCRETE;
                            case "gold_mine" -> material = Material.ORANGE_CONCRETE;
                            case "ice_box" -> material = Material.BLUE_CONCRETE;
                            case "explosion_factory" -> material = Material.RED_CONCRETE;
                            case "obsidian_quarry" -> material = Material.PURPLE_CONCRETE;
                            case "armor_crusher" -> material = Material.GRAY_CONCRETE;
                            case "beam_generator" -> material = Material.YELLOW_CONCRETE;
                            default -> material = Material.BLACK_CONCRETE;
                        }
                        // Saves the block under the center before any painting, on the first pass
                        // at x = -1, z = -1. putIfAbsent keeps a later call from saving concrete
                        // as the original.
                        originalGridMaterials.putIfAbsent(waveTower.gridSquare(), realLocation.clone().subtract(new Vector(0, 1, 0)).getBlock().getType());
                        // Paints the block at offset (x, -1, z) around the square, covering a 3x3
                        // pad.
                        new Location(realLocation.getWorld(), realLocation.getBlockX() + x, realLocation.getBlockY() - 1, realLocation.getBlockZ() + z).getBlock().setType(material);
                    }
            }
        }
    }

    /**
     * Bukkit listener that sends tower and wave-phase events to the session's TutorialLevel. Every
     * handler does nothing for sessions without one.
     */
    public static class TutorialLevelEvents implements Listener {

        @EventHandler
        public void onTowerBuild(TowerPlaceEvent event) {
            if (event.getTower().getLevelSession().getTutorialLevel() == null) return;
            // A placement that fails the check is cancelled.
            if (!event.getTower().getLevelSession().getTutorialLevel().isValidTowerPlacement(event.getTower()))
                event.setCancelled(true);
        }

        @EventHandler
        public void onTowerSell(TowerSellEvent event) {
            if (event.getTower().getLevelSession().getTutorialLevel() == null) return;
            if (!event.getTower().getLevelSession().getTutorialLevel().isValidTowerSale(event.getTower()))
                event.setCancelled(true);
        }

        @EventHandler
        public void onTowerUpgrade(TowerUpgradeEvent event) {
            if (event.getTower().getLevelSession().getTutorialLevel() == null) return;
            if (!event.getTower().getLevelSession().getTutorialLevel().isValidTowerUpgrade(event.getTower()))
                event.setCancelled(true);
        }

        /**
         * The reminder task and boss bar are stopped while the wave is being fought.
         */
        @EventHandler
        public void onDefensivePhaseStart(WaveDefensivePhaseEvent event) {
            if (event.getLevelSession().getTutorialLevel() != null)
                event.getLevelSession().getTutorialLevel().stopMessageRepeater();
        }

        @EventHandler
        public void onConstructionPhaseStart(WaveConstructionPhaseStartEvent event) {
            if (event.getLevelSession().getTutorialLevel() == null) return;
            // Restarts the indicators and bar for the new wave number, then adds that wave's bonus
            // currency.
            event.getLevelSession().getTutorialLevel().startMessageRepeater();
            event.getLevelSession().getTutorialLevel().injectAdditionalCurrency(event.getLevelSession().getWaveNumber());
        }

        @EventHandler
        public void onEndingPhaseEvent(WaveEndingPhaseEvent event) {
            // The ending phase stops the task and bar. The arrow tasks remove themselves when they
            // see the ENDING state.
            if (event.getLevelSession().getTutorialLevel() != null)
                event.getLevelSession().getTutorialLevel().stopMessageRepeater();
        }

    }

}
