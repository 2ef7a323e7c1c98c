/*
 * A stored ItemStack paired with an int amount that can be replaced.
 */
package net.zenvanor.vortexsellchests.api.chest;

import org.bukkit.inventory.ItemStack;

public interface StoredItem {
    ItemStack getItemStack();
    int getItemAmount();

    void updateAmount(int newAmount);
}
