/*
 * Reasons a mind stops, from completion to handle closure.
 */
package com.lanvitra.eternaltd.magmacore.ai;

public enum MindStopReason {
    COMPLETED,
    PREEMPTED,
    PROGRAM_REPLACED,
    ENTITY_REMOVED,
    CALLBACK_FAILED,
    HANDLE_CLOSED
}
