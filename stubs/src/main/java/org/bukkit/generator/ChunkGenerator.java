// Stand-in for the Paper server API.
package org.bukkit.generator;

/** A plain subclass generates nothing: an empty (void) world. */
public abstract class ChunkGenerator {
}
