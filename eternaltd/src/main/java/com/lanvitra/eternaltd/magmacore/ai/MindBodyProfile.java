package com.lanvitra.eternaltd.magmacore.ai;

/**
 * How a body moves.
 */
public final class MindBodyProfile {
}
