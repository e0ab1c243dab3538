package com.lanvitra.eternaltd.magmacore.ai;

/**
 * Whether the body is navigating, and its last progress (null when idle).
 */
public record MindNavigationStatus(boolean navigating, MindNavigationProgress progress) {
    /**
     * Not navigating and no progress, so callers must handle a null progress.
     */
    public static MindNavigationStatus idle() {
        return new MindNavigationStatus(false, null);
    }
}
