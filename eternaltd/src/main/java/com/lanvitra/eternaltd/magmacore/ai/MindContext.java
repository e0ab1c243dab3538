package com.lanvitra.eternaltd.magmacore.ai;

/**
 * What a sensor or program sees and acts through.
 */
public interface MindContext {
}
