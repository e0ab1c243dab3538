package com.lanvitra.eternaltd.magmacore.ai;

import java.util.Set;

/**
 * The kinds of control a body accepts.
 */
public record MindBodyCapabilities(Set<MindControl> controls) {
    public MindBodyCapabilities {
        controls = Set.copyOf(controls);
    }
}
