/*
 * Runs one player's tower-defense game on a copied world. The constructor checks the paths, swaps
 * the player's inventory for tower items and starts a construction countdown. nextWave picks the
 * wave's enemies and builds a Wave, and endWave either wins the level or starts the next
 * countdown. Currency and lives change only through addCurrency and decrementLives, and each of
 * these sends the status line again. LevelSessionEvents finds a player's session in the static
 * activeSessions list and routes clicks to build, upgrade or sell. destroy is the one teardown
 * path, and the ENDING state makes it run only once.
 */
package com.lanvitra.eternaltd.level;

import com.lanvitra.eternaltd.MetadataHandler;
import com.lanvitra.eternaltd.api.TowerSellEvent;
import com.lanvitra.eternaltd.api.TowerUpgradeEvent;
import com.lanvitra.eternaltd.api.WaveConstructionPhaseStartEvent;
import com.lanvitra.eternaltd.api.WaveDefensivePhaseEvent;
import com.lanvitra.eternaltd.api.WaveEndingPhaseEvent;
import com.lanvitra.eternaltd.config.GridSquare;
import com.lanvitra.eternaltd.config.WorldContainer;
import com.lanvitra.eternaltd.config.levels.LevelsConfigFields;
import com.lanvitra.eternaltd.config.waves.WavesConfigFields;
import com.lanvitra.eternaltd.magmacore.match.MatchInstance;
import com.lanvitra.eternaltd.magmacore.match.MatchPlayer;
import com.lanvitra.eternaltd.magmacore.util.TemporaryWorldManager;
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
import com.lanvitra.eternaltd.towers.supporttowers.transformationtowers.NapalmDispenser;
import com.lanvitra.eternaltd.towers.supporttowers.transformationtowers.ObsidianQuarryTower;
import com.lanvitra.eternaltd.waveentities.WaveEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * One player's game on a copied level world. It cycles through a construction phase (a 30 second
 * countdown), a defensive phase (one Wave) and ends in ENDING when won, lost or left. Wave N is the
 * Nth wave played; waveNumber is 0 before the first one.
 */
public class LevelSession implements MatchInstance {
    public static final int STARTING_CURRENCY = 150;
    public static final int STARTING_LIVES = 20;
    /**
     * Bukkit runs 20 ticks a second, so the countdown is 30 * 20 = 600 ticks.
     */
    private static final int CONSTRUCTION_TICKS = 30 * 20;
    /**
     * Holds only sessions whose constructor finished. destroy removes them, and lookups scan the
     * list by player UUID.
     */
    private static final List<LevelSession> activeSessions = new ArrayList<>();

    @Getter
    private final World world;
    @Getter
    private final MatchPlayer matchPlayer;
    @Getter
    private final LevelsConfigFields levelsConfigFields;
    @Getter
    private final LevelPathfinding levelPathfinding;
    @Getter
    private final List<Tower> towers = new ArrayList<>();
    private final Location savedLocation;
    private final ItemStack[] savedInventory;
    @Getter
    private int waveNumber = 0;
    /**
     * Key of the sudden-death wave being played; -1 until sudden death starts.
     */
    @Getter
    private int suddenDeathWaveNumber = -1;
    /**
     * Once true, nextWave no longer looks at the normal waves.
     */
    boolean suddenDeath = false;
    @Getter
    private int currency = STARTING_CURRENCY;
    @Getter
    private int lives = STARTING_LIVES;
    @Getter
    private SessionState sessionState = SessionState.CONSTRUCTION;
    @Getter
    private Wave currentWave = null;
    @Getter
    @Setter
    private TutorialLevel tutorialLevel = null;
    private BukkitTask constructionTask = null;

    /**
     * Throws before touching the player when the play area is invalid or a start has no path to
     * an end.
     */
    public LevelSession(World world, Player player, LevelsConfigFields levelsConfigFields) {
        this.world = world;
        this.levelsConfigFields = levelsConfigFields;
        this.matchPlayer = new MatchPlayer(player);
        levelPathfinding = new LevelPathfinding(levelsConfigFields, world);
        // recachePaths runs only on a valid area, and hasCompletePaths then judges both cases.
        if (levelPathfinding.isValidGameArea()) levelPathfinding.recachePaths();
        if (!levelPathfinding.hasCompletePaths()) {
            // This session never reached activeSessions, so destroy will not run for it, and the
            // chunks are released here instead.
            levelPathfinding.releaseForceLoadedChunks();
            throw new IllegalStateException("Level " + levelsConfigFields.getFilename() + " has an invalid play area or a start without a path to an end");
        }

        // Saved before the inventory is cleared, and destroy puts both back.
        savedLocation = player.getLocation();
        savedInventory = player.getInventory().getContents();
        player.getInventory().clear();
        // One item per tower type; constructing each also sets its static key, which
        // Tower.getItemStackTower reads. Hotbar slot 8 stays empty, for upgrading and selling.
        List<Tower> towerTypes = List.of(new BasicDamageTower(this), new Barricade(this), new SugarSupportTower(this),
                new SpyglassSupportTower(this), new IceBoxTower(this), new ExplosionFactoryTower(this),
                new GoldMineTower(this), new ArmorCrusherTower(this), new BeamGeneratorTower(this),
                new ObsidianQuarryTower(this), new NapalmDispenser(this));
        // With 11 tower types, i = 0..7 fill slots 0..7, and i = 8..10 shift to slots 9..11, which
        // skips slot 8.
        for (int i = 0; i < towerTypes.size(); i++)
            player.getInventory().setItem(i < 8 ? i : i + 1, towerTypes.get(i).getItemStack());
        // The player starts on an exit square, which is always part of the floor.
        player.teleport(levelPathfinding.getEndLocations().iterator().next().getRealLocation().clone());
        // Registered only after the checks and the setup, so getSession never returns a half-built
        // session.
        activeSessions.add(this);
        sendStatus();
        startConstructionPhase();
    }

    public static LevelSession getSession(Player player) {
        for (LevelSession levelSession : activeSessions)
            if (levelSession.matchPlayer.getPlayer().getUniqueId().equals(player.getUniqueId())) return levelSession;
        return null;
    }

    public static void shutdownAll() {
        // Iterates a copy, since destroy removes each session from activeSessions during the loop.
        for (LevelSession levelSession : new ArrayList<>(activeSessions)) levelSession.destroy();
    }

    /**
     * Smallest configured wave above current, or null when there is none.
     */
    public static Integer nextConfiguredWave(int current, Collection<Integer> configuredWaves) {
        // Example: current -1 with keys {5, 2, 9} gives 2, current 2 gives 5, and current 9 gives
        // null.
        Integer next = null;
        for (Integer wave : configuredWaves)
            if (wave > current && (next == null || wave < next)) next = wave;
        return next;
    }

    public void addCurrency(int amount) {
        // Costs come in as negative amounts. Callers check the balance first, because nothing here
        // stops it going below zero.
        currency += amount;
        sendStatus();
    }

    public void decrementLives(int amount) {
        // Once the session has ended, further losses no longer count.
        if (sessionState == SessionState.ENDING) return;
        // Clamped at zero: 3 lives minus 5 leaves 0, and the game ends as lost.
        lives = Math.max(0, lives - amount);
        sendStatus();
        if (lives == 0) end(false);
    }

    private void sendStatus() {
        matchPlayer.getPlayer().sendMessage(ChatColor.GOLD + "[Eternal TD] Currency: " + currency + " | Lives: " + lives);
    }

    private void startConstructionPhase() {
        sessionState = SessionState.CONSTRUCTION;
        Bukkit.getPluginManager().callEvent(new WaveConstructionPhaseStartEvent(this));
        matchPlayer.getPlayer().sendMessage(ChatColor.GREEN + "[Eternal TD] Build your towers! The next wave starts in " + CONSTRUCTION_TICKS / 20 + " seconds.");
        // Runs every tick after a one-tick delay, so the counter reaches 600 on the 600th run.
        // While a tutorial is not ready, the counter keeps rising, and the wave starts on the
        // first tick the tutorial is ready.
        constructionTask = new BukkitRunnable() {
            int counter = 0;

            @Override
            public void run() {
                // A tutorial holds the wave back until its required towers are built.
                if (++counter < CONSTRUCTION_TICKS || tutorialLevel != null && !tutorialLevel.readyForNextWave()) return;
                // nextWave cancels this task itself.
                nextWave();
            }
        }.runTaskTimer(MetadataHandler.PLUGIN, 1, 1);
    }

    /**
     * Starts the next configured wave, then the sudden-death waves in key order; with none left
     * the level is won. Does nothing outside the construction phase.
     */
    public void nextWave() {
        // Ignored during a wave or after the end, so a second call cannot start two waves.
        if (sessionState != SessionState.CONSTRUCTION) return;
        if (constructionTask != null) constructionTask.cancel();
        WavesConfigFields wavesConfigFields = levelsConfigFields.getWavesConfigFields();
        List<WaveEntity> waveEntities;
        // Normal waves play while the key waveNumber + 1 exists, so they must run 1, 2, 3 without
        // gaps: with normal keys {1, 3} the level switches to sudden death after wave 1. Example:
        // normal keys {1, 2} and sudden key {7} play as waves 1 and 2, then as wave 3 from sudden
        // key 7, and then the level is won.
        if (!suddenDeath && wavesConfigFields.getWaveEntities().containsKey(waveNumber + 1))
            waveEntities = wavesConfigFields.getWaveEntities().get(waveNumber + 1);
        else {
            Integer next = nextConfiguredWave(suddenDeathWaveNumber, wavesConfigFields.getSuddenDeathWaveEntities().keySet());
            if (next == null) {
                end(true);
                return;
            }
            suddenDeath = true;
            suddenDeathWaveNumber = next;
            waveEntities = wavesConfigFields.getSuddenDeathWaveEntities().get(next);
        }
        // waveNumber counts the waves played in both modes.
        waveNumber++;
        sessionState = SessionState.DEFENSIVE;
        // endWave ignores calls outside DEFENSIVE, so the state is set before the Wave exists.
        currentWave = new Wave(levelsConfigFields, waveEntities, this, waveNumber);
        Bukkit.getPluginManager().callEvent(new WaveDefensivePhaseEvent(this));
        matchPlayer.getPlayer().sendMessage(ChatColor.RED + "[Eternal TD] Wave " + waveNumber + " is coming!");
    }

    /**
     * Called by the wave once every entity is gone: the next construction phase, or the win.
     */
    public void endWave() {
        if (sessionState != SessionState.DEFENSIVE) return;
        WavesConfigFields wavesConfigFields = levelsConfigFields.getWavesConfigFields();
        // This is the same test nextWave would make, so the win comes as soon as the last wave
        // clears instead of after another 30-second countdown.
        if ((suddenDeath || !wavesConfigFields.getWaveEntities().containsKey(waveNumber + 1)) &&
                nextConfiguredWave(suddenDeathWaveNumber, wavesConfigFields.getSuddenDeathWaveEntities().keySet()) == null) {
            end(true);
            return;
        }
        String nextSpecialWave = currentWave.getSpecialWave(true, suddenDeath);
        if (!nextSpecialWave.isBlank())
            matchPlayer.getPlayer().sendMessage("[Eternal TD] Next:" + nextSpecialWave + "wave!");
        startConstructionPhase();
    }

    public void end(boolean won) {
        // Guards against a second end after the session is over, so the result message is sent
        // only once.
        if (sessionState == SessionState.ENDING) return;
        matchPlayer.getPlayer().sendMessage(won ?
                ChatColor.GREEN + "[Eternal TD] You won! Every wave was defeated." :
                ChatColor.RED + "[Eternal TD] You lost! Too many enemies got through.");
        destroy();
    }

    /**
     * Ends the session for good: the player gets their location and inventory back and the world
     * is deleted. Safe to call more than once.
     */
    public void destroy() {
        if (sessionState == SessionState.ENDING) return;
        // Set before any teardown, so calls back into destroy, end or decrementLives during the
        // teardown return at once.
        sessionState = SessionState.ENDING;
        Bukkit.getPluginManager().callEvent(new WaveEndingPhaseEvent(this));
        if (constructionTask != null) constructionTask.cancel();
        if (currentWave != null) currentWave.end();
        // Iterates a copy so the loop stays valid even if a removal changes towers.
        for (Tower tower : new ArrayList<>(towers)) tower.remove();
        towers.clear();
        if (tutorialLevel != null) tutorialLevel.stop();
        levelPathfinding.releaseForceLoadedChunks();
        Player player = matchPlayer.getPlayer();
        // Inventory and position are restored before the world is deleted, so the player is out of
        // it first.
        player.getInventory().setContents(savedInventory);
        player.teleport(savedLocation);
        MatchPlayer.release(player);
        activeSessions.remove(this);
        TemporaryWorldManager.permanentlyDeleteWorld(world);
    }

    /**
     * Builds on the floor of a free, constructable square the player can afford, as long as every
     * start keeps a land path.
     */
    private void build(Tower tower, Block block) {
        Player player = matchPlayer.getPlayer();
        GridSquare gridSquare = levelPathfinding.toGrid(block.getLocation());
        Location center = gridSquare == null ? null : gridSquare.getRealLocation();
        // The clicked block must sit in the floor layer one below the square's center and inside
        // its 3x3 footprint: with a center at x = 10, blocks at x = 9 to 11 pass and x = 12 fails.
        // The square must also be non-null, constructable and free of a tower.
        if (center == null || block.getY() != center.getBlockY() - 1 ||
                Math.abs(block.getX() - center.getBlockX()) > 1 || Math.abs(block.getZ() - center.getBlockZ()) > 1 ||
                !gridSquare.isConstructable() || gridSquare.getTower() != null) {
            player.sendMessage(ChatColor.RED + "[Eternal TD] You can't build there!");
            return;
        }
        int cost = tower.getCost();
        if (currency < cost) {
            player.sendMessage(ChatColor.RED + "[Eternal TD] You need " + cost + " currency to build a " + tower.getName() + "!");
            return;
        }
        // The square is only marked blocked for now, so the land paths can be worked out as if the
        // tower stood there.
        gridSquare.setValidPath(false);
        LevelPathfinding.LandPathCandidate candidate = levelPathfinding.prepareLandPaths();
        // Every failure after the tentative block undoes it, so a refused build leaves the paths
        // as they were.
        if (!levelPathfinding.isComplete(candidate)) {
            gridSquare.setValidPath(true);
            player.sendMessage(ChatColor.RED + "[Eternal TD] You can't block the path completely!");
            return;
        }
        if (!tower.build(center.clone())) {
            gridSquare.setValidPath(true);
            player.sendMessage(ChatColor.RED + "[Eternal TD] You can't build that there right now!");
            return;
        }
        // The new paths go live only after the tower is really built.
        levelPathfinding.publishLandPaths(candidate);
        towers.add(tower);
        tower.setPurchasePrice(cost);
        addCurrency(-cost);
    }

    private void upgrade(Tower tower) {
        // The balance is checked before the event, so listeners only see upgrades the player can
        // afford.
        int upgradeCost = tower.getUpgradeCost();
        if (currency < upgradeCost) {
            matchPlayer.getPlayer().sendMessage(ChatColor.RED + "[Eternal TD] You need " + upgradeCost + " currency to upgrade this tower!");
            return;
        }
        TowerUpgradeEvent event = new TowerUpgradeEvent(tower);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            matchPlayer.getPlayer().sendMessage(ChatColor.RED + "[Eternal TD] You can't upgrade this tower right now!");
            return;
        }
        // The cost taken is the price read before the upgrade.
        tower.upgrade();
        addCurrency(-upgradeCost);
    }

    private void sell(Tower tower) {
        TowerSellEvent event = new TowerSellEvent(tower);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            matchPlayer.getPlayer().sendMessage(ChatColor.RED + "[Eternal TD] You can't sell this tower right now!");
            return;
        }
        // The refund is read before the tower is removed.
        int refund = tower.getSellValue();
        tower.remove();
        towers.remove(tower);
        // Paths are worked out again once the tower is gone.
        levelPathfinding.recachePaths();
        addCurrency(refund);
    }

    /**
     * A custom model replaces the tower's entity with its own at the same spot, so an entity
     * within 1.5 blocks of a tower's square center counts as that tower.
     */
    private Tower getTower(Entity entity) {
        // 2.25 is 1.5 squared, which lets the check skip a square root.
        for (Tower tower : towers)
            if (entity.equals(tower.getLivingEntity()) || entity.getLocation().distanceSquared(tower.getGridSquare().getRealLocation()) < 2.25)
                return tower;
        return null;
    }

    public enum SessionState {
        CONSTRUCTION,
        DEFENSIVE,
        ENDING
    }

    public static class LevelSessionEvents implements Listener {
        @EventHandler
        public void onBuild(PlayerInteractEvent event) {
            // Bukkit fires this event once per hand, so the off-hand copy is skipped to avoid
            // building twice.
            if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() == EquipmentSlot.OFF_HAND) return;
            LevelSession levelSession = getSession(event.getPlayer());
            if (levelSession == null || levelSession.sessionState == SessionState.ENDING) return;
            // Items that are not tower items give null, so ordinary items behave as usual.
            Tower tower = Tower.getItemStackTower(event.getItem(), levelSession);
            if (tower == null) return;
            // Tower items are never placed or used the vanilla way.
            event.setCancelled(true);
            levelSession.build(tower, event.getClickedBlock());
        }

        /**
         * An empty hand upgrades the tower, or sells it while sneaking.
         */
        @EventHandler
        public void onTowerInteract(PlayerInteractEntityEvent event) {
            if (event.getHand() == EquipmentSlot.OFF_HAND) return;
            LevelSession levelSession = getSession(event.getPlayer());
            if (levelSession == null || levelSession.sessionState == SessionState.ENDING) return;
            Tower tower = levelSession.getTower(event.getRightClicked());
            if (tower == null) return;
            // Cancelled before the hand check, so right-clicking a tower with an item in hand does
            // nothing at all.
            event.setCancelled(true);
            ItemStack hand = event.getPlayer().getInventory().getItemInMainHand();
            if (hand != null && hand.getType() != Material.AIR) return;
            if (event.getPlayer().isSneaking()) levelSession.sell(tower);
            else levelSession.upgrade(tower);
        }

        @EventHandler
        public void onQuit(PlayerQuitEvent event) {
            // A player who leaves mid-game gets the normal teardown. A player without a session
            // may still be waiting for a world copy, and that copy is cancelled.
            LevelSession levelSession = getSession(event.getPlayer());
            if (levelSession != null) levelSession.destroy();
            else WorldContainer.cancelPendingInstantiation(event.getPlayer().getUniqueId());
        }
    }
}
