/*
 * Item storage of one sell chest, counting each ItemStack with an int. The capacity is reported as
 * a long, and the storage can be opened for a player.
 */
package net.zenvanor.vortexsellchests.api.chest;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface SellChestStorage {
    Map<ItemStack, Integer> getItems();

    int addItem(ItemStack itemStack);

    /**
     * Returns an int, as the single-argument overload does.
     */
    int addItem(ItemStack itemStack, int amount);

    void removeItem(ItemStack itemStack, int requiredAmount);

    long getMaxItemCount();

    void open(Player player);
}
