package com.lanvitra.eternaltd.magmacore.ai;

/**
 * Result of requesting an action from the body.
 */
public enum MindActionResult {
    /**
     * The rejecting() fallbacks always produce REJECTED and never DEFERRED.
     */
    ACCEPTED,
    DEFERRED,
    REJECTED
}
