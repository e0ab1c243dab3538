// Stand-in for the FreeMinecraftModels plug-in: the plug-in itself (name FreeMinecraftModels; models under plugins/FreeMinecraftModels/models/).
package com.lanvitra.freeminecraftmodels;

import org.bukkit.plugin.java.JavaPlugin;

import java.io.File;

public class FreeMinecraftModels extends JavaPlugin {
    @Override public void onEnable() {
        new File(getDataFolder(), "models").mkdirs();
    }
}
