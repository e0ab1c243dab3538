package com.lanvitra.eternaltd.magmacore.match;

/**
 * Outcome of PendingMatch.complete.
 */
public enum AdmissionResult {
    /**
     * Every other value means the player was not admitted.
     */
    ADMITTED,
    /**
     * The request was already cancelled, timed out or completed.
     */
    CANCELLED,
    PLAYER_OFFLINE,
    ALREADY_IN_MATCH,
    /**
     * The match's player is not one of the requested players.
     */
    NOT_REQUESTED
}
