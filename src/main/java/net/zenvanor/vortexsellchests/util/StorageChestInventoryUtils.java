package net.zenvanor.vortexsellchests.util;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Calculates how many items of a given type can be added to the player's storage contents
 * (hotbar + main inventory).
 */
public final class StorageChestInventoryUtils {

    private StorageChestInventoryUtils() {
    }

    /**
     * Maximum number of items that would fit into the player's storage inventory
     * given current contents and the item's max stack size.
     *
     * @param player Target player
     * @param item   Representative item (amount ignored; max stack size from type)
     * @return Capacity in item units
     */
    public static int getMaxFitAmount(Player player, ItemStack item) {
        ItemStack probe = item.clone();
        probe.setAmount(1);
        // The max stack size comes from the item kind, not from the passed amount.
        int maxStack = probe.getMaxStackSize();
        int space = 0;
        // Storage contents cover the hotbar and main inventory, not armor or off-hand slots.
        for (ItemStack invItem : player.getInventory().getStorageContents()) {
            if (invItem == null || invItem.getType() == Material.AIR) {
                // An empty slot counts a full stack. With max 64, two empty slots and a similar
                // stack of 50 give 64 + 64 + 14 = 142.
                space += maxStack;
            } else if (invItem.isSimilar(probe)) {
                space += maxStack - invItem.getAmount();
            }
        }
        return space;
    }

    /**
     * Number of empty slots in the storage area.
     *
     * @param player Target player
     * @return Empty slot count
     */
    public static int countEmptySlots(Player player) {
        int count = 0;
        for (ItemStack invItem : player.getInventory().getStorageContents()) {
            if (invItem == null || invItem.getType() == Material.AIR) {
                count++;
            }
        }
        return count;
    }

    /**
     * Whether the given item amount fits into the player's storage inventory.
     *
     * @param player Target player
     * @param item   Stack to add (amount used)
     * @return true if it fully fits
     */
    public static boolean hasSpace(Player player, ItemStack item) {
        // Unlike getMaxFitAmount, this uses the item's amount.
        return getMaxFitAmount(player, item) >= item.getAmount();
    }
}
