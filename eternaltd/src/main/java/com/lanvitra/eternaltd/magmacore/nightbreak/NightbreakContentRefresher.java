package com.lanvitra.eternaltd.magmacore.nightbreak;

import com.lanvitra.eternaltd.magmacore.util.Logger;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Fetches the remote version and access of packages off the main thread, at most once per cooldown
 * for each plug-in and key.
 */
public class NightbreakContentRefresher {
    /**
     * Shared by every plug-in and keyed "pluginName:key". A concurrent map, since callers may be
     * on different threads.
     */
    private static final Map<String, Long> lastRefreshMillis = new ConcurrentHashMap<>();

    private NightbreakContentRefresher() {
    }

    /**
     * The packages are read on the calling thread; each one the filter accepts and that has a slug is
     * refreshed on a background thread and then handed to onRefreshed (on that thread). Without a
     * token nothing is fetched and the cooldown does not start.
     */
    public static <P extends AbstractNightbreakContentPackage> void refreshAsyncIfDue(
            JavaPlugin plugin, String key, Duration cooldown, Supplier<? extends Collection<? extends P>> packages,
            Predicate<? super P> filter, Consumer<? super P> onRefreshed) {
        if (!NightbreakAccount.hasToken()) return;
        long now = System.currentTimeMillis();
        boolean[] due = {false};
        // compute is atomic per key, so of two concurrent callers only one sees the refresh as
        // due. The array carries the result out of the lambda.
        lastRefreshMillis.compute(plugin.getName() + ":" + key, (ignored, last) -> {
            // With a 10-minute cooldown and a refresh 4 minutes ago, this skips and keeps the old
            // time.
            if (last != null && now - last < cooldown.toMillis()) return last;
            // The cooldown starts when the refresh is started, even if every fetch later fails.
            due[0] = true;
            return now;
        });
        if (!due[0]) return;
        // A copy, so the background thread never iterates the caller's collection.
        List<P> snapshot = new ArrayList<>(packages.get());
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            for (P pack : snapshot) {
                String slug = pack.getNightbreakSlug();
                // The filter and getNightbreakSlug run on the background thread.
                if (slug == null || slug.isEmpty() || !filter.test(pack)) continue;
                try {
                    pack.setCachedAccessInfo(NightbreakAccount.fetchAccessInfo(slug));
                } catch (IOException exception) {
                    Logger.warn("Failed to check " + slug + " with the content service: " + exception.getMessage());
                    // A failed package is skipped without onRefreshed, and the rest are still
                    // checked.
                    continue;
                }
                onRefreshed.accept(pack);
            }
        });
    }

    public static void resetRefreshCooldown(JavaPlugin plugin, String key) {
        // The next refreshAsyncIfDue for this plug-in and key then runs at once.
        lastRefreshMillis.remove(plugin.getName() + ":" + key);
    }
}
