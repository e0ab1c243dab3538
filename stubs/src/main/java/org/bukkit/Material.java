// Stand-in for the Paper server API.
package org.bukkit;

public enum Material {
    AIR,
    GRASS_BLOCK,
    OBSIDIAN,
    GOLD_ORE,
    NETHERITE_BLOCK,
    BEACON,
    TNT,
    OAK_FENCE,
    WHITE_CONCRETE,
    ORANGE_CONCRETE,
    YELLOW_CONCRETE,
    GRAY_CONCRETE,
    CYAN_CONCRETE,
    PURPLE_CONCRETE,
    BLUE_CONCRETE,
    BROWN_CONCRETE,
    GREEN_CONCRETE,
    RED_CONCRETE,
    BLACK_CONCRETE,
    ARROW(false, 64),
    SPYGLASS(false, 1),
    SUGAR(false, 64),
    SHIELD(false, 1),
    SNOWBALL(false, 16),
    BLAZE_POWDER(false, 64),
    ARMOR_STAND(false, 16),
    LEATHER_HELMET(false, 1),
    LEATHER_CHESTPLATE(false, 1),
    LEATHER_LEGGINGS(false, 1),
    LEATHER_BOOTS(false, 1),
    IRON_HELMET(false, 1),
    IRON_CHESTPLATE(false, 1),
    IRON_LEGGINGS(false, 1),
    IRON_BOOTS(false, 1),
    GOLDEN_HELMET(false, 1),
    GOLDEN_CHESTPLATE(false, 1),
    GOLDEN_LEGGINGS(false, 1),
    GOLDEN_BOOTS(false, 1),
    DIAMOND_HELMET(false, 1),
    DIAMOND_CHESTPLATE(false, 1),
    DIAMOND_LEGGINGS(false, 1),
    DIAMOND_BOOTS(false, 1),
    NETHERITE_HELMET(false, 1),
    NETHERITE_CHESTPLATE(false, 1),
    NETHERITE_LEGGINGS(false, 1),
    NETHERITE_BOOTS(false, 1);

    private final boolean block;
    private final int maxStackSize;

    Material() {
        this(true, 64);
    }

    Material(boolean block, int maxStackSize) {
        this.block = block;
        this.maxStackSize = maxStackSize;
    }

    public boolean isBlock() { return block; }
    public boolean isAir() { return this == AIR; }
    public int getMaxStackSize() { return maxStackSize; }

    public static Material matchMaterial(String name) {
        try {
            // Bukkit strips only a leading lower-case minecraft: prefix, turns each run of
            // whitespace into one underscore and drops other non-word characters. This stub
            // removes MINECRAFT: anywhere after upper-casing, replaces single spaces only and lets
            // a null name fail with NullPointerException.
            return valueOf(name.trim().toUpperCase(java.util.Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
