package com.lanvitra.eternaltd.magmacore.ai;

/**
 * Handle for a running mind.
 */
public interface MindHandle extends AutoCloseable {
    /**
     * Attaches a body to this mind.
     */
    void attachBody(MobBody body);

    void detachBody();

    void suspendBody();

    void setPaused(boolean paused);

    /**
     * Requests replacement of the running program.
     */
    SwapReceipt replace(MindProgram program, StateTransfer transfer);

    MindSnapshot inspect();

    /**
     * Overrides close without a throws clause, so try-with-resources needs no checked-exception
     * handling.
     */
    @Override
    void close();
}
