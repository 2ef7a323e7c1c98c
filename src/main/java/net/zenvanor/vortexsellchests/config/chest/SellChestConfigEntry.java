/*
 * Binds one sell chest type from YAML to the SellChestEntry interface, turning optional sections
 * into concrete answers. Feature flags are tested with Boolean.TRUE or Boolean.FALSE.equals, so an
 * unset flag falls to whichever default its getter chooses. getItem builds the chest item once,
 * tagged with the chest id in persistent data and with its name and lore taken from Lang text,
 * then hands out clones of it.
 */
package net.zenvanor.vortexsellchests.config.chest;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import net.zenvanor.vinject.annotation.yaml.Key;
import net.zenvanor.vinject.annotation.yaml.YamlId;
import net.zenvanor.vinject.annotation.yaml.YamlItem;
import net.zenvanor.vortexsellchests.api.VortexSellChestsApi;
import net.zenvanor.vortexsellchests.api.chest.FilterOptions;
import net.zenvanor.vortexsellchests.api.chest.SellChestEntry;
import net.zenvanor.vortexsellchests.api.chest.StorageOptions;
import net.zenvanor.vortexsellchests.core.text.AdventureUtils;
import net.zenvanor.vortexsellchests.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexsellchests.core.text.lang.Lang;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * A sell chest type, one top-level key of a file in the chests folder.
 * The features and their defaults follow {@link net.zenvanor.vortexsellchests.sellchest.SellChestEntryImpl}.
 */
@Getter
@Setter
@YamlItem
public class SellChestConfigEntry implements SellChestEntry {

    @YamlId
    private String id;

    @Key("Name")
    private String name;

    @Key("Description")
    private List<String> description = new ArrayList<>();

    @Key("Hologram Lines")
    private List<String> hologramLines = new ArrayList<>();

    @Key("Multiplier")
    private double multiplier = 1;

    @Key("Sell Time Ticks")
    private int sellTimeTicks = 20;

    @Key("Material")
    private Material chestMaterial = Material.CHEST;

    @Key("Rotation")
    private String rotation;

    @Key("Fuel")
    private FuelSettings fuel = new FuelSettings();

    @Key("Features")
    private FeatureSettings features = new FeatureSettings();

    /** The storage, filter and upgrade GUI references. */
    @Key("GUIS")
    private GuiSettings guiOptions = new GuiSettings();

    /** The main menu reference, "file.yml:id" of gui/main. */
    @Key("GUI")
    private String guiReference = "default.yml:default";

    /**
     * The cached item is not a YAML key and has no accessors. It is built on the first getItem
     * call and kept, so later changes to name, material or Lang text do not reach this instance.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private ItemStack item;

    public String getName() {
        return name != null ? name : id;
    }

    @Override
    public boolean useFuel() {
        // A missing Fuel section counts as fuel disabled.
        return fuel != null && fuel.isEnabled();
    }

    @Override
    public int getChunkRadius() {
        return features().getCollectionRadius();
    }

    @Override
    public double getSellTime() {
        // The tick count is returned unconverted, widened to double.
        return sellTimeTicks;
    }

    private FeatureSettings features() {
        return features != null ? features : new FeatureSettings();
    }

    /** Auto Sell defaults to true; a collector never sells. */
    @Override
    public boolean isCollectorChest() {
        FeatureSettings f = features();
        // For example, Auto Sell false makes a collector, and with both Auto Sell and Collector
        // unset the result is false.
        return Boolean.FALSE.equals(f.getAutoSell()) || Boolean.TRUE.equals(f.getCollector());
    }

    @Override
    public boolean isStorageChest() {
        // Storage and instant collection count only when explicitly true.
        return Boolean.TRUE.equals(features().getStorageChest());
    }

    @Override
    public boolean isInstantCollectionSupported() {
        return Boolean.TRUE.equals(features().getInstantCollection());
    }

    @Override
    public boolean isAutoDestroySupported() {
        // Auto destroy is on unless explicitly false, which includes when it is unset.
        return !Boolean.FALSE.equals(features().getAutoDestroy());
    }

    /** Without a Storage section the storage is disabled. */
    @Override
    public StorageOptions getStorageOptions() {
        StorageSettings storage = features().getStorage();
        if (storage == null) {
            // The fallback is a new object on each call, so changes made to it are not kept.
            storage = new StorageSettings();
            storage.setEnabled(false);
        }
        return storage;
    }

    /** Without a Filtering section filtering is enabled, whitelist by default. */
    @Override
    public FilterOptions getFilterOptions() {
        FilteringSettings filtering = features().getFiltering();
        return filtering != null ? filtering : new FilteringSettings();
    }

    /** Without an Upgrades section upgrades are disabled. */
    public UpgradeSettings getUpgrades() {
        UpgradeSettings upgrades = features().getUpgrades();
        if (upgrades == null) {
            upgrades = new UpgradeSettings();
            upgrades.setEnabled(false);
        }
        return upgrades;
    }

    @Override
    public ItemStack getItem() {
        if (item == null) {
            item = createItem();
        }
        // A clone, so callers can change the amount or meta without touching the cached item.
        return item.clone();
    }

    private ItemStack createItem() {
        ItemStack itemStack = new ItemStack(chestMaterial != null ? chestMaterial : Material.CHEST);
        ItemMeta meta = itemStack.getItemMeta();
        if (meta != null) {
            // The chest id is stored as a string under the API's sell chest key. Materials without
            // meta get no tag.
            meta.getPersistentDataContainer().set(VortexSellChestsApi.getSellChestNamespacedKey(), PersistentDataType.STRING, id);
            itemStack.setItemMeta(meta);
        }
        AdventureUtils.formatItemName(itemStack, Lang.getString("Sell Chest.Item Display Name"), new MiniMessagePlaceholder("name", getName()));

        List<String> lore = new ArrayList<>();
        lore.add(Lang.getString("Sell Chest.Item Description"));
        lore.add("");
        lore.add(Lang.getString("Sell Chest.Item Multiplier"));
        lore.add(Lang.getString("Sell Chest.Item Radius"));
        // The fuel time line is added only when fuel is in use.
        if (useFuel()) {
            lore.add(Lang.getString("Sell Chest.Item Fuel Time"));
        }

        List<String> finalLore = new ArrayList<>();
        for (String line : lore) {
            // A line containing <description> is repeated once per description line with the tag
            // replaced. For example, "<gray><description>" with [A, B] gives "<gray>A" and
            // "<gray>B". A null or empty description drops such a line.
            if (!line.contains("<description>")) {
                finalLore.add(line);
            } else if (description != null) {
                for (String descLine : description) {
                    finalLore.add(line.replace("<description>", descLine));
                }
            }
        }
        // Without a Fuel section, fuel_time shows 24, the same value FuelSettings starts with.
        AdventureUtils.formatItemLore(itemStack, finalLore,
                new MiniMessagePlaceholder("multiplier", String.valueOf(multiplier)),
                new MiniMessagePlaceholder("radius", String.valueOf(getChunkRadius())),
                new MiniMessagePlaceholder("fuel_time", String.valueOf(fuel != null ? fuel.getMaxFuelTime() : 24)));
        return itemStack;
    }
}
