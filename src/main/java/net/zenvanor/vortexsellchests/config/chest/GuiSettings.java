/*
 * Holds three GUI references read from YAML, each defaulting to a tier-one entry in default.yml,
 * and turns each into its filter, storage or upgrade config through the GuiConfigManager singleton
 * whenever a getter is called.
 */
package net.zenvanor.vortexsellchests.config.chest;

import lombok.Data;

import net.zenvanor.vinject.annotation.yaml.Key;
import net.zenvanor.vinject.annotation.yaml.YamlItem;
import net.zenvanor.vortexsellchests.api.chest.GuiOptions;
import net.zenvanor.vortexsellchests.config.gui.GuiConfigManager;

@YamlItem
@Data
public class GuiSettings implements GuiOptions {

    @Key("Storage")
    private String storageGuiReference = "default.yml:tier1_storage";

    @Key("Filter")
    private String filterGuiReference = "default.yml:tier1_filter";

    @Key("Upgrade")
    private String upgradeGuiReference = "default.yml:tier1_upgrade";

    @Override
    public FilterGuiConfig getFilterGuiConfig() {
        // Nothing is cached here, so each call asks the manager afresh with the current reference
        // string.
        return GuiConfigManager.getInstance().getFilterGuiSettings(filterGuiReference);
    }

    @Override
    public StorageGuiConfig getStorageGuiConfig() {
        return GuiConfigManager.getInstance().getStorageGuiSettings(storageGuiReference);
    }

    @Override
    public UpgradeGuiConfig getUpgradeGuiConfig() {
        return GuiConfigManager.getInstance().getUpgradeGuiSettings(upgradeGuiReference);
    }

}
