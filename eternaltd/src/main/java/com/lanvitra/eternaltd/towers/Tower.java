/*
 * Represents one placeable tower in a level session: its shop item, its spawned entity on a grid
 * square, its upgrades, its model and its pricing. The constructor builds the shop item, and that
 * item's persistent data key lets getItemStackTower turn a held item back into a fresh tower of
 * the matching type. build places the tower, spawning the entity and, when the model plugin is on,
 * a custom model tied to the upgrade level. upgrade raises the level, armor, name and model
 * together, and remove undoes placement. Prices come from a base cost plus a surcharge that grows
 * with how many towers the session holds.
 */
package com.lanvitra.eternaltd.towers;

import com.lanvitra.eternaltd.EternalTD;
import com.lanvitra.eternaltd.MetadataHandler;
import com.lanvitra.eternaltd.api.TowerPlaceEvent;
import com.lanvitra.eternaltd.config.GridSquare;
import com.lanvitra.eternaltd.level.LevelSession;
import com.lanvitra.eternaltd.magmacore.util.ChatColorConverter;
import com.lanvitra.eternaltd.magmacore.util.ItemStackGenerator;
import com.lanvitra.eternaltd.thirdparty.CustomModel;
import com.lanvitra.eternaltd.towers.damagetowers.BasicDamageTower;
import com.lanvitra.eternaltd.towers.supporttowers.SpyglassSupportTower;
import com.lanvitra.eternaltd.towers.supporttowers.SugarSupportTower;
import com.lanvitra.eternaltd.towers.supporttowers.transformationtowers.ArmorCrusherTower;
import com.lanvitra.eternaltd.towers.supporttowers.transformationtowers.BeamGeneratorTower;
import com.lanvitra.eternaltd.towers.supporttowers.transformationtowers.ExplosionFactoryTower;
import com.lanvitra.eternaltd.towers.supporttowers.transformationtowers.GoldMineTower;
import com.lanvitra.eternaltd.towers.supporttowers.transformationtowers.IceBoxTower;
import com.lanvitra.eternaltd.towers.supporttowers.transformationtowers.NapalmDispenser;
import com.lanvitra.eternaltd.towers.supporttowers.transformationtowers.ObsidianQuarryTower;
import com.lanvitra.eternaltd.util.SpecialEntitySpawn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;

public class Tower {
    @Getter
    private final ElementalAttunement originalElementalAttunement;
    private final String towerModelID;
    @Getter
    protected LevelSession levelSession;
    @Getter
    protected String name;
    @Getter
    protected Material itemStackMaterial;
    @Getter
    protected EntityType towerEntityType;
    @Getter
    protected LivingEntity livingEntity;
    @Getter
    protected GridSquare gridSquare;
    /**
     * Starts at 1, matching the "[1]" name set in build; upgrade increments it and picks armor and
     * model by it.
     */
    protected int upgradeLevel = 1;
    protected String persistentMetadataKey = null;
    protected List<String> extraItemStackInfo;
    protected ArmorStand elementalAttunementDisplay = null;
    protected CustomModel towerModel = null;
    private int cost;
    @Getter
    private ItemStack itemStack;
    @Getter
    private NamespacedKey namespacedKey;
    @Getter
    private List<ElementalAttunement> bonusElementalAttunements = new ArrayList<>();
    @Getter
    @Setter
    private ElementalAttunement currentElementalAttunement = null;
    /**
     * -1 never equals an upgrade level, so the first updateModel call always builds a model;
     * afterwards it records the level the current model was made for.
     */
    private int currentModelLevel = -1;
    /**
     * Stays true until 100 ticks after build; while true, getSellValue returns purchasePrice
     * instead of the depreciated value.
     */
    @Getter
    private boolean purchaseGracePeriod = true;
    /**
     * Used only as the grace-period sell value; it stays 0 unless set through the setter.
     */
    @Setter
    private int purchasePrice = 0;

    public Tower(LevelSession levelSession, String name, int cost, Material itemStackMaterial, EntityType towerEntityType, String persistentMetadataKey, ElementalAttunement elementalAttunement, String towerModelID) {
        this.levelSession = levelSession;
        this.name = name;
        this.cost = cost;
        this.itemStackMaterial = itemStackMaterial;
        this.towerEntityType = towerEntityType;
        this.persistentMetadataKey = persistentMetadataKey;
        this.towerModelID = towerModelID;
        // The bonus list starts out holding the original attunement, and the current attunement
        // starts equal to it.
        this.bonusElementalAttunements.add(elementalAttunement);
        this.originalElementalAttunement = elementalAttunement;
        this.currentElementalAttunement = this.originalElementalAttunement;
        // Must run after persistentMetadataKey and cost are assigned, since the item's lore and
        // data key are built from them.
        generateItemStack();
    }

    /**
     * Checks the item's persistent data against each tower type's static key in a fixed order and
     * returns a new, unplaced tower of the first match. A null item, an item without meta, or one
     * with no known key gives null.
     */
    public static Tower getItemStackTower(ItemStack itemStack, LevelSession levelSession) {
        if (itemStack == null) return null;
        if (!itemStack.hasItemMeta()) return null;
        ItemMeta itemMeta = itemStack.getItemMeta();
        if (itemMeta.getPersistentDataContainer().has(BasicDamageTower.getStaticKey(), PersistentDataType.STRING))
            return new BasicDamageTower(levelSession);
        if (itemMeta.getPersistentDataContainer().has(ArmorCrusherTower.getStaticKey(), PersistentDataType.STRING))
            return new ArmorCrusherTower(levelSession);
        if (itemMeta.getPersistentDataContainer().has(BeamGeneratorTower.getStaticKey(), PersistentDataType.STRING))
            return new BeamGeneratorTower(levelSession);
        if (itemMeta.getPersistentDataContainer().has(ExplosionFactoryTower.getStaticKey(), PersistentDataType.STRING))
            return new ExplosionFactoryTower(levelSession);
        if (itemMeta.getPersistentDataContainer().has(GoldMineTower.getStaticKey(), PersistentDataType.STRING))
            return new GoldMineTower(levelSession);
        if (itemMeta.getPersistentDataContainer().has(IceBoxTower.getStaticKey(), PersistentDataType.STRING))
            return new IceBoxTower(levelSession);
        if (itemMeta.getPersistentDataContainer().has(SpyglassSupportTower.getStaticKey(), PersistentDataType.STRING))
            return new SpyglassSupportTower(levelSession);
        if (itemMeta.getPersistentDataContainer().has(SugarSupportTower.getStaticKey(), PersistentDataType.STRING))
            return new SugarSupportTower(levelSession);
        if (itemMeta.getPersistentDataContainer().has(ObsidianQuarryTower.getStaticKey(), PersistentDataType.STRING))
            return new ObsidianQuarryTower(levelSession);
        if (itemMeta.getPersistentDataContainer().has(NapalmDispenser.getStaticKey(), PersistentDataType.STRING))
            return new NapalmDispenser(levelSession);
        if (itemMeta.getPersistentDataContainer().has(Barricade.getStaticKey(), PersistentDataType.STRING))
            return new Barricade(levelSession);
        return null;
    }

    public void upgrade() {
        // The new cost is four times the stored base cost, not getCost with its surcharge; e.g.
        // base 10 becomes 40, so the next upgrade would cost 160.
        cost = getUpgradeCost();
        upgradeLevel++;
        // Levels 2 to 6 swap in leather, iron, gold, diamond and netherite armor. Beyond 6 the
        // armor is left as it was, but the name and model still update.
        switch (upgradeLevel) {
            case 2:
                livingEntity.getEquipment().setHelmet(ItemStackGenerator.generateItemStack(Material.LEATHER_HELMET));
                livingEntity.getEquipment().setChestplate(ItemStackGenerator.generateItemStack(Material.LEATHER_CHESTPLATE));
                livingEntity.getEquipment().setLeggings(ItemStackGenerator.generateItemStack(Material.LEATHER_LEGGINGS));
                livingEntity.getEquipment().setBoots(ItemStackGenerator.generateItemStack(Material.LEATHER_BOOTS));
                break;
            case 3:
                livingEntity.getEquipment().setHelmet(ItemStackGenerator.generateItemStack(Material.IRON_HELMET));
                livingEntity.getEquipment().setChestplate(ItemStackGenerator.generateItemStack(Material.IRON_CHESTPLATE));
                livingEntity.getEquipment().setLeggings(ItemStackGenerator.generateItemStack(Material.IRON_LEGGINGS));
                livingEntity.getEquipment().setBoots(ItemStackGenerator.generateItemStack(Material.IRON_BOOTS));
                break;
            case 4:
                livingEntity.getEquipment().setHelmet(ItemStackGenerator.generateItemStack(Material.GOLDEN_HELMET));
                livingEntity.getEquipment().setChestplate(ItemStackGenerator.generateItemStack(Material.GOLDEN_CHESTPLATE));
                livingEntity.getEquipment().setLeggings(ItemStackGenerator.generateItemStack(Material.GOLDEN_LEGGINGS));
                livingEntity.getEquipment().setBoots(ItemStackGenerator.generateItemStack(Material.GOLDEN_BOOTS));
                break;
            case 5:
                livingEntity.getEquipment().setHelmet(ItemStackGenerator.generateItemStack(Material.DIAMOND_HELMET));
                livingEntity.getEquipment().setChestplate(ItemStackGenerator.generateItemStack(Material.DIAMOND_CHESTPLATE));
                livingEntity.getEquipment().setLeggings(ItemStackGenerator.generateItemStack(Material.DIAMOND_LEGGINGS));
                livingEntity.getEquipment().setBoots(ItemStackGenerator.generateItemStack(Material.DIAMOND_BOOTS));
                break;
            case 6:
                livingEntity.getEquipment().setHelmet(ItemStackGenerator.generateItemStack(Material.NETHERITE_HELMET));
                livingEntity.getEquipment().setChestplate(ItemStackGenerator.generateItemStack(Material.NETHERITE_CHESTPLATE));
                livingEntity.getEquipment().setLeggings(ItemStackGenerator.generateItemStack(Material.NETHERITE_LEGGINGS));
                livingEntity.getEquipment().setBoots(ItemStackGenerator.generateItemStack(Material.NETHERITE_BOOTS));
                break;
        }
        livingEntity.setCustomName(name + "[" + upgradeLevel + "]");
        updateModel();
    }

    /**
     * Rebuilds the custom model only when the model plugin is on, the tower has a model id, and
     * the model was not already made for this level. The old model is removed before a new one is
     * spawned so two never overlap.
     */
    protected void updateModel() {

        if (!EternalTD.freeMinecraftModelsEnabled) return;

        if (towerModelID == null) return;

        if (currentModelLevel == upgradeLevel) return;

        if (towerModel != null)
            towerModel.remove();

        // The barricade id is used as is; other ids get a suffix for the level, e.g. the id plus
        // "stone" at level 1, and any level past 6 reuses the redstone variant.
        if (towerModelID.equals("barricade")) {
            towerModel = CustomModel.generateCustomModel(livingEntity, towerModelID, name);
        } else
            switch (upgradeLevel) {
                case 1:
                    towerModel = CustomModel.generateCustomModel(livingEntity, towerModelID + "stone", name);
                    break;
                case 2:
                    towerModel = CustomModel.generateCustomModel(livingEntity, towerModelID + "gold", name);
                    break;
                case 3:
                    towerModel = CustomModel.generateCustomModel(livingEntity, towerModelID + "diamond", name);
                    break;
                case 4:
                    towerModel = CustomModel.generateCustomModel(livingEntity, towerModelID + "emerald", name);
                    break;
                case 5:
                    towerModel = CustomModel.generateCustomModel(livingEntity, towerModelID + "netherite", name);
                    break;
                case 6:
                    towerModel = CustomModel.generateCustomModel(livingEntity, towerModelID + "redstone", name);
                    break;
                default:
                    towerModel = CustomModel.generateCustomModel(livingEntity, towerModelID + "redstone", name);
                    break;
            }
        // Recorded even when generation returned null, so a failed model is not retried until the
        // level changes. A successful generation also removes the spawned living entity, leaving
        // the model in its place.
        this.currentModelLevel = upgradeLevel;
        if (towerModel != null)
            towerModel.setName(name + "[" + upgradeLevel + "]");
    }

    /**
     * Lore shows getCost, which already includes the surcharge for the session's current tower
     * count, so the shown price is fixed when the item is made.
     */
    protected void generateItemStack() {
        itemStack = ItemStackGenerator.generateItemStack(itemStackMaterial, name, new ArrayList<>(Arrays.asList(
                ChatColorConverter.convert("&6Cost: " + getCost()),
                ChatColorConverter.convert("&6Elemental Attunement: " + getOriginalElementalAttunement().inGameDisplay)))
        );

        ItemMeta itemMeta = itemStack.getItemMeta();
        // The key name and the stored string are both persistentMetadataKey; getItemStackTower
        // only tests that the key is present.
        namespacedKey = new NamespacedKey(MetadataHandler.PLUGIN, persistentMetadataKey);
        itemMeta.getPersistentDataContainer().set(namespacedKey, PersistentDataType.STRING, persistentMetadataKey);
        itemStack.setItemMeta(itemMeta);
    }

    /**
     * Appends extraItemStackInfo to the lore set by generateItemStack. It must therefore run after
     * that and after a subclass has filled extraItemStackInfo; each call adds the lines again.
     */
    protected void modifyItemStack() {
        ItemMeta itemMeta = itemStack.getItemMeta();
        List<String> currentLore = itemMeta.getLore();
        currentLore.addAll(extraItemStackInfo);
        itemMeta.setLore(currentLore);
        itemStack.setItemMeta(itemMeta);
    }

    public boolean build(Location location) {
        // The grid square is assigned before the place event, so it is already set even when a
        // listener cancels and false is returned with no entity spawned.
        gridSquare = levelSession.getLevelPathfinding().toGrid(location);
        if (!TowerPlaceEvent.TowerPlaceEventCaller.call(this)) return false;
        livingEntity = SpecialEntitySpawn.spawnTower(towerEntityType, location, name + " [1]");
        gridSquare.setTower(this);
        // Runs after the entity spawns, because model generation takes its location from that
        // entity.
        updateModel();
        // After 100 ticks, about five seconds at the normal 20 ticks per second, selling stops
        // refunding purchasePrice.
        new BukkitRunnable() {
            @Override
            public void run() {
                purchaseGracePeriod = false;
            }
        }.runTaskLater(MetadataHandler.PLUGIN, 100);
        return true;
    }

    public int getUpgradeCost() {
        return cost * 4;
    }

    /**
     * Frees the grid square and marks it as a valid path again, so enemies can route through it
     * once the tower is gone.
     */
    public void remove() {
        livingEntity.remove();
        gridSquare.setTower(null);
        gridSquare.setValidPath(true);
        if (elementalAttunementDisplay != null) elementalAttunementDisplay.remove();
        if (this.towerModel != null) this.towerModel.remove();
    }

    /**
     * During the grace period a sale returns purchasePrice; after it, 75% of getCost truncated,
     * e.g. 50 gives 37.
     */
    public int getSellValue() {
        if (this.purchaseGracePeriod)
            return purchasePrice;
        else
            return (int) (getCost() * 0.75);
    }

    public int getCost() {
        // Without a session there is no tower count, so only the base cost is returned.
        if (levelSession == null) return cost;
        return cost + getPriceIncrease(levelSession.getTowers().size());
    }

    /**
     * For when the player has a lot of towers, the prices will increase
     *
     * @param towerCount number of towers currently in the level
     * @return extra cost added to the tower price
     */
    public static int getPriceIncrease(int towerCount) {
        // Below 15 towers there is no surcharge. From 15 on it is 1.2 times floor(count / 10),
        // truncated: e.g. 15 gives floor(1.5) = 1, then 1.2, so 1; 25 gives 2.4, so 2.
        if (towerCount < 15) return 0;
        return (int) (1.2 * Math.floor(towerCount / 10d));
    }

}
