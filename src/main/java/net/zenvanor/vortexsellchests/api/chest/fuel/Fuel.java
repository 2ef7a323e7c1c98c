package net.zenvanor.vortexsellchests.api.chest.fuel;

import org.bukkit.inventory.ItemStack;

/**
 * getType returns one of three fixed strings rather than an enum, so compare by string value.
 */
public interface Fuel {
    String getId();
    String getType(); // "GENERIC", "BOOSTER", or "SPECIFIC"
    long fuelTime();
    ItemStack getItem(); // The ItemStack representation of this fuel
}
