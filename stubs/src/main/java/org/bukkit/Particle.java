// Stand-in for the Paper server API.
package org.bukkit;

public enum Particle {
    EXPLOSION, DUST, FLAME;

    public static class DustOptions {
        /**
         * Both arguments are dropped here; Paper keeps them for getColor and getSize.
         */
        public DustOptions(Color color, float size) {
        }
    }
}
