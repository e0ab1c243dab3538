/*
 * Starts a StandInServer in a temporary folder, loads and enables the plugin, and checks three
 * things: the startup log line, the data folders the plugin creates, and the usage reply to a bare
 * /etd. It then stops the server and checks that the plugin is disabled and that nothing at
 * WARNING or above was logged during the whole run, including the disable.
 */
package com.lanvitra.eternaltd;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EternalTDTest {
    @Test
    void enablesWritesItsDataFolderAnswersEtdAndDisablesCleanly(@TempDir Path folder) {
        StandInServer server = StandInServer.start(folder, false);
        // Records are gathered by a handler on the server logger. Adding to the list is
        // synchronized because publish runs on whichever thread logs.
        List<LogRecord> log = new ArrayList<>();
        server.getLogger().addHandler(new Handler() {
            @Override public void publish(LogRecord record) {
                synchronized (log) {
                    log.add(record);
                }
            }

            @Override public void flush() {
            }

            @Override public void close() {
            }
        });
        Plugin plugin = server.loadPlugin("plugin.yml");
        try {
            server.enableAll();
            assertTrue(plugin.isEnabled());
            assertEquals(plugin, MetadataHandler.PLUGIN);
            // The temporary folder holds no level files, so the plugin reports zero world levels.
            assertTrue(log.stream().anyMatch(record -> record.getMessage().equals("[EternalTD] Found 0 world levels!")));
            Path data = folder.resolve("plugins/EternalTD");
            assertTrue(Files.isRegularFile(data.resolve("config.yml")));
            assertTrue(Files.isDirectory(data.resolve("worlds")));
            assertTrue(Files.isDirectory(data.resolve("content_packages")));

            Player player = server.join("Alice");
            assertTrue(server.command(player, "etd"));
            assertTrue(server.messages(player).get(0).startsWith("[Eternal TD] Usage: /etd"));
        } finally {
            server.stop();
        }
        assertFalse(plugin.isEnabled());
        // The supplier builds the list of offending messages only when the assertion fails.
        assertTrue(log.stream().noneMatch(record -> record.getLevel().intValue() >= Level.WARNING.intValue()), () -> log.stream()
                .filter(record -> record.getLevel().intValue() >= Level.WARNING.intValue()).map(LogRecord::getMessage).toList().toString());
    }
}
