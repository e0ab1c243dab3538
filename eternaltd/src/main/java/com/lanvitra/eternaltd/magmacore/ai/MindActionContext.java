package com.lanvitra.eternaltd.magmacore.ai;

/**
 * The body and game tick an action request is made in.
 */
public final class MindActionContext {
}
