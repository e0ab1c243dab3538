/*
 * Outcome of a replace request: the requested generation and whether it was queued.
 */
package com.lanvitra.eternaltd.magmacore.ai;

public record SwapReceipt(long requestedGeneration, boolean queued) {}
