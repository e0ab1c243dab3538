package com.lanvitra.eternaltd.magmacore.ai;

/**
 * A failure reported to MindFailureListener.
 */
public record MindFailure(String message, Throwable cause) {}
