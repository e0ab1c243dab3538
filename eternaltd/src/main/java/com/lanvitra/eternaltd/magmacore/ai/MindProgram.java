package com.lanvitra.eternaltd.magmacore.ai;

/**
 * A program a mind runs; it is handed its context each tick.
 */
public interface MindProgram {
}
