package com.lanvitra.eternaltd.magmacore.ai;

/**
 * A failure reported to MindFailureListener.
 */
public final class MindFailure {
}
