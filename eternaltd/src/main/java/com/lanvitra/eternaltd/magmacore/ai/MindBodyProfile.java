package com.lanvitra.eternaltd.magmacore.ai;

/**
 * How a body moves.
 */
public record MindBodyProfile(MindBodyLocomotion locomotion) {}
