/*
 * Keeps timed sell and collection boosters in a concurrent map keyed by booster id and turns them
 * into per-player multipliers. Activation resolves the type's config entry and a duration, then
 * either extends a matching non-stackable booster or creates a new one and asks the boss bar
 * manager to build its bar. A repeating task scans the map each second, refreshing bars of live
 * boosters and removing expired ones. Expiry and every deactivation path go through removeBooster,
 * so a booster and its bar leave together.
 */
package net.zenvanor.vortexsellchests.booster;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.Setter;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vinject.annotation.lifecycle.OnDestroy;
import net.zenvanor.vinject.annotation.lifecycle.PostConstruct;
import net.zenvanor.vortexsellchests.VortexSellChests;
import net.zenvanor.vortexsellchests.api.booster.Booster;
import net.zenvanor.vortexsellchests.api.booster.BoosterManager;
import net.zenvanor.vortexsellchests.booster.bossbar.BoosterBossBarManager;
import net.zenvanor.vortexsellchests.booster.config.BoosterConfig;
import net.zenvanor.vortexsellchests.booster.config.BoosterConfigEntry;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of the BoosterManager interface.
 * Manages active boosters, expiration checking, and multiplier calculations.
 */
@Component(registerSubclasses = BoosterManager.class)
public class BoosterManagerImpl implements BoosterManager {

    /**
     * Used as the owning plugin when scheduling the expiration task.
     */
    @Inject
    @Setter
    private VortexSellChests plugin;

    /**
     * Source of booster types, looked up by id on every activation.
     */
    @Inject
    @Setter
    private BoosterConfig boosterConfig;

    /**
     * Receives create, update and remove calls keyed by the same booster id as activeBoosters.
     */
    @Inject
    @Setter
    private BoosterBossBarManager bossBarManager;

    /**
     * All currently active boosters, keyed by their unique ID.
     */
    private final Map<UUID, BoosterImpl> activeBoosters = new ConcurrentHashMap<>();

    /**
     * Task that runs every second to check for expired boosters.
     */
    private BukkitTask expirationTask;

    /**
     * As a post-construct hook it runs after injection, so plugin and boosterConfig are set before
     * the task is scheduled and the type count is logged.
     */
    @PostConstruct
    private void init() {
        startExpirationTask();
        Bukkit.getLogger().info("[VortexSellChests] Booster Manager initialized with " + 
                boosterConfig.getBoosters().size() + " booster types.");
    }

    /**
     * Start the repeating task that checks for expired boosters every second.
     * Also updates boss bar progress for active boosters.
     */
    private void startExpirationTask() {
        // The first run is 20 ticks after scheduling, then every 20 ticks. Expired ids are only
        // collected during the scan and removed in a second loop afterwards.
        expirationTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            List<UUID> expiredIds = new ArrayList<>();

            for (Map.Entry<UUID, BoosterImpl> entry : activeBoosters.entrySet()) {
                BoosterImpl booster = entry.getValue();

                // An expired booster gets no bar update; its bar goes away with removeBooster.
                if (booster.isExpired()) {
                    expiredIds.add(entry.getKey());
                } else {
                    // Update boss bar progress
                    bossBarManager.updateBossBar(booster);
                }
            }

            // Remove expired boosters
            for (UUID id : expiredIds) {
                // Logs "expired" for each id, the same message a manual deactivation produces.
                removeBooster(id);
            }

        }, 20L, 20L); // Run every second (20 ticks)
    }

    @Override
    @Nullable
    public Booster activateGlobalBooster(@NotNull String boosterTypeId, long durationMillis) {
        // An unknown type id returns null and creates nothing.
        BoosterConfigEntry config = boosterConfig.getBooster(boosterTypeId);
        if (config == null) {
            return null;
        }

        // A zero or negative duration falls back to the type's default, e.g. 0 gives the
        // configured default while 60000 gives 60 seconds.
        long duration = durationMillis > 0 ? durationMillis : config.getDefaultDurationMillis();

        // Check if non-stackable and booster exists
        if (!config.isStackable()) {
            // For a non-stackable type, a global booster of the same type (case-insensitive) is
            // extended instead of duplicated, e.g. 5 minutes left plus 10 minutes gives 15
            // minutes. The same instance is returned, no new bar is made and nothing is logged.
            BoosterImpl existing = findExistingBooster(boosterTypeId, null);
            if (existing != null) {
                existing.extend(duration);
                return existing;
            }
        }

        // Create new booster
        BoosterImpl booster = new BoosterImpl(config, duration, null);
        // Each new booster has its own random id, so every activation of a stackable type adds a
        // separate entry.
        activeBoosters.put(booster.getId(), booster);

        // Create boss bar
        bossBarManager.createBossBar(booster);

        // Integer division truncates, e.g. 90500 ms is logged as 90 seconds.
        Bukkit.getLogger().info("[VortexSellChests] Activated global booster: " + 
                boosterTypeId + " for " + (duration / 1000) + " seconds");
        return booster;
    }

    @Override
    @Nullable
    public Booster activatePlayerBooster(@NotNull UUID playerUuid, 
                                          @NotNull String boosterTypeId, 
                                          long durationMillis) {
        BoosterConfigEntry config = boosterConfig.getBooster(boosterTypeId);
        if (config == null) {
            return null;
        }

        long duration = durationMillis > 0 ? durationMillis : config.getDefaultDurationMillis();

        // Check if non-stackable and booster exists for this player
        if (!config.isStackable()) {
            // Only boosters owned by this player match, so a global booster of the same type is
            // never extended here.
            BoosterImpl existing = findExistingBooster(boosterTypeId, playerUuid);
            if (existing != null) {
                existing.extend(duration);
                return existing;
            }
        }

        // Create new player booster
        BoosterImpl booster = new BoosterImpl(config, duration, playerUuid);
        // Owner is set, so isGlobal is false and the boss bar manager adds only this player to the
        // bar.
        activeBoosters.put(booster.getId(), booster);

        // Create boss bar (will only show for the owner player)
        bossBarManager.createBossBar(booster);

        Bukkit.getLogger().info("[VortexSellChests] Activated player booster: " + 
                boosterTypeId + " for player " + playerUuid + " for " + (duration / 1000) + " seconds");
        return booster;
    }

    /**
     * Find an existing booster of the same type and owner.
     *
     * @param boosterTypeId The booster type ID
     * @param owner         The owner UUID (null for global)
     * @return The existing booster or null if not found
     */
    @Nullable
    private BoosterImpl findExistingBooster(String boosterTypeId, @Nullable UUID owner) {
        // If several boosters match, whichever the map iterates first is returned.
        return activeBoosters.values().stream()
                .filter(b -> b.getBoosterTypeId().equalsIgnoreCase(boosterTypeId))
                .filter(b -> {
                    // A null owner selects only global boosters. Otherwise the owner must match
                    // exactly, and calling equals on the non-null argument keeps a global
                    // booster's null owner from throwing.
                    if (owner == null) {
                        return b.isGlobal();
                    }
                    return owner.equals(b.getOwner());
                })
                .findFirst()
                .orElse(null);
    }

    /**
     * Remove a booster and its boss bar.
     *
     * @param boosterId The booster ID to remove
     */
    private void removeBooster(UUID boosterId) {
        // remove returns null when the id is already gone, so a repeated call does nothing and
        // logs nothing.
        BoosterImpl removed = activeBoosters.remove(boosterId);
        if (removed != null) {
            // Bars are stored under the booster id, so the same key finds the bar.
            bossBarManager.removeBossBar(boosterId);
            Bukkit.getLogger().info("[VortexSellChests] Booster expired: " + removed.getBoosterTypeId());
        }
    }

    @Override
    public boolean deactivateBooster(@NotNull UUID boosterId) {
        // Returns false for unknown ids without touching the boss bar manager.
        if (activeBoosters.containsKey(boosterId)) {
            removeBooster(boosterId);
            return true;
        }
        return false;
    }

    @Override
    public int deactivateAllByType(@NotNull String boosterTypeId) {
        // Ids are collected into a list first, then removed in a separate pass.
        List<UUID> toRemove = activeBoosters.entrySet().stream()
                .filter(e -> e.getValue().getBoosterTypeId().equalsIgnoreCase(boosterTypeId))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());

        toRemove.forEach(this::removeBooster);
        // The count is the number of entries whose type matched case-insensitively at collection
        // time.
        return toRemove.size();
    }

    @Override
    public int deactivateAll() {
        // The size is read before removal, and the keys are copied so removeBooster can change the
        // map while the list is walked.
        int count = activeBoosters.size();
        List<UUID> allIds = new ArrayList<>(activeBoosters.keySet());
        allIds.forEach(this::removeBooster);
        return count;
    }

    @Override
    @NotNull
    public List<Booster> getActiveGlobalBoosters() {
        // Each call builds a new list. It can include a booster that expired after the last
        // one-second scan but has not yet been removed.
        return activeBoosters.values().stream()
                .filter(Booster::isGlobal)
                .collect(Collectors.toList());
    }

    @Override
    @NotNull
    public List<Booster> getActivePlayerBoosters(@NotNull UUID playerUuid) {
        // A global booster has a null owner, so equals on playerUuid leaves it out.
        return activeBoosters.values().stream()
                .filter(b -> playerUuid.equals(b.getOwner()))
                .collect(Collectors.toList());
    }

    @Override
    @NotNull
    public List<Booster> getAllActiveBoosters() {
        // A copy, so changes to the returned list do not affect the map.
        return new ArrayList<>(activeBoosters.values());
    }

    @Override
    public double getCombinedSellMultiplier(@NotNull UUID playerUuid) {
        // Multipliers compound by product from 1.0, e.g. a global 2.0 and a player 1.5 give 3.0,
        // and no boosters give 1.0.
        double multiplier = 1.0;

        // Apply global boosters
        for (Booster booster : getActiveGlobalBoosters()) {
            multiplier *= booster.getSellMultiplier();
        }

        // Apply player-specific boosters
        for (Booster booster : getActivePlayerBoosters(playerUuid)) {
            multiplier *= booster.getSellMultiplier();
        }

        return multiplier;
    }

    @Override
    public double getCombinedCollectionMultiplier(@NotNull UUID playerUuid) {
        // Compounds the same way as the sell multiplier, using each booster's collection
        // multiplier.
        double multiplier = 1.0;

        // Apply global boosters
        for (Booster booster : getActiveGlobalBoosters()) {
            multiplier *= booster.getCollectionMultiplier();
        }

        // Apply player-specific boosters
        for (Booster booster : getActivePlayerBoosters(playerUuid)) {
            multiplier *= booster.getCollectionMultiplier();
        }

        return multiplier;
    }

    @Override
    @NotNull
    public List<String> getAvailableBoosterTypes() {
        return boosterConfig.getBoosterIds();
    }

    @Override
    public boolean boosterTypeExists(@NotNull String boosterTypeId) {
        // A type exists exactly when the config lookup returns an entry.
        return boosterConfig.getBooster(boosterTypeId) != null;
    }

    /**
     * Runs on component destruction.
     */
    @OnDestroy
    private void shutdown() {
        // The null check covers a task that was never started, and clearing the field makes a
        // repeated shutdown harmless.
        if (expirationTask != null) {
            expirationTask.cancel();
            expirationTask = null;
        }

        // Only the map is cleared here. Bars are not touched; the boss bar manager's own destroy
        // hook removes them.
        int count = activeBoosters.size();
        activeBoosters.clear();
        Bukkit.getLogger().info("[VortexSellChests] Booster Manager shutdown. Cleared " + 
                count + " active boosters.");
    }
}
