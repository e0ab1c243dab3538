/*
 * Named sensor with a sense callback on a MindContext; intervalTicks defaults to 1.
 */
package com.lanvitra.eternaltd.magmacore.ai;

public interface MindSensor {
    String identifier();

    default int intervalTicks() {
        return 1;
    }

    void sense(MindContext context);
}
