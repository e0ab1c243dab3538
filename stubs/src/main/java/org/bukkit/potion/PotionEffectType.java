// Stand-in for the Paper server API.
package org.bukkit.potion;

public final class PotionEffectType {
    public static final PotionEffectType SPEED = new PotionEffectType("SPEED");
    public static final PotionEffectType SLOWNESS = new PotionEffectType("SLOWNESS");
    public static final PotionEffectType GLOWING = new PotionEffectType("GLOWING");
    public static final PotionEffectType INVISIBILITY = new PotionEffectType("INVISIBILITY");
    public static final PotionEffectType RESISTANCE = new PotionEffectType("RESISTANCE");
    public static final PotionEffectType FIRE_RESISTANCE = new PotionEffectType("FIRE_RESISTANCE");
    public static final PotionEffectType WEAKNESS = new PotionEffectType("WEAKNESS");
    public static final PotionEffectType POISON = new PotionEffectType("POISON");
    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    @Override public String toString() { return "PotionEffectType[" + name + "]"; }
}
