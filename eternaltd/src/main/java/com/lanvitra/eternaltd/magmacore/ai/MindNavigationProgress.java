/*
 * Record pairing a game tick with a position; a null position throws NullPointerException.
 */
package com.lanvitra.eternaltd.magmacore.ai;

import java.util.Objects;

public record MindNavigationProgress(long gameTick, MindPosition position) {
    public MindNavigationProgress {
        Objects.requireNonNull(position, "position");
    }
}
