/*
 * Reads config.yml once, in the constructor, into final fields, so picking up later edits means
 * building a new instance. It writes the default file if none exists, rereads the file from disk,
 * sets the log level, then turns each entry into a typed value: recipe names into NamespacedKey,
 * pad columns into TeleportPad, frame names into EntityType and material names into Material. The
 * getters and is-checks only read those fixed values.
 */
package dev.telsania.smartitemsort.plugin;

import java.util.List;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.ItemStack;

/**
 * The values of config.yml in the plugin's data folder, read once per load. The default file is
 * written from the jar when it is absent.
 */
public class SmartItemSortConfig {
    public SmartItemSortConfig(SmartItemSortPlugin plugin) {
        // Writes the jar's config.yml into the data folder only when no file is there, so edits
        // already made to it are kept.
        plugin.saveDefaultConfig();
        // Read from disk again, so a reload picks up edits.
        plugin.reloadConfig();
        FileConfiguration config = plugin.getConfig();

        // Set first, so the rest of the load logs at the configured level.
        plugin.setLevel(Level.parse(config.getString("logLevel", "INFO")));

        // Each getter given a second argument returns it when the key is absent, so a file without
        // these keys gives tickRate 20 and chunkLoadSearchDelay 100.
        this.tickRate = config.getLong("tickRate", 20);
        this.chunkLoadSearchDelay = config.getLong("chunkLoadSearchDelay", 100);
        this.bStats = config.getBoolean("bStats", false);
        this.maxTeleportDistance = config.getLong("maxTeleportDistance", 16);
        this.showActivity = config.getBoolean("showActivity", false);
        this.hideFrameWhenValid = config.getBoolean("hideFrameWhenValid", true);
        // Stream.toList gives unmodifiable lists, and the getters hand them out as they are, so
        // callers cannot change the loaded values.
        this.activationItemRecipes = config.getStringList("activationItemRecipes").stream()
            .map(NamespacedKey::fromString)
            .toList();
        // With a null default, an absent entry leaves the item null, and getActivationItem or
        // getToolItem then return null.
        this.activationItem = config.getItemStack("activationItem", null);
        this.toolItem = config.getItemStack("toolItem", null);
        // Each pad is a column of material names, top to bottom.
        this.teleportPads = config.getList("teleportPads").stream()
            .map(column -> TeleportPad.fromMaterialNames(((List<?>) column).stream().map(String::valueOf).toList()))
            .toList();
        // Enum valueOf needs the exact constant name, such as ITEM_FRAME, and throws on any other
        // name, which stops the whole constructor.
        this.itemSorterItemFrames = config.getStringList("itemSorterItemFrames").stream()
            .map(EntityType::valueOf)
            .toList();
        this.targetItemFrames = config.getStringList("targetItemFrames").stream()
            .map(EntityType::valueOf)
            .toList();
        this.targetAcceleration = config.getBoolean("targetAcceleration", true);
        // A carrot on a stick is the catch-all target unless the config names others.
        this.defaultTargetMaterials = config.isSet("defaultTargetMaterials")
            ? config.getStringList("defaultTargetMaterials").stream().map(Material::matchMaterial).toList()
            : List.of(Material.CARROT_ON_A_STICK);
        // There is no default here, so an absent customName stays null.
        this.customName = config.getString("customName");
        this.disableWhenPowered = config.getBoolean("disableWhenPowered", false);
    }

    public long getTickRate() {
        return this.tickRate;
    }

    public long getChunkLoadSearchDelay() {
        return this.chunkLoadSearchDelay;
    }

    public boolean getBStats() {
        return this.bStats;
    }

    public long getMaxTeleportDistance() {
        return this.maxTeleportDistance;
    }

    public boolean getShowActivity() {
        return this.showActivity;
    }

    public boolean getHideFrameWhenValid() {
        return this.hideFrameWhenValid;
    }

    public List<NamespacedKey> getActivationItemRecipes() {
        return this.activationItemRecipes;
    }

    public ItemStack getActivationItem() {
        return this.activationItem;
    }

    public ItemStack getToolItem() {
        return this.toolItem;
    }

    /**
     * True when any configured pad is at the block; with no pads configured it is always false.
     */
    public boolean isTeleportPad(Location blockLocation) {
        return this.teleportPads.stream().anyMatch(teleportPad -> teleportPad.isAt(blockLocation));
    }

    /**
     * Only item frames pass, so callers may cast to ItemFrame after this check.
     */
    public boolean isItemSorterItemFrame(Entity entity) {
        return entity instanceof ItemFrame && this.itemSorterItemFrames.contains(entity.getType());
    }

    /**
     * An entity type listed in both frame lists passes both checks.
     */
    public boolean isTargetItemFrame(Entity entity) {
        return entity instanceof ItemFrame && this.targetItemFrames.contains(entity.getType());
    }

    public boolean getTargetAcceleration() {
        return this.targetAcceleration;
    }

    /**
     * When defaultTargetMaterials is set to an empty list nothing passes here; only an absent key
     * falls back to the carrot on a stick.
     */
    public boolean isDefaultTargetMaterial(Material material) {
        return this.defaultTargetMaterials.contains(material);
    }

    public String getCustomName() {
        return this.customName;
    }

    public boolean getDisableWhenPowered() {
        return this.disableWhenPowered;
    }

    private final long tickRate;
    private final long chunkLoadSearchDelay;
    private final boolean bStats;
    private final long maxTeleportDistance;
    private final boolean showActivity;
    private final boolean hideFrameWhenValid;
    private final List<NamespacedKey> activationItemRecipes;
    private final ItemStack activationItem;
    private final ItemStack toolItem;
    private final List<TeleportPad> teleportPads;
    private final List<EntityType> itemSorterItemFrames;
    private final List<EntityType> targetItemFrames;
    private final boolean targetAcceleration;
    private final List<Material> defaultTargetMaterials;
    private final String customName;
    private final boolean disableWhenPowered;
}
