package net.zenvanor.vortexsellchests.booster.bossbar;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Setter;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vinject.annotation.lifecycle.OnDestroy;
import net.zenvanor.vinject.annotation.lifecycle.PostConstruct;
import net.zenvanor.vortexsellchests.VortexSellChests;
import net.zenvanor.vortexsellchests.api.VortexSellChestsApi;
import net.zenvanor.vortexsellchests.api.booster.Booster;
import net.zenvanor.vortexsellchests.booster.BoosterImpl;
import net.zenvanor.vortexsellchests.booster.config.BoosterConfigEntry;
import net.zenvanor.vortexsellchests.core.text.AdventureUtils;

import org.bukkit.Bukkit;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages boss bars for active boosters.
 * Displays booster information to players in real-time.
 */
@Component
public class BoosterBossBarManager {

    @Inject
    @Setter
    private VortexSellChests plugin;

    /**
     * Map of booster IDs to their boss bars.
     */
    private final Map<UUID, BossBar> boosterBossBars = new ConcurrentHashMap<>();

    /**
     * Repeating task that runs the per-second boss bar pass.
     */
    private BukkitTask updateTask;

    @PostConstruct
    private void init() {
        startUpdateTask();
    }

    /**
     * Start the repeating per-second boss bar task.
     */
    private void startUpdateTask() {
        updateTask = Bukkit.getScheduler().runTaskTimer(plugin, this::updateAllBossBars, 20L, 20L);
    }

    /**
     * Create a boss bar for a booster.
     *
     * @param booster The booster to create a boss bar for
     */
    public void createBossBar(BoosterImpl booster) {
        // With the bar disabled, nothing is stored for this booster. updateBossBar and
        // addPlayerToGlobalBars then skip it, and hasBossBar returns false.
        if (!booster.isBossBarEnabled()) {
            return;
        }

        BoosterConfigEntry.BossBarSettings settings = booster.getConfigEntry().getBossBar();
        String title = formatTitle(booster, settings.getTitle());

        BossBar bossBar = Bukkit.createBossBar(
                AdventureUtils.toLegacy(AdventureUtils.formatComponent(title)), 
                settings.getBarColor(), 
                settings.getBarStyle()
        );

        // Progress starts near 1.0 for a new booster. It is later refreshed once per second by the
        // manager's expiration task.
        bossBar.setProgress(booster.getProgress());
        bossBar.setVisible(true);

        // Stored before players are added, so the bar is tracked even if no player is online yet.
        boosterBossBars.put(booster.getId(), bossBar);

        // Add players to the boss bar
        addPlayersToBar(booster, bossBar);
    }

    /**
     * Add appropriate players to the boss bar.
     *
     * @param booster The booster
     * @param bossBar The boss bar
     */
    private void addPlayersToBar(BoosterImpl booster, BossBar bossBar) {
        if (booster.isGlobal()) {
            // Add all online players for global boosters
            if (booster.getConfigEntry().getBossBar().isShowToAllPlayers()) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    bossBar.addPlayer(player);
                }
            }
        } else {
            // Add only the owner for player-specific boosters
            Player owner = Bukkit.getPlayer(booster.getOwner());
            if (owner != null && owner.isOnline()) {
                bossBar.addPlayer(owner);
            }
        }
    }

    /**
     * Remove a boss bar for a booster.
     *
     * @param boosterId The booster ID
     */
    public void removeBossBar(UUID boosterId) {
        BossBar bossBar = boosterBossBars.remove(boosterId);
        if (bossBar != null) {
            // Players are removed before hiding, so no viewer keeps a stale bar. Unknown ids are
            // ignored.
            bossBar.removeAll();
            bossBar.setVisible(false);
        }
    }

    /**
     * Per-second pass over a snapshot of the boss bars; currently does no work.
     */
    private void updateAllBossBars() {
        for (Map.Entry<UUID, BossBar> entry : Map.copyOf(boosterBossBars).entrySet()) {
        }
    }

    /**
     * Update a single boss bar for a booster.
     *
     * @param booster The booster to update
     */
    public void updateBossBar(BoosterImpl booster) {
        BossBar bossBar = boosterBossBars.get(booster.getId());
        if (bossBar == null) {
            return;
        }

        // An expired booster loses its bar here but stays in the manager's map. The manager's
        // later removeBossBar call then finds nothing and does nothing.
        if (booster.isExpired()) {
            removeBossBar(booster.getId());
            return;
        }

        BoosterConfigEntry.BossBarSettings settings = booster.getConfigEntry().getBossBar();
        String title = formatTitle(booster, settings.getTitle());

        bossBar.setTitle(AdventureUtils.toLegacy(AdventureUtils.formatComponent(title)));
        bossBar.setProgress(booster.getProgress());
    }

    /**
     * Format the boss bar title with booster placeholders.
     *
     * @param booster  The booster
     * @param template The title template
     * @return The formatted title
     */
    private String formatTitle(Booster booster, String template) {
        // Placeholders are plain text replacements. Any not present in the template are left
        // untouched.
        return template
                .replace("<name>", booster.getDisplayName())
                .replace("<time>", formatTime(booster.getRemainingTime()))
                .replace("<sell_multiplier>", String.format("%.1fx", booster.getSellMultiplier()))
                .replace("<collection_multiplier>", String.format("%.1fx", booster.getCollectionMultiplier()));
    }

    /**
     * Format milliseconds to a readable time string.
     *
     * @param millis The time in milliseconds
     * @return Formatted string like "5m 30s" or "1h 15m 0s"
     */
    private String formatTime(long millis) {
        // Integer division drops partial seconds, so 999 ms shows as "0s". For example, 3930000 ms
        // gives 3930 s = 65 m = 1 h, shown as "1h 5m 30s".
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        if (hours > 0) {
            return String.format("%dh %dm %ds", hours, minutes % 60, seconds % 60);
        } else if (minutes > 0) {
            return String.format("%dm %ds", minutes, seconds % 60);
        } else {
            return String.format("%ds", seconds);
        }
    }

    /**
     * Join hook for a player; currently does nothing.
     *
     * @param player The player that joined
     */
    public void onPlayerJoin(Player player) {
    }

    /**
     * Add a player to the boss bars shown to all players and to those of their own boosters, where not already on.
     *
     * @param player The player to add
     */
    public void addPlayerToGlobalBars(Player player) {
        for (Booster booster : VortexSellChestsApi.getBoosterManager().getAllActiveBoosters()) {
            BossBar bar = boosterBossBars.get(booster.getId());
            // The manager only ever stores BoosterImpl, which makes this cast hold. A player
            // booster is shown only to its owner.
            boolean shown = booster.isGlobal() ? ((BoosterImpl) booster).getConfigEntry().getBossBar().isShowToAllPlayers()
                    : player.getUniqueId().equals(booster.getOwner());
            // bar is null when the boss bar is disabled or already removed. The contains check
            // keeps a player from being added twice.
            if (bar != null && shown && !bar.getPlayers().contains(player)) {
                bar.addPlayer(player);
            }
        }
    }

    @OnDestroy
    public void shutdown() {
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }

        // Clean up all boss bars
        for (BossBar bossBar : boosterBossBars.values()) {
            bossBar.removeAll();
            bossBar.setVisible(false);
        }

        boosterBossBars.clear();
        Bukkit.getLogger().info("[VortexSellChests] Cleaned up all booster boss bars.");
    }

    /**
     * Check if a booster has an active boss bar.
     *
     * @param boosterId The booster ID
     * @return true if the boss bar exists
     */
    public boolean hasBossBar(UUID boosterId) {
        return boosterBossBars.containsKey(boosterId);
    }
}
