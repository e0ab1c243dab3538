// Stand-in for the Paper server API.
package org.bukkit.potion;

public class PotionEffect {
    /**
     * Keeps none of its arguments; Bukkit's stores type, duration and amplifier and returns them.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
    }
}
