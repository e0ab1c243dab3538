/*
 * Per-callback limits on CPU nanoseconds and instruction count, both required to be positive.
 * DEFAULT allows 50,000,000 ns (50 ms) and 50,000 instructions, and a zero or negative limit
 * throws IllegalArgumentException.
 */
package com.lanvitra.eternaltd.magmacore.ai;

public record MindRunawayPolicy(long maxCpuNanosPerCallback, long maxInstructionsPerCallback) {
    public static final MindRunawayPolicy DEFAULT = new MindRunawayPolicy(50_000_000L, 50_000L);

    public MindRunawayPolicy {
        if (maxCpuNanosPerCallback <= 0L || maxInstructionsPerCallback <= 0L)
            throw new IllegalArgumentException("Mind runaway limits must be positive");
    }
}
