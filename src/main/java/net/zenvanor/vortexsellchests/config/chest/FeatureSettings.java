/*
 * Maps the per-chest feature block of a chest's YAML definition, covering toggles, the collection
 * radius and the nested storage, filtering and upgrade settings.
 */
package net.zenvanor.vortexsellchests.config.chest;

import lombok.Data;

import net.zenvanor.vinject.annotation.yaml.Key;
import net.zenvanor.vinject.annotation.yaml.YamlItem;

@Data
@YamlItem
public class FeatureSettings {
    /**
     * The toggles use Boolean rather than boolean, so a key the loader leaves unset stays null
     * instead of false.
     */
    @Key("Auto Sell")
    private Boolean autoSell;

    @Key("Collector")
    private Boolean collector;

    @Key("Storage Chest")
    private Boolean storageChest;

    /**
     * Unlike the toggles, this falls back to 1 when nothing is set.
     */
    @Key("Collection Radius")
    private int collectionRadius = 1;

    @Key("Instant Collection")
    private Boolean instantCollection;

    @Key("Auto Destroy")
    private Boolean autoDestroy;

    @Key("Storage")
    private StorageSettings storage;

    @Key("Filtering")
    private FilteringSettings filtering;

    @Key("Upgrades")
    private UpgradeSettings upgrades;

}
