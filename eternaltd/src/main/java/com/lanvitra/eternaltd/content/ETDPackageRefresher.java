/*
 * Starts a background check of every registered package against the remote catalog, at most once
 * per five-minute cooldown under a fixed key; reset clears that cooldown so the next call runs.
 */
package com.lanvitra.eternaltd.content;

import com.lanvitra.eternaltd.MetadataHandler;
import com.lanvitra.eternaltd.magmacore.nightbreak.NightbreakContentRefresher;

import java.time.Duration;

public class ETDPackageRefresher {
    private static final Duration REFRESH_COOLDOWN = Duration.ofMinutes(5);
    private static final String CATALOG_KEY = "nightbreak-packages";
    private ETDPackageRefresher() {}

    public static void refreshContentAndAccess() {
        NightbreakContentRefresher.refreshAsyncIfDue(MetadataHandler.PLUGIN, CATALOG_KEY, REFRESH_COOLDOWN,
                ETDPackage.getEtdPackages()::values, pack -> true, pack -> {});
    }

    public static void reset() {
        NightbreakContentRefresher.resetRefreshCooldown(MetadataHandler.PLUGIN, CATALOG_KEY);
    }
}
