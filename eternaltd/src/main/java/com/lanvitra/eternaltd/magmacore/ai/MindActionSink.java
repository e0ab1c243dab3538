package com.lanvitra.eternaltd.magmacore.ai;

/**
 * Action lane through which a program requests actions within a given context.
 */
@FunctionalInterface
public interface MindActionSink {
    MindActionResult request(MindActionContext context, MindActionRequest request);

    /**
     * Fallback sink that refuses every request regardless of context.
     */
    static MindActionSink rejecting() {
        return (context, request) -> MindActionResult.REJECTED;
    }
}
