package net.zenvanor.vortexsellchests.api.booster;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Represents an active booster.
 */
public interface Booster {

    /**
     * Gets the unique identifier of this booster instance.
     *
     * @return The booster instance ID
     */
    UUID getId();

    /**
     * Gets the booster type identifier.
     *
     * @return The booster type ID
     */
    String getBoosterTypeId();

    /**
     * Gets the display name.
     *
     * @return The display name
     */
    String getDisplayName();

    /**
     * Gets the sell multiplier bonus.
     *
     * @return The sell multiplier
     */
    double getSellMultiplier();

    /**
     * Gets the collection multiplier bonus.
     *
     * @return The collection multiplier
     */
    double getCollectionMultiplier();

    /**
     * Gets the remaining duration in milliseconds.
     *
     * @return Remaining time in milliseconds
     */
    long getRemainingTime();

    /**
     * Gets the total duration in milliseconds.
     *
     * @return Total duration in milliseconds
     */
    long getTotalDuration();

    /**
     * Gets the player UUID this booster is assigned to.
     *
     * @return The player UUID, or null if global
     */
    @Nullable
    UUID getOwner();

    /**
     * Checks if this is a global booster.
     *
     * @return true if global, false if assigned to a specific player
     */
    boolean isGlobal();

    /**
     * Checks if this booster has expired.
     *
     * @return true if expired
     */
    boolean isExpired();

    /**
     * Checks if this booster stacks with other boosters of the same type.
     *
     * @return true if stackable
     */
    boolean isStackable();

    /**
     * Checks if this booster shows a boss bar.
     *
     * @return true if boss bar is enabled
     */
    boolean isBossBarEnabled();

    /**
     * Gets the progress percentage (0-1).
     *
     * @return Progress as decimal (1 = just started, 0 = expired)
     */
    double getProgress();

    /**
     * Extends the duration of this booster.
     *
     * @param additionalTime Additional time in milliseconds
     */
    void extend(long additionalTime);
}
