package net.zenvanor.vortexsellchests.config.gui;

import lombok.Getter;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vinject.annotation.lifecycle.PostConstruct;
import net.zenvanor.vortexsellchests.config.chest.FilterGuiConfigImpl;
import net.zenvanor.vortexsellchests.config.chest.FuelGuiSettings;
import net.zenvanor.vortexsellchests.config.chest.MainGuiSettings;
import net.zenvanor.vortexsellchests.config.chest.StorageGuiConfigImpl;
import net.zenvanor.vortexsellchests.config.chest.UpgradeGuiConfigImpl;

@Component
public class GuiConfigManager {

    @Inject private MainGuiConfig mainConfigs;
    @Inject private StorageGuiConfig storageConfigs;
    @Inject private FilterGuiConfig filterConfigs;
    @Inject private UpgradeGuiConfig upgradeConfigs;
    @Inject private FuelGuiConfig fuelConfigs;

    /**
     * Set only in loadConfigs, so this stays null until the container has constructed the
     * component.
     */
    @Getter
    private static GuiConfigManager instance;

    @PostConstruct
    public void loadConfigs() {
        instance = this;
    }

    /**
     * These lookups return null when the reference is null or empty, or when no config matches.
     * Only the fuel lookups fall back to a default.
     */
    public MainGuiSettings getGuiSettings(String reference) {
        String id = extractId(reference);
        return id == null ? null : mainConfigs.getGui(id);
    }

    public StorageGuiConfigImpl getStorageGuiSettings(String reference) {
        String id = extractId(reference);
        return id == null ? null : storageConfigs.getGui(id);
    }

    public FilterGuiConfigImpl getFilterGuiSettings(String reference) {
        String id = extractId(reference);
        return id == null ? null : filterConfigs.getGui(id);
    }

    public UpgradeGuiConfigImpl getUpgradeGuiSettings(String reference) {
        String id = extractId(reference);
        return id == null ? null : upgradeConfigs.getGui(id);
    }

    /**
     * Returns a specific fuel GUI configuration by ID.
     *
     * @param reference The full reference (e.g. "vortexsellchests:gui/fuel/my_custom_fuel_gui")
     * @return The FuelGuiSettings, the default fallback if not found, or null if the reference is empty
     */
    public FuelGuiSettings getFuelGuiSettings(String reference) {
        String id = extractId(reference);
        if (id == null) return null;

        // 1. Try to find specific config
        FuelGuiSettings settings = fuelConfigs.getGui(id);
        // A missing specific config falls back to "default_fuel", which is itself null if that
        // file is absent.
        if (settings != null) return settings;

        // 2. Fallback to default if not found
        return fuelConfigs.getGui("default_fuel");
    }

    /**
     * Reduces a reference to its last segment. The namespace is stripped first, then the path:
     * "vortexsellchests:gui/fuel/my_gui" gives "my_gui". A plain ID is returned unchanged.
     */
    private String extractId(String reference) {
        if (reference == null || reference.isEmpty()) return null;
        String id = reference;

        // Clean namespace if present
        if (id.contains(":")) {
            id = id.substring(id.lastIndexOf(":") + 1);
        }

        // Clean path if present, keeping only the last segment
        if (id.contains("/")) {
            id = id.substring(id.lastIndexOf("/") + 1);
        }

        return id;
    }

    /**
     * Gets the fuel GUI settings configured for a specific chest type.
     * Follows the [chest_type]_fuel naming convention.
     * 
     * @param chestTypeId The ID of the chest type (e.g. "hopper_chest")
     * @return The configured FuelGuiSettings or the default fallback if specific config is missing
     */
    public FuelGuiSettings getFuelGuiSettingsForChest(String chestTypeId) {
        // "hopper_chest" looks up "hopper_chest_fuel". A null chestTypeId becomes "null_fuel" and
        // so ends at the default.
        String fuelGuiId = chestTypeId + "_fuel";
        FuelGuiSettings settings = fuelConfigs.getGui(fuelGuiId);
        if (settings != null) return settings;
        return fuelConfigs.getGui("default_fuel");
    }

    /**
     * These setters replace the injected configs, so later lookups use whatever was set last.
     */
    public void setMainConfigs(MainGuiConfig mainConfigs) { this.mainConfigs = mainConfigs; }
    public void setStorageConfigs(StorageGuiConfig storageConfigs) { this.storageConfigs = storageConfigs; }
    public void setFilterConfigs(FilterGuiConfig filterConfigs) { this.filterConfigs = filterConfigs; }
    public void setUpgradeConfigs(UpgradeGuiConfig upgradeConfigs) { this.upgradeConfigs = upgradeConfigs; }
    public void setFuelConfigs(FuelGuiConfig fuelConfigs) { this.fuelConfigs = fuelConfigs; }
}
