// Stand-in for the Paper server API.
package org.bukkit;

public enum Particle {
    EXPLOSION, EXPLOSION_EMITTER, DUST, FLAME, SMOKE, CRIT, HEART, CLOUD, END_ROD, SNOWFLAKE, HAPPY_VILLAGER, ENCHANT, PORTAL, SOUL_FIRE_FLAME;

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }

        public Color getColor() { return color; }
        public float getSize() { return size; }
    }
}
