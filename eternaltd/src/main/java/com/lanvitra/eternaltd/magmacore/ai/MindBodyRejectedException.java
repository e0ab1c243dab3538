/*
 * Unchecked IllegalStateException subtype that passes only a message upward.
 */
package com.lanvitra.eternaltd.magmacore.ai;

public final class MindBodyRejectedException extends IllegalStateException {
    public MindBodyRejectedException(String message) {
        super(message);
    }
}
