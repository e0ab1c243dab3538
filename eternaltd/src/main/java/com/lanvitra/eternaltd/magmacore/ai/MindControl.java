/*
 * Control kinds: move, look, jump, target, attack, item use, generic action.
 */
package com.lanvitra.eternaltd.magmacore.ai;

public enum MindControl {
    MOVE,
    LOOK,
    JUMP,
    TARGET,
    ATTACK,
    USE_ITEM,
    ACTION
}
