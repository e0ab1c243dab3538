// Stand-in for the Paper server API.
package org.bukkit.potion;

public final class PotionEffectType {
    /**
     * Only this one effect type exists in this stub, unlike Bukkit, which defines one for every
     * vanilla effect.
     */
    public static final PotionEffectType GLOWING = new PotionEffectType("GLOWING");
    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    @Override public String toString() { return "PotionEffectType[" + name + "]"; }
}
