/*
 * Prices items from the Essentials worth table, ignoring the owner argument, and treats an item as
 * sellable only when that price is above zero.
 */
package net.zenvanor.vortexsellchests.core.hooks.plugin.essentials;

import java.math.BigDecimal;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import com.earth2me.essentials.IEssentials;
import net.zenvanor.vortexsellchests.core.hooks.internal.types.ShopHook;

import org.bukkit.inventory.ItemStack;

/**
 * Prices items by EssentialsX's worth: an item sells when its worth is above zero.
 */
@RequiredArgsConstructor
public class EssentialsShopHook implements ShopHook {

    private final IEssentials essentials;

    @Override
    public boolean canSell(ItemStack item) {
        return getPrice(item, null) > 0;
    }

    @Override
    public double getPrice(ItemStack item, UUID owner) {
        BigDecimal worth = essentials.getWorth().getPrice(essentials, item);
        // An item with no worth entry gives null, which becomes 0, so canSell rejects it.
        return worth == null ? 0 : worth.doubleValue();
    }
}
