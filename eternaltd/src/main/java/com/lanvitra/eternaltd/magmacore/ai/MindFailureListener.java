/*
 * Callback for mind failures; IGNORE is a shared listener that does nothing.
 */
package com.lanvitra.eternaltd.magmacore.ai;

@FunctionalInterface
public interface MindFailureListener {
    MindFailureListener IGNORE = failure -> {
    };

    void onFailure(MindFailure failure);
}
