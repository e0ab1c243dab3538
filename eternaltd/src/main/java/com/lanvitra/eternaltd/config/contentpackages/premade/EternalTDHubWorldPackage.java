/*
 * Premade definition of the lobby world package, which lists no level, wave or NPC files; its only
 * content is the etd_spawn container folder, whose subfolders are the worlds it bundles.
 */
package com.lanvitra.eternaltd.config.contentpackages.premade;

import com.lanvitra.eternaltd.config.contentpackages.ContentPackageConfigFields;

import java.util.List;

public class EternalTDHubWorldPackage extends ContentPackageConfigFields {
    public EternalTDHubWorldPackage() {
        super(
                "eternaltd_hub_world",
                true,
                "&2EternalTD Hub World",
                List.of("&fThe official EternalTD lobby world used for spawn, NPCs, and setup flow."),
                "https://nightbreak.io/plugin/eternaltd/"
        );
        setVersion(1);
        setNightbreakSlug("eternaltd-hub-world");
        setCategory(Category.FREE);
        // Keeps this package out of enable/disable toggles.
        setToggleable(false);
        setWorldContainerFolders(List.of("etd_spawn"));
    }
}
