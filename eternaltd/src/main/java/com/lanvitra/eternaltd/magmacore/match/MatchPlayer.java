package com.lanvitra.eternaltd.magmacore.match;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;

import org.bukkit.entity.Player;

/**
 * A player taking part in a match; also keeps which match each player is in, by player id.
 */
public class MatchPlayer {
    /**
     * Keyed by UUID rather than by Player, so an entry still matches after the player rejoins with
     * a new Player object, until release.
     */
    private static final Map<UUID, MatchInstance> matches = new HashMap<>();
    @Getter
    private final Player player;

    public MatchPlayer(Player player) {
        this.player = player;
    }

    /**
     * Null when the player is not in a match.
     */
    public static MatchInstance getMatch(Player player) {
        return matches.get(player.getUniqueId());
    }

    /**
     * Frees the player for a new match; called when the match ends.
     */
    public static void release(Player player) {
        matches.remove(player.getUniqueId());
    }

    /**
     * Package-private so that admission goes through PendingMatch.complete; a second call replaces
     * the player's earlier entry.
     */
    static void register(Player player, MatchInstance matchInstance) {
        matches.put(player.getUniqueId(), matchInstance);
    }
}
