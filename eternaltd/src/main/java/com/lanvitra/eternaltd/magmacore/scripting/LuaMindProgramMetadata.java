/*
 * Immutable metadata for a program: identifier, revision and module names, with the module list
 * copied unmodifiably.
 */
package com.lanvitra.eternaltd.magmacore.scripting;

import java.util.List;

record LuaMindProgramMetadata(
        String identifier,
        long revision,
        List<String> modules) {
    LuaMindProgramMetadata {
        modules = List.copyOf(modules);
    }
}
