/*
 * Fuel options of a sell chest type, read as a YAML item. Fuel is off unless enabled, while item
 * adding and purchase start allowed.
 */
package net.zenvanor.vortexsellchests.config.chest;

import lombok.Data;

import net.zenvanor.vinject.annotation.yaml.Key;
import net.zenvanor.vinject.annotation.yaml.YamlItem;

@Data
@YamlItem
public class FuelSettings {
    @Key("Enabled")
    private boolean enabled = false;

    @Key("Max Fuel Time")
    private int maxFuelTime = 24;

    @Key("Allow Item Add")
    private boolean allowItemAdd = true;

    @Key("Allow Purchase")
    private boolean allowPurchase = true;
}
