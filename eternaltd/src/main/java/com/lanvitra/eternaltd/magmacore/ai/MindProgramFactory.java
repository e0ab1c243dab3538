/*
 * Functional interface supplying a MindProgram from instantiate().
 */
package com.lanvitra.eternaltd.magmacore.ai;

@FunctionalInterface
public interface MindProgramFactory {
    MindProgram instantiate();
}
