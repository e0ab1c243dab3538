package com.lanvitra.eternaltd.magmacore.ai;

/**
 * Names a typed entry of a mind's memory.
 */
public record MindMemoryKey<T>(String name, Class<T> type) {}
