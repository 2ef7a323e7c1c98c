package net.zenvanor.vortexsellchests.database.entity;

import lombok.Data;

import net.zenvanor.vinject.annotation.database.Column;
import net.zenvanor.vinject.annotation.database.Entity;
import net.zenvanor.vinject.annotation.database.Id;
import net.zenvanor.vortexsellchests.util.ItemSerializationUtils;

import org.bukkit.inventory.ItemStack;

/**
 * One item type stored in a sell chest: the item (kept with amount 1) and how many are stored.
 */
@Data
@Entity(table = "storage_items")
public class StorageItem {

    @Id
    private Long id;

    @Column
    private Long chestId;

    @Column(length = 100000)
    private byte[] item;

    @Column
    private int amount;

    /**
     * Holds the deserialized ItemStack so the item bytes are only deserialized once.
     */
    private ItemStack cachedItem;

    /**
     * @return A copy of the stored item (amount 1), or null when there is no item data
     */
    public ItemStack toItemStack() {
        if (cachedItem == null && item != null && item.length > 0) {
            cachedItem = ItemSerializationUtils.deserialize(item);
        }
        return cachedItem != null ? cachedItem.clone() : null;
    }

    public static StorageItem fromItemStack(Long chestId, ItemStack itemStack) {
        ItemStack single = itemStack.clone();
        single.setAmount(1);
        StorageItem storageItem = new StorageItem();
        storageItem.setChestId(chestId);
        storageItem.setItem(ItemSerializationUtils.serialize(single));
        storageItem.setAmount(itemStack.getAmount());
        return storageItem;
    }
}
