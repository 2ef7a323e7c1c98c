package net.zenvanor.vortexsellchests.database.entity;

import lombok.Data;

import net.zenvanor.vinject.annotation.database.Column;
import net.zenvanor.vinject.annotation.database.Entity;
import net.zenvanor.vinject.annotation.database.Id;
import net.zenvanor.vortexsellchests.api.chest.FilterAction;
import net.zenvanor.vortexsellchests.util.ItemSerializationUtils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Filtered Item Entity
 * <p>
 * Represents a filtered item in the database.
 */
@Data
@Entity(table = "filters")
public class FilteredItem {

    @Id
    private Long id;

    @Column
    private Long sellChestId;

    /**
     * A length of 100000 leaves room for large serialized items, such as ones with heavy metadata.
     */
    @Column(length = 100000)
    private byte[] item;

    @Column
    private FilterAction action;

    /**
     * Holds the deserialized ItemStack so the item bytes are only deserialized once.
     */
    private ItemStack cachedItem;

    // Note: getId() is already provided by @Data from the id field

    /**
     * Get the action as a FilterAction enum.
     * Returns the action field directly since it's stored as an enum.
     * 
     * @return The filter action enum value
     */
    public FilterAction getActionEnum() {
        return action;
    }

    /**
     * Get the filtered item as an ItemStack.
     * Deserializes the item byte array if not already cached.
     * 
     * @return The filtered item ItemStack
     */
    public ItemStack toItemStack() {
        // Return cached item if already deserialized
        if (cachedItem != null) {
            // The same instance is returned on every call, so a caller that changes it also
            // changes the cached copy.
            return cachedItem;
        }

        // Deserialize and cache if raw data is available
        if (item != null && item.length > 0) {
            // Only non-empty bytes are deserialized; null or zero-length data falls through to
            // AIR.
            cachedItem = ItemSerializationUtils.deserialize(item);
            return cachedItem;
        }

        // Fallback: return AIR if no data available
        cachedItem = new ItemStack(Material.AIR);
        // AIR is cached too, so later calls return it without checking the bytes again.
        return cachedItem;
    }

    /**
     * Creates a FilteredItem from an ItemStack.
     * 
     * @param sellChestId The sell chest ID
     * @param itemStack The item stack to filter
     * @param action The filter action
     * @return The created FilteredItem
     */
    public static FilteredItem fromItemStack(Long sellChestId, ItemStack itemStack, FilterAction action) {
        FilteredItem filteredItem = new FilteredItem();
        filteredItem.setSellChestId(sellChestId);
        filteredItem.setAction(action);
        // The stack is serialized here, so later edits to itemStack do not reach this entity.
        filteredItem.setItem(ItemSerializationUtils.serialize(itemStack));
        // Note: cached field will be null initially, will be populated on first toItemStack() call
        return filteredItem;
    }

    /**
     * Creates a FilteredItem from an ItemStack with default IGNORE action.
     * 
     * @param sellChestId The sell chest ID
     * @param itemStack The item stack to filter
     * @return The created FilteredItem
     */
    public static FilteredItem fromItemStack(Long sellChestId, ItemStack itemStack) {
        return fromItemStack(sellChestId, itemStack, FilterAction.IGNORE);
    }

}
