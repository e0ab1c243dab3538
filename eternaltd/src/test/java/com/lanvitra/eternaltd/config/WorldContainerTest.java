/*
 * Runs a single server for all tests, prepared once with world folders, level files and stale
 * copies. It checks that a start copies the level's world into a per-player world, and that
 * quitting the level or the server removes it. It also checks that bad levels and repeated starts
 * are refused with a message, and that only marked stale copies are deleted when the plugin
 * starts.
 */
package com.lanvitra.eternaltd.config;

import com.lanvitra.eternaltd.level.LevelSession;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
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
 * Starting and leaving levels. Levels arena.yml and other.yml copy worlds/arena and worlds/other,
 * a row of five squares; nowhere.yml names a missing world, colon.yml a world folder "c:arena".
 * Before the start, stale copies old_7 (with the plug-in's marker) and old_8 (without) exist.
 */
class WorldContainerTest {
    @TempDir
    static Path folder;
    static StandInServer server;

    @BeforeAll
    static void startServer() throws IOException {
        Path data = folder.resolve("plugins/EternalTD");
        // Each base world needs only an empty level.dat.
        for (String world : new String[]{"arena", "other", "old", "c:arena"})
            write(data.resolve("worlds/" + world + "/level.dat"), "");
        // colon.yml points at "c:arena". Every level reads one.yml and has five floor points, with
        // the start at the first and the end at the last.
        for (String world : new String[]{"arena", "other", "nowhere", "old", "c:arena"})
            write(data.resolve("levels/" + (world.equals("c:arena") ? "colon" : world) + ".yml"), "worldName: '" + world + "'\nwavesFile: one.yml\n"
                    + "levelLocations: ['0,65,0', '3,65,0', '6,65,0', '9,65,0', '12,65,0']\nstartLocation: ['0,65,0']\nendLocation: ['12,65,0']\n");
        write(data.resolve("waves/one.yml"), "waves:\n  1:\n  - entityType: ZOMBIE\n");
        // Stale copies are created in the server folder before the server starts, because the
        // cleanup they test runs when the plugin is enabled. The marker file holds a format line
        // plus the base and instance names.
        write(folder.resolve("old_7/.eternaltd-instance"), "eternaltd-instance-v1\nbase=old\ninstance=old_7\n");
        write(folder.resolve("old_8/level.dat"), "");
        server = StandInServer.start(folder, false);
        server.loadPlugin("plugin.yml");
        server.enableAll();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    private static void write(Path path, String text) throws IOException {
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    /**
     * Matches a substring anywhere in the messages this player has received so far.
     */
    private static boolean said(Player player, String text) {
        return server.messages(player).stream().anyMatch(message -> message.contains(text));
    }

    /**
     * World preparation spans ticks, so this ticks up to 200 times until a session exists and
     * prints the player's messages if none appears.
     */
    private static LevelSession start(Player player, String level) {
        server.command(player, "etd start " + level);
        assertTrue(server.tickUntil(() -> LevelSession.getSession(player) != null, 200), String.join("\n", server.messages(player)));
        return LevelSession.getSession(player);
    }

    @Test
    void eachPlayerGetsTheirOwnCopyAndLeavingDeletesIt() {
        Player alice = server.join("Alice");
        LevelSession session = start(alice, "arena.yml");
        assertTrue(said(alice, "Preparing world"));
        assertTrue(said(alice, "Created your world!"));
        // Copies are named after the base world with a counter: the first start gives arena_0, and
        // the next player's start gives arena_1.
        assertEquals("arena_0", alice.getWorld().getName());
        assertEquals(session.getWorld(), alice.getWorld());
        // One item per tower type, Barricade included.
        assertEquals(11, Arrays.stream(alice.getInventory().getContents()).filter(item -> item != null).count());
        assertTrue(Arrays.stream(alice.getInventory().getContents()).anyMatch(item -> item != null && item.getItemMeta().getDisplayName().contains("Barricade")));

        Player bob = server.join("Bob");
        assertEquals("arena_1", start(bob, "arena.yml").getWorld().getName());

        // Quitting ends the session, sends the player back to "world", unloads arena_0 and deletes
        // its folder, while the other player's arena_1 stays.
        server.command(alice, "etd quit");
        assertNull(LevelSession.getSession(alice));
        assertEquals("world", alice.getWorld().getName());
        assertNull(Bukkit.getWorld("arena_0"));
        assertFalse(Files.exists(folder.resolve("arena_0")));
        assertTrue(Files.exists(folder.resolve("arena_1")));

        // Quitting the server while the world is prepared cancels the request and its copy; the
        // player is free to start again after rejoining.
        Player carol = server.join("Carol");
        // The player leaves right after the command, before any tick. After 20 ticks there is no
        // session, and the arena_2 copy the request would have made does not exist.
        server.command(carol, "etd start arena.yml");
        server.quit(carol);
        server.tick(20);
        assertNull(LevelSession.getSession(carol));
        assertFalse(Files.exists(folder.resolve("arena_2")));
        // Rejoining yields a new Player object, so the variable is reassigned before starting
        // again.
        carol = server.join("Carol");
        assertNotNull(start(carol, "arena.yml"));
        // Both remaining sessions are ended so no copies are left on the server the other tests
        // share.
        server.command(carol, "etd quit");
        server.command(bob, "etd quit");
    }

    @Test
    void refusedStartsSayWhyAndStartNothing() {
        Player player = server.join("Refused");
        // A level whose world folder is missing is refused with the world's name in the message.
        server.command(player, "etd start nowhere.yml");
        assertTrue(said(player, "Could not find world with the name nowhere!"));
        server.command(player, "etd start colon.yml");
        assertTrue(said(player, "has an invalid world folder name"));
        // Five ticks give any deferred work a chance to run before the test checks that nothing
        // started.
        server.tick(5);
        assertNull(LevelSession.getSession(player));
        assertTrue(Bukkit.getWorlds().stream().noneMatch(world -> world.getName().startsWith("nowhere") || world.getName().startsWith("c:")));

        // A second start is refused while the first is being prepared, and while it is played.
        server.command(player, "etd start other.yml");
        // Sent before any tick, so the first start is still being prepared and this one is
        // refused.
        server.command(player, "etd start other.yml");
        assertTrue(said(player, "already being prepared"));
        assertTrue(server.tickUntil(() -> LevelSession.getSession(player) != null, 200));
        server.command(player, "etd start other.yml");
        assertTrue(said(player, "You are already in a match!"));
        // Only one copy of other exists, so neither refused start made a world.
        assertEquals(1, Bukkit.getWorlds().stream().filter(world -> world.getName().startsWith("other_")).count());
        server.command(player, "etd quit");
    }

    @Test
    void staleCopiesAreDeletedAtStartOnlyWithTheOwnershipMarker() {
        // old_7 carried the marker and is gone, while old_8 held only level.dat and is kept. Both
        // results come from the cleanup that ran when @BeforeAll enabled the plugin, so they do
        // not depend on test order.
        assertFalse(Files.exists(folder.resolve("old_7")));
        assertTrue(Files.exists(folder.resolve("old_8/level.dat")));
    }
}
