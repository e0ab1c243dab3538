// Stand-in for the Paper server API.
package org.bukkit.entity;

/**
 * Only nineteen types exist in this stub, whereas Paper's enum lists every entity type of the
 * game.
 */
public enum EntityType {
    PLAYER(Player.class),
    ARMOR_STAND(ArmorStand.class),
    ITEM_DISPLAY(ItemDisplay.class),
    SKELETON(Skeleton.class),
    PHANTOM(Phantom.class),
    SHEEP(Sheep.class),
    PIGLIN_BRUTE(PiglinBrute.class),
    GUARDIAN(Guardian.class),
    CREEPER(Creeper.class),
    VILLAGER(Villager.class),
    POLAR_BEAR(PolarBear.class),
    BLAZE(Blaze.class),
    ENDERMAN(Enderman.class),
    CAVE_SPIDER(CaveSpider.class),
    SILVERFISH(Silverfish.class),
    ZOMBIE(Zombie.class),
    HUSK(Husk.class),
    SPIDER(Spider.class),
    SHULKER(Shulker.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() { return entityClass; }

    /** The type whose entity class is exactly the given class, or null. */
    public static EntityType fromClass(Class<?> cls) {
        for (EntityType type : values()) if (type.entityClass == cls) return type;
        return null;
    }
}
