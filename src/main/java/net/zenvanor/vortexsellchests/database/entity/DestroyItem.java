/*
 * Database row for one item that a sell chest destroys, stored as serialized bytes next to the
 * chest's id. fromItemStack builds a row to save, and toItemStack turns the stored bytes back into
 * an item once and then reuses it.
 */
package net.zenvanor.vortexsellchests.database.entity;

import lombok.Data;

import net.zenvanor.vinject.annotation.database.Column;
import net.zenvanor.vinject.annotation.database.Entity;
import net.zenvanor.vinject.annotation.database.Id;
import net.zenvanor.vortexsellchests.util.ItemSerializationUtils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * An item that a sell chest destroys.
 */
@Data
@Entity(table = "destroy_items")
public class DestroyItem {

    @Id
    private Long id;

    @Column
    private Long sellChestId;

    @Column(length = 100000)
    private byte[] item;

    /**
     * Holds the deserialized ItemStack so the item bytes are only deserialized once.
     */
    private ItemStack cachedItem;

    public ItemStack toItemStack() {
        if (cachedItem == null) {
            // Missing or empty bytes give an air stack, not null. Later calls return this same
            // stack object rather than a copy, so any change a caller makes to it shows up on the
            // next call.
            cachedItem = item != null && item.length > 0 ? ItemSerializationUtils.deserialize(item) : new ItemStack(Material.AIR);
        }
        return cachedItem;
    }

    public static DestroyItem fromItemStack(Long sellChestId, ItemStack itemStack) {
        DestroyItem destroyItem = new DestroyItem();
        destroyItem.setSellChestId(sellChestId);
        destroyItem.setItem(ItemSerializationUtils.serialize(itemStack));
        return destroyItem;
    }
}
