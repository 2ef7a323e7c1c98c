package net.zenvanor.vortexsellchests.core.hooks.internal.types;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * A plugin that prices items.
 */
public interface ShopHook {

    /**
     * @return whether the item can be sold
     */
    boolean canSell(ItemStack item);

    /**
     * @return the price of one of the item for the owner
     */
    double getPrice(ItemStack item, UUID owner);
}
