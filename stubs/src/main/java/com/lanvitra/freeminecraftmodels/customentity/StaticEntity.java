// Stand-in for the FreeMinecraftModels plug-in: a static model, shown as an armour-stand-like entity named after the model.
package com.lanvitra.freeminecraftmodels.customentity;

import com.lanvitra.freeminecraftmodels.customentity.core.Bone;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.plugin.Plugin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

public class StaticEntity {
    private final ArmorStand entity;
    private final List<Bone> nametagBones;

    private StaticEntity(ArmorStand entity) {
        this.entity = entity;
        this.nametagBones = List.of(new Bone(entity, 2));
    }

    /** Null when FreeMinecraftModels is not enabled or no file named <modelId>.* is under its models/ folder (any depth). */
    public static StaticEntity create(String modelId, Location location) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("FreeMinecraftModels");
        if (plugin == null || !plugin.isEnabled() || location == null || location.getWorld() == null) return null;
        Path models = plugin.getDataFolder().toPath().resolve("models");
        if (!Files.isDirectory(models)) return null;
        try (Stream<Path> files = Files.walk(models)) {
            if (files.noneMatch(file -> Files.isRegularFile(file) && file.getFileName().toString().startsWith(modelId + "."))) return null;
        } catch (IOException e) {
            return null;
        }
        ArmorStand stand = location.getWorld().spawn(location, ArmorStand.class, spawned -> {
            spawned.setVisible(false);
            spawned.setMarker(true);
            spawned.setInvulnerable(true);
            spawned.setCustomName(modelId);
        });
        return new StaticEntity(stand);
    }

    public void remove() { entity.remove(); }
    public void setDisplayName(String name) { entity.setCustomName(name); }
    public void setDisplayNameVisible(boolean visible) { entity.setCustomNameVisible(visible); }
    public List<Bone> getNametagBones() { return nametagBones; }
}
