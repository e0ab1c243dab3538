package com.lanvitra.eternaltd.magmacore.match;

/**
 * A running match that a PendingMatch can admit its player into.
 */
public interface MatchInstance {
    /**
     * Checked against the requested players; a mismatch gives NOT_REQUESTED.
     */
    MatchPlayer getMatchPlayer();
}
