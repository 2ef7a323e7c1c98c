package net.zenvanor.vortexsellchests.booster;

import java.util.UUID;

import lombok.Getter;

import net.zenvanor.vortexsellchests.api.booster.Booster;
import net.zenvanor.vortexsellchests.booster.config.BoosterConfigEntry;

import org.jetbrains.annotations.Nullable;

/**
 * Implementation of the Booster interface.
 * Tracks booster state, timing, and multiplier values.
 */
@Getter
public class BoosterImpl implements Booster {

    /**
     * A fresh random id per instance. The manager and boss bar maps key on it, so two boosters of
     * the same type never collide.
     */
    private final UUID id = UUID.randomUUID();
    private final String boosterTypeId;
    private final String displayName;
    private final double sellMultiplier;
    private final double collectionMultiplier;
    private final long totalDuration;
    private final boolean stackable;
    private final boolean bossBarEnabled;
    private final BoosterConfigEntry configEntry;

    @Nullable
    private final UUID owner;

    private final long startTime;

    /**
     * Not final: extend() is the only place that moves it.
     */
    private long endTime;

    /**
     * Create a new booster instance with the given parameters.
     *
     * @param configEntry    The booster configuration entry defining multipliers and settings
     * @param durationMillis The duration of the booster in milliseconds
     * @param owner          The owner UUID (null for global boosters)
     */
    public BoosterImpl(BoosterConfigEntry configEntry, long durationMillis, @Nullable UUID owner) {
        this.boosterTypeId = configEntry.getId();
        this.displayName = configEntry.getName();
        this.sellMultiplier = configEntry.getSellMultiplier();
        this.collectionMultiplier = configEntry.getCollectionMultiplier();
        this.totalDuration = durationMillis;
        this.stackable = configEntry.isStackable();
        this.bossBarEnabled = configEntry.getBossBar().isEnabled();
        this.configEntry = configEntry;
        this.owner = owner;
        // Wall-clock time, so remaining time and progress follow the system clock rather than
        // server ticks.
        this.startTime = System.currentTimeMillis();
        this.endTime = this.startTime + durationMillis;
    }

    @Override
    public long getRemainingTime() {
        long remaining = endTime - System.currentTimeMillis();
        // Clamped at zero, so callers never see a negative remaining time once the booster has
        // expired.
        return Math.max(0, remaining);
    }

    @Override
    public boolean isGlobal() {
        return owner == null;
    }

    @Override
    public boolean isExpired() {
        return System.currentTimeMillis() >= endTime;
    }

    @Override
    public double getProgress() {
        // A booster of zero duration reports expired at once and returns 0 here.
        if (isExpired()) {
            return 0.0;
        }

        long elapsed = System.currentTimeMillis() - startTime;
        // Runs from 1.0 at start towards 0.0 at the end. For example, a 60000 ms booster 15000 ms
        // in gives 0.75. extend() widens the span without moving startTime, so the value jumps up
        // after an extension.
        double progress = 1.0 - ((double) elapsed / (double) (endTime - startTime));

        return Math.max(0.0, Math.min(1.0, progress));
    }

    @Override
    public void extend(long additionalMillis) {
        // Adds to the current end, not to now. For example, 10 s left plus 60000 ms gives 70 s
        // left.
        this.endTime += additionalMillis;
    }

    /**
     * Get the start time of this booster.
     *
     * @return The system time in milliseconds when this booster was created
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Get the end time of this booster.
     *
     * @return The system time in milliseconds when this booster will expire
     */
    public long getEndTime() {
        return endTime;
    }
}
