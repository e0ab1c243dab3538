package com.lanvitra.eternaltd.magmacore.ai;

/**
 * State of a mind as returned by MindHandle.inspect.
 */
public final class MindSnapshot {
}
