package com.lanvitra.eternaltd.magmacore.ai;

/**
 * An action a program asks its body to perform.
 */
public final class MindActionRequest {
}
