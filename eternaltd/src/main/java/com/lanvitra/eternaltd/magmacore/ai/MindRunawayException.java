/*
 * Unchecked exception that carries a message together with a cause.
 */
package com.lanvitra.eternaltd.magmacore.ai;

public final class MindRunawayException extends RuntimeException {
    public MindRunawayException(String message, Throwable cause) {
        super(message, cause);
    }
}
