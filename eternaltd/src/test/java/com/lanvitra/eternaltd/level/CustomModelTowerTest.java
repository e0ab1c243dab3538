package com.lanvitra.eternaltd.level;

import com.lanvitra.eternaltd.towers.Tower;

import java.io.IOException;
import java.nio.file.Path;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * With FreeMinecraftModels present a tower is shown by its model, which stands in for the tower's
 * entity when the player clicks it.
 */
class CustomModelTowerTest {
    @TempDir
    Path folder;

    @Test
    void towersShowAsModelsAndTheModelTakesUpgrades() throws IOException {
        // The true flag also writes the basictowerstone and basictowergold model files into the
        // FreeMinecraftModels folder.
        LevelSessionTest.writeTestData(folder, true);
        StandInServer server = StandInServer.start(folder, true);
        try {
            server.loadPlugin("plugin.yml");
            server.enableAll();
            Player player = server.join("Modeller");
            LevelSession session = LevelSessionTest.start(server, player, "field.yml");
            // Hotbar slot 0 builds a basic tower on the square at x 6, z 12, on the floor at y 64.
            server.useItem(player, 0, 6, 64, 12);
            Tower tower = LevelSessionTest.towerAt(session, 6, 12);
            assertFalse(tower.getLivingEntity().isValid());
            Entity stoneModel = modelAt(session, tower);
            assertNotNull(stoneModel);

            // A non-sneaking click upgrades the tower: 140 after building, less the upgrade cost
            // of 40, gives 100.
            server.useOnEntity(player, stoneModel, false);
            assertEquals(100, session.getCurrency());
            assertFalse(stoneModel.isValid());
            // A model stands on the square again after the upgrade.
            assertNotNull(modelAt(session, tower));
        } finally {
            server.stop();
        }
    }

    /**
     * Returns the first valid entity in the level world that is within 0.1 blocks of the tower's
     * square, since 0.01 is a squared distance, or null if there is none.
     */
    private static Entity modelAt(LevelSession session, Tower tower) {
        for (Entity entity : session.getWorld().getEntities())
            if (entity.isValid() && entity.getLocation().distanceSquared(tower.getGridSquare().getRealLocation()) < 0.01)
                return entity;
        return null;
    }
}
