package net.zenvanor.vortexsellchests.api.booster;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for managing boosters from external plugins.
 * <p>
 * Use {@link net.zenvanor.vortexsellchests.api.VortexSellChestsApi#getBoosterManager()}
 * to access this service.
 */
public interface BoosterManager {

    /**
     * Activates a global booster (affects all applicable chests).
     *
     * @param boosterTypeId The ID of the booster type to activate
     * @param duration      Duration in milliseconds
     * @return The activated booster, or null if the type doesn't exist
     */
    @Nullable
    Booster activateGlobalBooster(@NotNull String boosterTypeId, long duration);

    /**
     * Activates a player-specific booster.
     *
     * @param player        The player to give the booster to
     * @param boosterTypeId The ID of the booster type to activate
     * @param duration      Duration in milliseconds
     * @return The activated booster, or null if the type doesn't exist
     */
    @Nullable
    Booster activatePlayerBooster(@NotNull UUID player, @NotNull String boosterTypeId, long duration);

    /**
     * Deactivates a booster by its instance ID.
     *
     * @param boosterId The booster instance ID
     * @return true if the booster was found and removed
     */
    boolean deactivateBooster(@NotNull UUID boosterId);

    /**
     * Deactivates all boosters of a specific type.
     *
     * @param boosterTypeId The booster type ID
     * @return The number of boosters deactivated
     */
    int deactivateAllByType(@NotNull String boosterTypeId);

    /**
     * Deactivates all boosters.
     *
     * @return The number of boosters deactivated
     */
    int deactivateAll();

    /**
     * Gets all active global boosters.
     *
     * @return List of active global boosters
     */
    @NotNull
    List<Booster> getActiveGlobalBoosters();

    /**
     * Gets all active boosters for a player (includes global boosters).
     *
     * @param player The player
     * @return List of active boosters
     */
    @NotNull
    List<Booster> getActivePlayerBoosters(@NotNull UUID player);

    /**
     * Gets all active boosters (global and player-specific).
     *
     * @return List of all active boosters
     */
    @NotNull
    List<Booster> getAllActiveBoosters();

    /**
     * Gets the combined sell multiplier for a player.
     * <p>
     * Includes all applicable boosters (global + player).
     *
     * @param player The player
     * @return The combined multiplier (1.0 = no bonus)
     */
    double getCombinedSellMultiplier(@NotNull UUID player);

    /**
     * Gets the combined collection multiplier for a player.
     *
     * @param player The player
     * @return The combined multiplier (1.0 = no bonus)
     */
    double getCombinedCollectionMultiplier(@NotNull UUID player);

    /**
     * Gets all available booster type IDs.
     *
     * @return List of booster type IDs
     */
    @NotNull
    List<String> getAvailableBoosterTypes();

    /**
     * Checks if a booster type exists.
     *
     * @param boosterTypeId The booster type ID
     * @return true if the type exists
     */
    boolean boosterTypeExists(@NotNull String boosterTypeId);
}
