package net.zenvanor.vortexsellchests.api.chest;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages chest types and placed chests; other plugins reach it through
 * VortexSellChestsApi.getSellChestManager().
 */
public interface SellChestManager {


    /**
     * Registered chest types. getSellChestData(id) returns null for an id that has no type.
     */
    @NotNull Set<SellChestEntry> getAllSellChestData();

    @Nullable SellChestEntry getSellChestData(@NotNull String id);

    /**
     * Get a sell chest by its block
     * @param block The block of the sell chest
     * @return SellChest if found, null otherwise
     */
    default @Nullable SellChest getSellChest(@NotNull Block block) {
        // Resolves through the block's location, so an implementation of the Location variant also
        // covers lookups by block.
        return getSellChest(block.getLocation());
    }

    /**
     * Get a sell chest by its location
     * @param location The location of the sell chest
     * @return SellChest if found, null otherwise
     */
    @Nullable SellChest getSellChest(@NotNull Location location);

    /**
     * Creates a new sellchest at a location with a given entry, saving it to the database and updating holograms
     * @param entry - The entry of the sellchest
     * @param location - Where the sellchest should be created
     * @param player - The player who is placing the sellchest
     */
    void createSellChest(@NotNull SellChestEntry entry, @NotNull Location location, Player player);


    void removeSellChest(SellChest sellChest);

    /**
     * Get all active chests
     * Do not use this in listeners or tasks that run frequently, as it can cause performance issues.
     * Keep this in commands or admin tools only.
     * This method fetches data from the database, not from the cache.
     * @return Set of active chests
     */
    @NotNull Set<SellChest> getAllActiveChests();

    /**
     * Delete inactive chests from the database
     * This method is useful for cleaning up the database
     * @return The number of deleted chests
     */
    int pruneDatabase();
}
