package com.lanvitra.eternaltd.magmacore.match;

import com.lanvitra.eternaltd.MetadataHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Reserves players for a match that is still being prepared. While reserved, or once admitted, a
 * player cannot be requested again. The reservation ends by complete, cancel or the timeout.
 * Main thread only.
 */
public class PendingMatch {
    private static final Map<UUID, PendingMatch> pendingPlayers = new HashMap<>();
    private final List<Player> players;
    private final List<Consumer<CancelReason>> cancelListeners = new ArrayList<>();
    private BukkitTask timeoutTask;
    // Set by the first complete or cancel; every later call returns early, so listeners fire once.
    private boolean finished = false;

    private PendingMatch(List<Player> players) {
        // A copy, so later changes to the caller's list do not change who is reserved; List.copyOf
        // throws on null elements.
        this.players = List.copyOf(players);
    }

    /**
     * Null when a player is already in a match or in another pending request.
     */
    public static PendingMatch request(List<Player> players, long timeoutTicks) {
        // Every player is checked before any is reserved, so a refused request reserves nobody.
        for (Player player : players)
            if (MatchPlayer.getMatch(player) != null || pendingPlayers.containsKey(player.getUniqueId())) return null;
        PendingMatch pendingMatch = new PendingMatch(players);
        // Scheduled before the players are reserved, so a refused task leaves nothing reserved.
        pendingMatch.timeoutTask = Bukkit.getScheduler().runTaskLater(MetadataHandler.PLUGIN,
                () -> pendingMatch.cancel(CancelReason.TIMEOUT), timeoutTicks);
        for (Player player : players) pendingPlayers.put(player.getUniqueId(), pendingMatch);
        return pendingMatch;
    }

    /**
     * A listener added after the request has finished is never called.
     */
    public void onCancel(Consumer<CancelReason> listener) {
        cancelListeners.add(listener);
    }

    /**
     * Safe to call again, also from inside a cancel listener: only the first call releases the
     * players and notifies the listeners. Does nothing after a successful complete.
     */
    public void cancel() {
        cancel(CancelReason.CANCELLED);
    }

    /**
     * The timeout runs this on the main thread, because runTaskLater schedules onto it.
     */
    private void cancel(CancelReason reason) {
        if (finished) return;
        finished = true;
        release();
        // Iterates a copy, so a listener that adds another listener does not break the loop; the
        // added one is not called for this cancel.
        for (Consumer<CancelReason> listener : new ArrayList<>(cancelListeners)) listener.accept(reason);
    }

    /**
     * Admits the match's player when it is one of the requested players; the others are released.
     * A refusal leaves the request pending, to be cancelled by the caller.
     */
    public AdmissionResult complete(MatchInstance matchInstance) {
        // Also returned after an earlier successful complete, since both paths set finished.
        if (finished) return AdmissionResult.CANCELLED;
        Player player = matchInstance.getMatchPlayer().getPlayer();
        if (players.stream().noneMatch(requested -> requested.getUniqueId().equals(player.getUniqueId())))
            return AdmissionResult.NOT_REQUESTED;
        // Refusals up to here leave finished false and the timeout armed, so the request can still
        // time out or be completed again.
        if (!player.isOnline()) return AdmissionResult.PLAYER_OFFLINE;
        if (MatchPlayer.getMatch(player) != null) return AdmissionResult.ALREADY_IN_MATCH;
        // Set before registering, so a timeout or cancel arriving later returns early and does not
        // release an admitted player.
        finished = true;
        release();
        MatchPlayer.register(player, matchInstance);
        return AdmissionResult.ADMITTED;
    }

    private void release() {
        timeoutTask.cancel();
        // The two-argument remove only drops entries that still point to this request, leaving any
        // other request's reservation in place.
        for (Player player : players) pendingPlayers.remove(player.getUniqueId(), this);
    }

    public enum CancelReason {
        TIMEOUT,
        CANCELLED
    }
}
