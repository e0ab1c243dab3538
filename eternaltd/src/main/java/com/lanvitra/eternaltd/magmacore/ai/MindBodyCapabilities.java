package com.lanvitra.eternaltd.magmacore.ai;

/**
 * The kinds of control a body accepts.
 */
public final class MindBodyCapabilities {
}
