package com.lanvitra.eternaltd.magmacore.ai;

/**
 * Names a typed entry of a mind's memory.
 */
public final class MindMemoryKey<T> {
}
