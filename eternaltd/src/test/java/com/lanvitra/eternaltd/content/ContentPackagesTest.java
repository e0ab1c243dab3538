/*
 * Tests the content-package flow against a ContentService that serves each package as a
 * .properties file, holding version and premium flag, plus a zip of files. Before each test a
 * fresh service and server start, the plugin's URL and token point at that service, and a player
 * joins. Tests then click the setup menu or run commands, wait for background work through
 * waitFor, and check the files on disk and the ContentState that refreshLocalStates computes.
 */
package com.lanvitra.eternaltd.content;

import com.lanvitra.eternaltd.MetadataHandler;
import com.lanvitra.eternaltd.magmacore.menus.ContentPackage.ContentState;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.content.ContentService;
import standin.server.StandInServer;

import static org.junit.jupiter.api.Assertions.*;

class ContentPackagesTest {
    /**
     * The slug the service serves the tutorial under; the plugin keys the same package as
     * "eternaltd_tutorial".
     */
    private static final String TUTORIAL = "eternaltd-tutorial";
    // The tutorial package: a level, a waves file, an NPC file and a world folder, plus a world
    // container entry.
    private static final Map<String, String> TUTORIAL_FILES = Map.of(
            "levels/tutorial.yml", "isEnabled: true\nlevelName: Tutorial\nworldName: etd_tutorial\n",
            "waves/tutorial_waves.yml", "isEnabled: true\n",
            "npcs/tutorial_npc.yml", "isEnabled: true\n",
            "worlds/etd_tutorial/level.dat", "world",
            "worldcontainer/etd_extra/level.dat", "world");
    /**
     * The premium package used by the refusal and download-all tests; it holds only one level
     * file.
     */
    private static final Map<String, String> DEPTHS_FILES = Map.of("levels/fork.yml", "isEnabled: true\n");

    /**
     * Non-static, so each test gets its own folders, server and service.
     */
    @TempDir
    Path temp;
    private StandInServer server;
    private ContentService service;
    private Player player;
    private Path data;

    @BeforeEach
    void start() throws IOException {
        Files.createDirectories(temp.resolve("content"));
        // Port 0 is passed, and the real port is read back through getPort for the URL.
        service = ContentService.start(temp.resolve("content"), 0);
        server = StandInServer.start(temp.resolve("server"), false);
        server.loadPlugin("plugin.yml");
        server.enableAll();
        data = MetadataHandler.PLUGIN.getDataFolder().toPath();
        // The URL is only set in memory here; setToken then saves the whole config, URL included.
        MetadataHandler.PLUGIN.getConfig().set("nightbreakUrl", "http://localhost:" + service.getPort());
        setToken("test-token");
        ETDPackageRefresher.reset();
        player = server.join("Alice");
    }

    @AfterEach
    void stop() {
        server.stop();
        service.stop();
    }

    @Test
    void downloadsAndInstallsFreePackageFromTheMenu() throws IOException {
        // Served as version 1 and free; the plugin's own package file also says version 1.
        serve(TUTORIAL, 1, false, TUTORIAL_FILES);
        int slot = openMenuAt("EternalTD Tutorial");
        assertTrue(lore(slot).contains("Not downloaded"));
        // The click starts a background download, and the "reloaded" message marks that the
        // install finished and the plugin reloaded.
        server.clickMenu(player, slot);
        waitFor(() -> said("reloaded"));

        assertTrue(Files.exists(data.resolve("levels/tutorial.yml")));
        assertTrue(Files.exists(data.resolve("worlds/etd_tutorial/level.dat")));
        assertTrue(Files.exists(temp.resolve("server/etd_extra/level.dat")), "worldcontainer/ goes to the world container");
        assertEquals(ContentState.INSTALLED, state());
    }

    @Test
    void premiumPackageIsRefusedWithoutAccess() throws IOException {
        serve("towers-from-the-depths", 1, true, DEPTHS_FILES);
        // A filter shows only its packages, and the click takes nothing out of the menu.
        int filter = openMenuAt("Premium Packs");
        assertTrue(server.clickMenu(player, filter).isCancelled());
        assertEquals(-1, slotOf("EternalTD Tutorial"));
        assertNotNull(player.getOpenInventory().getTopInventory().getItem(filter));
        server.clickMenu(player, slotOf("Towers from the Depths"));
        // The token is set but the account lacks access, so the download is refused and nothing is
        // written.
        waitFor(() -> said("no access"));
        assertFalse(Files.exists(data.resolve("levels/fork.yml")));
        ETDPackage depths = ETDPackage.getEtdPackages().get("towers_from_the_depths");
        ETDPackage.refreshLocalStates(List.of(depths));
        assertFalse(depths.getCachedAccessInfo().hasAccess);
        assertEquals(ContentState.NEEDS_ACCESS, depths.getContentState());
    }

    @Test
    void uninstallsAndReinstallsTheLevelFiles() throws IOException {
        // The files are written locally rather than served, so the first click finds the package
        // installed and uninstalls it by setting isEnabled false.
        writeFiles(TUTORIAL_FILES);
        server.clickMenu(player, openMenuAt("EternalTD Tutorial"));
        waitFor(() -> said("reloaded"));
        assertTrue(Files.readString(data.resolve("levels/tutorial.yml")).contains("isEnabled: false"));
        assertEquals(ContentState.NOT_INSTALLED, state());

        server.clickMenu(player, openMenuAt("EternalTD Tutorial"));
        // The first "reloaded" is still in the message list, so the wait counts for a second one.
        waitFor(() -> server.messages(player).stream().filter(line -> line.contains("reloaded")).count() == 2);
        // Reinstalling flips isEnabled back to true in the same files.
        assertTrue(Files.readString(data.resolve("waves/tutorial_waves.yml")).contains("isEnabled: true"));
        assertEquals(ContentState.INSTALLED, state());
    }

    @Test
    void importsManualDownloadOnReload() throws IOException {
        // An empty token makes the click point the player at the imports folder and /etd reload
        // instead of downloading.
        setToken("");
        server.clickMenu(player, openMenuAt("EternalTD Tutorial"));
        waitFor(() -> said("imports"));
        assertTrue(said("/etd reload"));

        // The zip uses the same layout as a served one.
        zip(data.resolve("imports/tutorial.zip"), TUTORIAL_FILES);
        server.command(player, "etd reload");
        assertTrue(said("reloaded"));
        // Reload installs the zip, removes it from imports, and places the worldcontainer entry in
        // the server folder.
        assertFalse(Files.exists(data.resolve("imports/tutorial.zip")));
        assertTrue(Files.exists(temp.resolve("server/etd_extra/level.dat")));
        assertEquals(ContentState.INSTALLED, state());
    }

    @Test
    void downloadAllGetsOnlyWhatTheAccountCanGet() throws IOException {
        // Both packages are on offer, but the account has access only to the free one.
        serve(TUTORIAL, 1, false, TUTORIAL_FILES);
        serve("towers-from-the-depths", 1, true, DEPTHS_FILES);
        server.command(player, "etd downloadall");
        waitFor(() -> said("reloaded"));
        assertTrue(Files.exists(data.resolve("levels/tutorial.yml")));
        assertFalse(Files.exists(data.resolve("levels/fork.yml")));
    }

    @Test
    void contentStateFollowsFilesAccessAndVersion() throws IOException {
        // Served as version 2 and premium, while the local package file says version 1.
        serve(TUTORIAL, 2, true, TUTORIAL_FILES);
        refreshAccess();
        // No files and no access gives NEEDS_ACCESS.
        assertEquals(ContentState.NEEDS_ACCESS, state());
        setToken("");
        assertEquals(ContentState.NOT_DOWNLOADED, state(), "without a token access is unknown");

        // One enabled file out of the three YAML files counts as a partial install.
        writeFiles(Map.of("levels/tutorial.yml", "isEnabled: true\n"));
        assertEquals(ContentState.PARTIALLY_INSTALLED, state());
        writeFiles(TUTORIAL_FILES);
        writeFiles(Map.of("waves/tutorial_waves.yml", "isEnabled: false\n"));
        assertEquals(ContentState.PARTIALLY_INSTALLED, state(), "partly enabled");
        // With every YAML file disabled the state is NOT_INSTALLED, even though the world file
        // written above is still present.
        writeFiles(Map.of("levels/tutorial.yml", "isEnabled: false\n", "npcs/tutorial_npc.yml", "isEnabled: false\n"));
        assertEquals(ContentState.NOT_INSTALLED, state());

        writeFiles(TUTORIAL_FILES);
        assertEquals(ContentState.OUT_OF_DATE_UPDATABLE, state(), "remote 2 > local 1, access unknown without token");
        setToken("test-token");
        // No refresh runs in between, so the state rests on the access info cached by the first
        // refreshAccess, which found none.
        assertEquals(ContentState.OUT_OF_DATE_NO_ACCESS, state());
        // Access is granted on the service and then fetched again, so the update becomes allowed.
        service.grantAccess(TUTORIAL);
        refreshAccess();
        assertEquals(ContentState.OUT_OF_DATE_UPDATABLE, state());
        // The menu shows the state under the package.
        assertTrue(lore(openMenuAt("EternalTD Tutorial")).contains("Update available"));

        // The update carries its own package file: version 2 stays installed and is not downloaded again.
        Map<String, String> update = new HashMap<>(TUTORIAL_FILES);
        update.put("content_packages/eternaltd_tutorial.yml", "version: 2\n");
        serve(TUTORIAL, 2, true, update);
        server.clickMenu(player, openMenuAt("EternalTD Tutorial"));
        waitFor(() -> said("reloaded"));
        refreshAccess();
        // After the update the local version is 2, equal to the remote, so the state is INSTALLED
        // and downloadall finds nothing to fetch.
        assertEquals(ContentState.INSTALLED, state());
        server.command(player, "etd downloadall");
        waitFor(() -> said("Nothing new to download."));
    }

    private ETDPackage tutorial() {
        // Keyed by package file name, with an underscore, not by the hyphenated slug.
        return ETDPackage.getEtdPackages().get("eternaltd_tutorial");
    }

    private ContentState state() {
        // Local states are recomputed before every read so the result reflects the files just
        // written.
        ETDPackage.refreshLocalStates(List.of(tutorial()));
        return tutorial().getContentState();
    }

    /**
     * Captures the current cached access object, starts a refresh and waits until a different
     * object replaces it. The comparison is by reference, so even an identical result counts once
     * it is a new object.
     */
    private void refreshAccess() {
        ETDPackageRefresher.reset();
        Object before = tutorial().getCachedAccessInfo();
        ETDPackageRefresher.refreshContentAndAccess();
        waitFor(() -> tutorial().getCachedAccessInfo() != before);
    }

    private void setToken(String token) {
        // Saved to disk as well as set in memory.
        MetadataHandler.PLUGIN.getConfig().set("nightbreakToken", token);
        MetadataHandler.PLUGIN.saveConfig();
    }

    /**
     * Both files are named by the slug, which is how the service finds them.
     */
    private void serve(String slug, int version, boolean premium, Map<String, String> files) throws IOException {
        Files.writeString(temp.resolve("content/" + slug + ".properties"), "version=" + version + "\npremium=" + premium + "\n");
        zip(temp.resolve("content/" + slug + ".zip"), files);
    }

    private void writeFiles(Map<String, String> files) throws IOException {
        for (Map.Entry<String, String> file : files.entrySet()) {
            // Entries under worldcontainer/ go to the server folder and all others to the plugin's
            // data folder, mirroring where installation puts them. Parent directories are created
            // and existing files are overwritten.
            Path path = file.getKey().startsWith("worldcontainer/")
                    ? temp.resolve("server/" + file.getKey().substring("worldcontainer/".length())) : data.resolve(file.getKey());
            Files.createDirectories(path.getParent());
            Files.writeString(path, file.getValue());
        }
    }

    private static void zip(Path file, Map<String, String> entries) throws IOException {
        Files.createDirectories(file.getParent());
        // Entries are written in the map's iteration order, each with the bytes of its text.
        try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue().getBytes());
            }
        }
    }

    /**
     * Opens the setup menu and returns the slot of the named item.
     */
    private int openMenuAt(String name) {
        server.command(player, "etd setup");
        // Waits until the top inventory has 54 slots, taken as the sign that the setup menu is
        // open.
        waitFor(() -> player.getOpenInventory().getTopInventory().getSize() == 54);
        int slot = slotOf(name);
        assertNotEquals(-1, slot, "No " + name + " in the menu");
        return slot;
    }

    private int slotOf(String name) {
        Inventory menu = player.getOpenInventory().getTopInventory();
        // Returns the first slot whose colour-stripped display name contains the text, or -1 if
        // none does.
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack item = menu.getItem(slot);
            if (item != null && ChatColor.stripColor(item.getItemMeta().getDisplayName()).contains(name)) return slot;
        }
        return -1;
    }

    private String lore(int slot) {
        // Joins the lore lines with newlines and strips colour codes, so a contains check can
        // match text on any line.
        return ChatColor.stripColor(String.join("\n", player.getOpenInventory().getTopInventory().getItem(slot).getItemMeta().getLore()));
    }

    private boolean said(String text) {
        // Searches every message the player has received so far, with colour codes stripped.
        return ChatColor.stripColor(String.join("\n", server.messages(player))).contains(text);
    }

    // Background downloads run in real time, so ticks are interleaved with short sleeps.
    private void waitFor(BooleanSupplier condition) {
        // Runs at most 1000 rounds of one tick plus a 5 ms sleep, so at least about 5 seconds of
        // sleeping before giving up. The condition is then checked once more so the failure is
        // reported.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            server.tick(1);
            try {
                Thread.sleep(5);
            } catch (InterruptedException exception) {
                throw new AssertionError(exception);
            }
        }
        assertTrue(condition.getAsBoolean(), "condition not reached");
    }
}
