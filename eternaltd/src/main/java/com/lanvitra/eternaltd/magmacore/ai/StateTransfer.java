/*
 * Options for how state carries over when a program is replaced.
 */
package com.lanvitra.eternaltd.magmacore.ai;

public enum StateTransfer {
    NONE,
    COMPATIBLE,
    PERSISTENT_ONLY
}
