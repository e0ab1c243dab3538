package com.lanvitra.eternaltd.config.contentpackages;

import com.lanvitra.eternaltd.config.contentpackages.premade.EternalTDCustomModelsPackage;
import com.lanvitra.eternaltd.config.contentpackages.premade.EternalTDHubWorldPackage;
import com.lanvitra.eternaltd.config.contentpackages.premade.EternalTDTutorialPackage;
import com.lanvitra.eternaltd.config.contentpackages.premade.TowersFromTheDepthsPackage;
import com.lanvitra.eternaltd.config.contentpackages.premade.TowersOfTheGrassyLandsPackage;
import com.lanvitra.eternaltd.config.contentpackages.premade.TowersOfTheRisingSunPackage;
import com.lanvitra.eternaltd.magmacore.config.ConfigurationEngine;
import com.lanvitra.eternaltd.magmacore.config.CustomConfigFields;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Config fields for a content package.
 * <p>
 * Each field describes the package as a whole, not individual internal files.
 */
@Getter
public class ContentPackageConfigFields extends CustomConfigFields {
    /**
     * Package version, read from config with a default of 0; the premade packages below set it to
     * 1 before the config is read.
     */
    @Setter
    private int version = 0;
    private String name;
    private List<String> description = new ArrayList<>();
    private String downloadLink;
    /**
     * Nightbreak resource slug for this package.
     */
    @Setter
    private String nightbreakSlug;
    /**
     * Level config files that belong to this package.
     */
    @Setter
    private List<String> levelFiles = new ArrayList<>();
    /**
     * Wave config files that belong to this package.
     */
    @Setter
    private List<String> waveFiles = new ArrayList<>();
    /**
     * NPC config files that belong to this package.
     */
    @Setter
    private List<String> npcFiles = new ArrayList<>();
    /**
     * World folders bundled by this package.
     */
    @Setter
    private List<String> worldFolders = new ArrayList<>();
    /**
     * Folders that contain further world folders bundled by this package.
     */
    @Setter
    private List<String> worldContainerFolders = new ArrayList<>();
    /**
     * Optional marker file name used to detect that the package's assets are present.
     */
    @Setter
    private String markerFileName;
    /**
     * Fallback folders checked for the package marker.
     */
    @Setter
    private List<String> markerFallbackFolders = new ArrayList<>();
    /**
     * Category used to group packages.
     */
    @Setter
    private Category category = Category.FREE;
    /**
     * When false, this package is excluded from enable/disable toggles.
     */
    @Setter
    private boolean toggleable = true;

    /**
     * Used by the premade packages to supply display name, description and download link alongside
     * the file name and enabled flag.
     */
    public ContentPackageConfigFields(String filename, boolean isEnabled, String name, List<String> description,
                                      String downloadLink) {
        super(filename, isEnabled);
        this.name = name;
        this.description = description;
        this.downloadLink = downloadLink;
    }

    /**
     * Leaves name, description and download link unset until processConfigFields reads them from
     * the file.
     */
    public ContentPackageConfigFields(String filename, boolean isEnabled) {
        super(filename, isEnabled);
    }

    @Override
    public void processConfigFields() {
        isEnabled = processBoolean("isEnabled", isEnabled, true, true);
        name = processString("name", name, null, true);
        description = processStringList("description", description, new ArrayList<>(), false);
        // The download link's default is its own current value, so a link set in the constructor
        // is kept when the key is absent.
        downloadLink = processString("downloadLink", downloadLink, downloadLink, false);
        version = processInt("version", version, 0, true);
        nightbreakSlug = processString("nightbreakSlug", nightbreakSlug, null, false);
        levelFiles = processStringList("levelFiles", levelFiles, new ArrayList<>(), false);
        waveFiles = processStringList("waveFiles", waveFiles, new ArrayList<>(), false);
        npcFiles = processStringList("npcFiles", npcFiles, new ArrayList<>(), false);
        worldFolders = processStringList("worldFolders", worldFolders, new ArrayList<>(), false);
        worldContainerFolders = processStringList("worldContainerFolders", worldContainerFolders, new ArrayList<>(), false);
        // markerFallbackFolders is not read here, so its value comes only from the setter.
        markerFileName = processString("markerFileName", markerFileName, null, false);
        // Category defaults to FREE when the key is absent.
        category = processEnum("category", category, Category.FREE, Category.class, false);
        toggleable = processBoolean("toggleable", toggleable, true, false);
    }

    /**
     * Writes the six premade package files to content_packages/ when absent, then reads every
     * package file there back.
     */
    public static Collection<ContentPackageConfigFields> initializeConfigs() {
        return ConfigurationEngine.loadFolder("content_packages",
                filename -> new ContentPackageConfigFields(filename, true),
                List.of(new EternalTDTutorialPackage(), new EternalTDHubWorldPackage(), new EternalTDCustomModelsPackage(),
                        new TowersOfTheGrassyLandsPackage(), new TowersFromTheDepthsPackage(), new TowersOfTheRisingSunPackage())).values();
    }

    public enum Category {
        FREE,
        PREMIUM,
        RESOURCES
    }
}
