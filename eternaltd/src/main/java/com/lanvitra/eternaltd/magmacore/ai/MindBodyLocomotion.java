/*
 * Locomotion kinds for a mind body, including a stationary one.
 */
package com.lanvitra.eternaltd.magmacore.ai;

public enum MindBodyLocomotion {
    GROUNDED,
    FLYING,
    AQUATIC,
    AMPHIBIOUS,
    STATIONARY
}
