package net.zenvanor.vortexsellchests.api.chest;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Definition of one chest type, looked up by getId() through SellChestManager.getSellChestData and
 * returned by SellChest.getData().
 */
public interface SellChestEntry {

    String getId();
    String getName();
    Material getChestMaterial();
    boolean useFuel();
    int getChunkRadius();
    List<String> getHologramLines();
    ItemStack getItem();

    double getMultiplier();
    double getSellTime();

    /**
     * The collector and storage flags are independent booleans, so a type may report both, either
     * or neither.
     */
    boolean isCollectorChest();
    boolean isStorageChest();

    StorageOptions getStorageOptions();
    FilterOptions getFilterOptions();
    GuiOptions getGuiOptions();

    /**
     * Gets the rotation mode for this chest type.
     * @return "NONE", "TWOWAY", or "4WAY"
     */
    String getRotation();

    /**
     * Checks if this chest type supports instant collection.
     * Collector chests support this by default, storage chests only if enabled.
     * @return true if instant collection is supported
     */
    boolean isInstantCollectionSupported();

    /**
     * Checks if this chest type supports auto-destroy of non-sellable items.
     * Only storage chests support this feature.
     * @return true if auto-destroy is supported
     */
    boolean isAutoDestroySupported();
}
