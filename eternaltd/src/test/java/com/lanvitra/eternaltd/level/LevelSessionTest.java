package com.lanvitra.eternaltd.level;

import com.lanvitra.eternaltd.config.GridSquare;
import com.lanvitra.eternaltd.towers.ElementalAttunement;
import com.lanvitra.eternaltd.towers.Tower;
import com.lanvitra.eternaltd.towers.damagetowers.BasicDamageTower;
import com.lanvitra.eternaltd.towers.damagetowers.DamageTower;
import com.lanvitra.eternaltd.util.AStarPathfinding;
import com.lanvitra.eternaltd.waveentities.WaveEntity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Plays levels through the plug-in on the stand-in server. The "field" levels are 3 squares wide
 * (x 0, 3, 6) and 13 long (z 0 to 36), floor at y 64; enemies walk from (0,0) to (0,36).
 * Hotbar: 0 basic tower, 1 barricade, 2 sugar, 3 spyglass, 4 ice box.
 */
class LevelSessionTest {
    @TempDir
    static Path folder;
    static StandInServer server;

    @BeforeAll
    static void startServer() throws IOException {
        // false: no model files, so towers keep their own entity (a skeleton for the basic tower).
        writeTestData(folder, false);
        server = StandInServer.start(folder, false);
        server.loadPlugin("plugin.yml");
        server.enableAll();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /**
     * Levels field.yml (one wave of one zombie), boss.yml (four boss zombies), sudden.yml (one
     * wave, then sudden-death waves 7 and 3) and tutorial.yml (the tutorial's squares).
     */
    static void writeTestData(Path folder, boolean models) throws IOException {
        Path data = folder.resolve("plugins/EternalTD");
        Files.createDirectories(data.resolve("worlds/field"));
        Files.createFile(data.resolve("worlds/field/level.dat"));
        // Locations step 3 from min to max inclusive: 3 columns by 13 rows, 39 squares, listed at
        // y 65, one above the floor block that is clicked.
        writeLevel(data, "field.yml", "one.yml", 0, 6, 0, 36, 65, "0,65,0", "0,65,36");
        writeLevel(data, "boss.yml", "bosses.yml", 0, 6, 0, 36, 65, "0,65,0", "0,65,36");
        writeLevel(data, "sudden.yml", "sudden.yml", 0, 6, 0, 36, 65, "0,65,0", "0,65,36");
        // Tutorial grid: 6 columns (-9 to 6) by 16 rows (-21 to 24), on y 64, clicked at 63.
        writeLevel(data, "tutorial.yml", "one.yml", -9, 6, -21, 24, 64, "0,64,24", "0,64,-21");
        String zombie = "  - entityType: ZOMBIE\n";
        write(data.resolve("waves/one.yml"), "waves:\n  1:\n" + zombie);
        write(data.resolve("waves/bosses.yml"), "waves:\n  1:\n" + zombie + "    amount: 4\n    modifiers: [boss]\n");
        // Key 7 comes before 3 in the file, so the test can show that sudden-death waves run in
        // key order.
        write(data.resolve("waves/sudden.yml"), "waves:\n  1:\n" + zombie + "suddenDeathWaves:\n  7:\n" + zombie + "  3:\n" + zombie);
        // Only the file name matters: StaticEntity.create matches names starting with the model id
        // and a dot and never reads the "{}".
        if (models) for (String model : List.of("basictowerstone", "basictowergold"))
            write(folder.resolve("plugins/FreeMinecraftModels/models/" + model + ".bbmodel"), "{}");
    }

    private static void writeLevel(Path data, String file, String waves, int minX, int maxX, int minZ, int maxZ, int y, String start, String end) throws IOException {
        StringBuilder text = new StringBuilder("isEnabled: true\nlevelName: Test\nworldName: field\nwavesFile: " + waves + "\nlevelLocations:\n");
        for (int x = minX; x <= maxX; x += 3)
            for (int z = minZ; z <= maxZ; z += 3) text.append("- ").append(x).append(',').append(y).append(',').append(z).append('\n');
        text.append("startLocation:\n- ").append(start).append("\nendLocation:\n- ").append(end).append('\n');
        write(data.resolve("levels/" + file), text.toString());
    }

    private static void write(Path path, String text) throws IOException {
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    static LevelSession start(StandInServer server, Player player, String level) {
        server.command(player, "etd start " + level);
        // Up to 400 ticks; on failure the player's messages show why the start was refused.
        assertTrue(server.tickUntil(() -> LevelSession.getSession(player) != null, 400), String.join("\n", server.messages(player)));
        return LevelSession.getSession(player);
    }

    /**
     * Matches on block x and z only; null when no tower stands there.
     */
    static Tower towerAt(LevelSession session, int x, int z) {
        for (Tower tower : session.getTowers())
            if (tower.getGridSquare().getRealLocation().getBlockX() == x && tower.getGridSquare().getRealLocation().getBlockZ() == z) return tower;
        return null;
    }

    /**
     * True if any message recorded for the player contains the text anywhere.
     */
    private static boolean said(Player player, String text) {
        return server.messages(player).stream().anyMatch(message -> message.contains(text));
    }

    @Test
    void buildUpgradeAndSellPayAndRefundAndBlockingIsRefused() throws ReflectiveOperationException {
        Player player = server.join("Builder");
        LevelSession session = start(server, player, "field.yml");
        assertEquals(LevelSession.STARTING_CURRENCY, session.getCurrency());

        // Slot 0 is the basic tower; useItem takes the slot, then the clicked block's x, y and z.
        server.useItem(player, 0, 6, 64, 12);
        BasicDamageTower basic = (BasicDamageTower) towerAt(session, 6, 12);
        assertEquals(140, session.getCurrency());
        assertTrue(basic.getLivingEntity().isValid());
        assertEquals(EntityType.SKELETON, basic.getLivingEntity().getType());
        // Taken square, entrance square and a block below the floor are all refused.
        server.useItem(player, 0, 6, 64, 12);
        server.useItem(player, 0, 0, 64, 0);
        server.useItem(player, 0, 3, 63, 12);
        assertEquals(140, session.getCurrency());
        assertEquals(1, session.getTowers().size());

        // Two barricades leave only x=0 open on row 24; closing it is refused.
        server.useItem(player, 1, 3, 64, 24);
        // (7,25) falls in the square at (6,24), where the barricade is later looked up; two
        // barricades at 5 each bring 140 to 130.
        server.useItem(player, 1, 7, 64, 25);
        assertEquals(130, session.getCurrency());
        server.useItem(player, 1, 0, 64, 24);
        assertTrue(said(player, "can't block"));
        assertNull(towerAt(session, 0, 24));
        // The refused barricade leaves no block above the floor and costs nothing.
        assertEquals(Material.AIR, session.getWorld().getBlockAt(0, 65, 24).getType());
        assertEquals(130, session.getCurrency());
        // With that last gap closed by hand, walkers find no path but fliers still cross.
        LevelPathfinding paths = session.getLevelPathfinding();
        GridSquare gap = paths.toGrid(new Location(session.getWorld(), 0, 65, 24));
        GridSquare entrance = paths.getStartLocations().iterator().next(), exit = paths.getEndLocations().iterator().next();
        gap.setValidPath(false);
        // false finds no path once the gap is closed; true still finds one.
        assertNull(AStarPathfinding.pathfind(entrance, exit, paths, false));
        assertNotNull(AStarPathfinding.pathfind(entrance, exit, paths, true));
        // Reopened so the square's path flag is as the game left it for the checks below.
        gap.setValidPath(true);

        // Upgrade: 4x the price, the next level (damage doubles, next upgrade is 4x again).
        server.useOnEntity(player, basic.getLivingEntity(), false);
        // 130 less 40 (4 x 10) is 90; the next upgrade is 4 x 40 = 160.
        assertEquals(90, session.getCurrency());
        assertEquals(2, basic.getDamage());
        assertEquals(160, basic.getUpgradeCost());

        // Armour (from wave 10 on, maxHealth / 80) takes its share off each hit; an arrow hurts
        // the enemy it flew at, even when the tower has picked another target meanwhile.
        WaveEntity armored = new WaveEntity(EntityType.ZOMBIE, 10), other = new WaveEntity(EntityType.ZOMBIE, 10);
        armored.spawn(new Location(session.getWorld(), 0.5, 65, 9.5), session);
        other.spawn(new Location(session.getWorld(), 0.5, 65, 15.5), session);
        // With 20 health the armour is 20 / 80 = 0.25, so a 2-damage hit takes 1.75.
        double health = armored.getLivingEntity().getHealth(), hit = health - (2 - health / 80);
        armored.damage(basic, true);
        assertEquals(hit, armored.getLivingEntity().getHealth(), 1e-9);
        // Sets the private field by name: renaming lastScannedTarget in DamageTower breaks this
        // test.
        Field target = DamageTower.class.getDeclaredField("lastScannedTarget");
        target.setAccessible(true);
        target.set(basic, other);
        // The arrow leaves aimed at other; the target then switches to armored before the 20 ticks
        // let it land.
        basic.shoot();
        target.set(basic, armored);
        server.tick(20);
        assertEquals(hit, other.getLivingEntity().getHealth(), 1e-9);
        assertEquals(hit, armored.getLivingEntity().getHealth(), 1e-9);
        // Cleared and removed so neither enemy is shot or walks on during the 101 ticks below.
        target.set(basic, null);
        armored.remove();
        other.remove();

        // A sale within the grace period refunds the price paid, later 75 % of the cost.
        Tower barricade = towerAt(session, 6, 24);
        server.useOnEntity(player, barricade.getLivingEntity(), true);
        // Sold within the grace period: the 5 paid comes back, 90 to 95.
        assertEquals(95, session.getCurrency());
        // 101 ticks put the basic tower's sale past the grace period.
        server.tick(101);
        server.useOnEntity(player, basic.getLivingEntity(), true);
        // 75 % of 40 is 30: 95 to 125.
        assertEquals(125, session.getCurrency());
        assertFalse(basic.getLivingEntity().isValid());
        assertEquals(1, session.getTowers().size());
        assertTrue(basic.getGridSquare().isValidPath());

        server.command(player, "etd quit");
        assertNull(LevelSession.getSession(player));
    }

    @Test
    void towersKillTheWaveForItsBountyAndTheLevelIsWon() {
        Player player = server.join("Winner");
        // An item set before the start must be given back after the level ends.
        player.getInventory().setItem(0, new ItemStack(Material.ARROW));
        LevelSession session = start(server, player, "field.yml");
        String worldName = session.getWorld().getName();
        server.useItem(player, 0, 3, 64, 12);
        server.useItem(player, 0, 3, 64, 24);
        assertEquals(130, session.getCurrency());

        // The building phase ends within 700 ticks with no action from the player.
        assertTrue(server.tickUntil(() -> session.getSessionState() == LevelSession.SessionState.DEFENSIVE, 700));
        assertTrue(server.tickUntil(() -> LevelSession.getSession(player) == null, 1000));
        // Wave 1 doubles its single entry: two kills of bounty 1, no leak.
        assertEquals(132, session.getCurrency());
        assertEquals(LevelSession.STARTING_LIVES, session.getLives());
        assertTrue(said(player, "You won"));
        // Player, inventory and world are restored or removed.
        assertEquals("world", player.getWorld().getName());
        assertEquals(Material.ARROW, player.getInventory().getItem(0).getType());
        assertNull(player.getInventory().getItem(1));
        assertNull(Bukkit.getWorld(worldName));
        // The level's world is unloaded and its folder under the server folder is deleted.
        assertFalse(Files.exists(folder.resolve(worldName)));
    }

    @Test
    void leaksCostLivesUntilTheLevelIsLost() {
        Player player = server.join("Loser");
        LevelSession session = start(server, player, "boss.yml");
        assertTrue(server.tickUntil(() -> LevelSession.getSession(player) == null, 2000));
        // Each of the four bosses costs 5 of the 20 lives.
        assertTrue(said(player, "Lives: 15"));
        assertEquals(0, session.getLives());
        assertTrue(said(player, "You lost"));
        assertEquals("world", player.getWorld().getName());
    }

    @Test
    void suddenDeathWavesFollowTheNormalWavesInKeyOrder() {
        // The set has no order: the next key is the smallest one above the given number, null
        // after the last.
        assertEquals(2, LevelSession.nextConfiguredWave(-1, Set.of(9, 2, 5)));
        assertEquals(9, LevelSession.nextConfiguredWave(5, Set.of(9, 2, 5)));
        assertNull(LevelSession.nextConfiguredWave(9, Set.of(9, 2, 5)));

        Player player = server.join("Sudden");
        LevelSession session = start(server, player, "sudden.yml");
        List<String> played = new ArrayList<>();
        server.tickUntil(() -> {
            String wave = session.getWaveNumber() + "/" + session.getSuddenDeathWaveNumber();
            // Records each wave/sudden-death pair once; -1 means no sudden-death wave is running.
            if (session.getWaveNumber() > 0 && !played.contains(wave)) played.add(wave);
            return LevelSession.getSession(player) == null;
        }, 3000);
        assertEquals(List.of("1/-1", "2/3", "3/7"), played);
        assertTrue(said(player, "You won"));
    }

    @Test
    void supportBonusesReachTheEightSquaresAroundAndMixAttunements() {
        // 14 is the last count with no increase; 30 gives 3, not twice the 1 at 15.
        assertEquals(0, Tower.getPriceIncrease(14));
        assertEquals(1, Tower.getPriceIncrease(15));
        assertEquals(3, Tower.getPriceIncrease(30));

        Player player = server.join("Support");
        LevelSession session = start(server, player, "field.yml");
        server.useItem(player, 0, 6, 64, 12);
        BasicDamageTower basic = (BasicDamageTower) towerAt(session, 6, 12);
        assertEquals(ElementalAttunement.UNATTUNED, basic.getCurrentElementalAttunement());
        // Sugar (air) on the diagonal, ice box (water) beside: air and water make storm.
        server.useItem(player, 2, 3, 64, 15);
        assertEquals(ElementalAttunement.AIR, basic.getCurrentElementalAttunement());
        server.useItem(player, 4, 6, 64, 9);
        assertEquals(ElementalAttunement.STORM, basic.getCurrentElementalAttunement());
        // A spyglass two squares away adds no range, one beside adds 1.5.
        server.useItem(player, 3, 6, 64, 18);
        assertEquals(10, basic.getRange());
        server.useItem(player, 3, 3, 64, 12);
        assertEquals(11.5, basic.getRange());
        assertEquals(40, session.getCurrency());
        // Without the sugar the ice box's water stays; fire beside it cancels out, as earth and air do.
        server.useOnEntity(player, towerAt(session, 3, 15).getLivingEntity(), true);
        assertEquals(ElementalAttunement.WATER, basic.getCurrentElementalAttunement());
        // Slot 11 is outside the hotbar, so its item is copied into slot 7 to be used.
        player.getInventory().setItem(7, player.getInventory().getItem(11));
        server.useItem(player, 7, 3, 64, 15);
        assertEquals(ElementalAttunement.UNATTUNED, basic.getCurrentElementalAttunement());

        // Quitting the server ends the session.
        server.quit(player);
        // Quitting the server ends the session and clears its towers.
        assertNull(LevelSession.getSession(player));
        assertTrue(session.getTowers().isEmpty());
    }

    @Test
    void tutorialAllowsOnlyItsListedTowersAndRestoresTheFloor() {
        Player player = server.join("Student");
        LevelSession session = start(server, player, "tutorial.yml");
        assertNotNull(session.getTutorialLevel());
        // A green concrete block marks the floor of a listed square still to be built.
        assertEquals(Material.GREEN_CONCRETE, session.getWorld().getBlockAt(-10, 63, 20).getType());

        // An unlisted square and a listed square with the wrong tower are refused.
        server.useItem(player, 0, -6, 63, 0);
        // Slot 1 is a barricade on a square listed for another tower.
        server.useItem(player, 1, -9, 63, 18);
        assertEquals(150, session.getCurrency());
        assertTrue(session.getTowers().isEmpty());

        server.useItem(player, 0, -9, 63, 21);
        assertEquals(140, session.getCurrency());
        // Building on a listed square clears its marker; the next listed square keeps its own.
        assertEquals(Material.AIR, session.getWorld().getBlockAt(-10, 63, 20).getType());
        assertEquals(Material.GREEN_CONCRETE, session.getWorld().getBlockAt(-9, 63, 18).getType());

        // A tower that met its requirement may not be sold.
        Tower tower = towerAt(session, -9, 21);
        server.useOnEntity(player, tower.getLivingEntity(), true);
        assertEquals(140, session.getCurrency());
        assertTrue(tower.getLivingEntity().isValid());

        // A tower of the wrong type on a listed square (here built with the rules off, as a tower
        // from an earlier phase would stand) may be sold to make room.
        TutorialLevel tutorial = session.getTutorialLevel();
        // Without the tutorial the barricade may go on the listed square; the tutorial is put back
        // before the sale.
        session.setTutorialLevel(null);
        server.useItem(player, 1, -9, 63, 18);
        session.setTutorialLevel(tutorial);
        server.useOnEntity(player, towerAt(session, -9, 18).getLivingEntity(), true);
        assertNull(towerAt(session, -9, 18));
        // The barricade's 5 comes back within the grace period, so the purse stays at 140.
        assertEquals(140, session.getCurrency());

        // The tutorial holds the first wave until its list is done; the last tower starts it.
        server.tick(700);
        assertEquals(0, session.getWaveNumber());
        for (int z : new int[]{18, 15, 12, 9, 6, -6, -9, -12, -15, -18}) server.useItem(player, 0, -9, 63, z);
        assertEquals(0, session.getWaveNumber());
        server.useItem(player, 0, -9, 63, -21);
        assertEquals(1, session.getWaveNumber());
        assertEquals(LevelSession.SessionState.DEFENSIVE, session.getSessionState());
        // The tower at z 21, ten in the loop and the last at z -21 make 12.
        assertEquals(12, session.getTowers().size());
        server.command(player, "etd quit");
    }
}
