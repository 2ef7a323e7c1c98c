package net.zenvanor.vortexsellchests.util;

import net.zenvanor.vortexsellchests.VortexSellChests;
import net.zenvanor.vortexsellchests.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexsellchests.core.text.lang.Lang;

import org.bukkit.entity.Player;

/**
 * Central manager for feature flags and configuration-based feature control.
 * Values are read from the plugin config on each call.
 */
public class FeatureManager {
    /**
     * Null until init is called. Until then every getter returns its default.
     */
    private static VortexSellChests plugin;
    
    /**
     * Initialize the FeatureManager with the plugin instance.
     *
     * @param plugin The VortexSellChests plugin instance
     */
    public static void init(VortexSellChests plugin) {
        FeatureManager.plugin = plugin;
    }
    
    /**
     * Helper to get a config value with fallback.
     *
     * @param path The config path
     * @param defaultValue The default value if not found
     * @return The config value or default
     */
    @SuppressWarnings("unchecked")
    private static <T> T getConfigValue(String path, T defaultValue) {
        if (plugin == null) return defaultValue;
        // get returns the default when the path is missing. The cast is unchecked: a value of
        // another type, such as a string at a boolean path, fails with ClassCastException where
        // the caller unboxes it.
        Object value = plugin.getConfig().get(path, defaultValue);
        return (T) value;
    }
    
    // ========== STORAGE FEATURES ==========
    
    public static boolean isStorageEnabled() {
        // Every getter reads the config on each call, so a reloaded config applies at once. Paths
        // include spaces and must match the config keys exactly.
        return getConfigValue("Features.Storage.Enabled", true);
    }
    
    public static boolean isStorageRetrievalEnabled() {
        return getConfigValue("Features.Storage.Allow Retrieval", true);
    }
    
    public static int getMaxStoragePages() {
        // The page limits here feed getEffectivePaginationLimit.
        return getConfigValue("Features.Storage.Max Pages", 10);
    }
    
    public static int getMaxStorageItemsDisplay() {
        return getConfigValue("Features.Storage.Max Items Display", 45);
    }
    
    // ========== FILTERING FEATURES ==========
    
    public static boolean isFilteringEnabled() {
        return getConfigValue("Features.Filtering.Enabled", true);
    }
    
    public static boolean isSellOnlyModeEnabled() {
        return getConfigValue("Features.Filtering.Sell Only Mode", true);
    }
    
    public static boolean isDenyModeEnabled() {
        return getConfigValue("Features.Filtering.Deny Mode", true);
    }
    
    public static boolean isStorageFilterEnabled() {
        return getConfigValue("Features.Filtering.Storage Filter", true);
    }
    
    public static boolean isDestroyFilterEnabled() {
        return getConfigValue("Features.Filtering.Destroy Filter", true);
    }
    
    public static int getMaxItemsPerFilter() {
        return getConfigValue("Features.Filtering.Max Items Per Filter", 100);
    }
    
    public static int getMaxPagesPerFilter() {
        return getConfigValue("Features.Filtering.Max Pages Per Filter", 5);
    }
    
    // ========== UPGRADE FEATURES ==========
    
    public static boolean isUpgradesEnabled() {
        return getConfigValue("Features.Upgrades.Enabled", true);
    }
    
    public static boolean requireEconomyForUpgrades() {
        return getConfigValue("Features.Upgrades.Require Economy", true);
    }
    
    public static boolean requireItemsForUpgrades() {
        return getConfigValue("Features.Upgrades.Require Items", false);
    }
    
    public static boolean allowDowngrades() {
        return getConfigValue("Features.Upgrades.Allow Downgrades", false);
    }
    
    // ========== DESTROY ITEMS FEATURES ==========
    
    public static boolean isDestroyItemsEnabled() {
        return getConfigValue("Features.Destroy Items.Enabled", true);
    }
    
    public static boolean destroyNonSellableItems() {
        return getConfigValue("Features.Destroy Items.Destroy Non-Sellable", false);
    }
    
    public static boolean allowPlayerControlDestroyItems() {
        return getConfigValue("Features.Destroy Items.Player Control", true);
    }
    
    public static boolean showDestroyedCount() {
        return getConfigValue("Features.Destroy Items.Show Destroyed Count", true);
    }
    
    // ========== GUI SETTINGS ==========
    
    public static boolean areBackButtonsEnabled() {
        return getConfigValue("Features.GUI.Back Buttons", true);
    }
    
    public static boolean isPaginationEnabled() {
        return getConfigValue("Features.GUI.Pagination", true);
    }
    
    public static boolean isAutoRefreshEnabled() {
        return getConfigValue("Features.GUI.Auto Refresh", true);
    }
    
    public static boolean shouldCloseOnError() {
        return getConfigValue("Features.GUI.Close On Error", false);
    }
    
    // ========== ECONOMY SETTINGS ==========
    
    public static boolean isEconomyEnabled() {
        return getConfigValue("Features.Economy.Enabled", true);
    }
    
    public static boolean formatCurrency() {
        return getConfigValue("Features.Economy.Format Currency", true);
    }
    
    public static boolean logTransactions() {
        return getConfigValue("Features.Economy.Transaction Logging", true);
    }
    
    public static boolean refundOnError() {
        return getConfigValue("Features.Economy.Refund On Error", true);
    }
    
    // ========== MESSAGE SETTINGS ==========
    
    public static boolean showFeatureDisabledMessages() {
        return getConfigValue("Messages.Show Feature Disabled", true);
    }
    
    public static boolean showSuccessMessages() {
        return getConfigValue("Messages.Show Success Messages", true);
    }
    
    public static boolean showErrorDetails() {
        return getConfigValue("Messages.Show Error Details", false);
    }
    
    // ========== PERFORMANCE SETTINGS ==========
    
    public static int getGUIUpdateInterval() {
        // The three intervals are returned as configured; their unit is up to the callers.
        return getConfigValue("Performance.GUI Update Interval", 20);
    }
    
    public static int getStorageRefreshInterval() {
        return getConfigValue("Performance.Storage Refresh Interval", 40);
    }
    
    public static int getFilterRefreshInterval() {
        return getConfigValue("Performance.Filter Refresh Interval", 60);
    }
    
    // ========== UTILITY METHODS ==========
    
    /**
     * Check if a feature is enabled and provide user feedback.
     * Sends a message to the player if the feature is disabled and such messages are enabled.
     *
     * @param player The player attempting to use the feature
     * @param featureName The name of the feature (for error message)
     * @param isEnabled The feature's enabled state
     * @return true if enabled, false otherwise
     */
    public static boolean checkFeatureOrNotify(Player player, String featureName, boolean isEnabled) {
        // A disabled feature returns false either way; the setting only decides whether the player
        // gets a message.
        if (!isEnabled && showFeatureDisabledMessages()) {
            // featureName fills the "feature" placeholder of the message.
            Lang.send(player, "Feature.Disabled", new MiniMessagePlaceholder("feature", featureName));
            return false;
        }
        return isEnabled;
    }
    
    /**
     * Quick check for storage feature.
     */
    public static boolean checkStorageAccess(Player player) {
        return checkFeatureOrNotify(player, "Storage", isStorageEnabled());
    }
    
    /**
     * Quick check for filtering feature.
     */
    public static boolean checkFilteringAccess(Player player) {
        return checkFeatureOrNotify(player, "Filtering", isFilteringEnabled());
    }
    
    /**
     * Quick check for upgrades feature.
     */
    public static boolean checkUpgradeAccess(Player player) {
        return checkFeatureOrNotify(player, "Upgrades", isUpgradesEnabled());
    }
    
    /**
     * Quick check for destroy items feature.
     */
    public static boolean checkDestroyItemsAccess(Player player) {
        return checkFeatureOrNotify(player, "Destroy Items", isDestroyItemsEnabled());
    }
    
    /**
     * Get effective pagination based on individual feature limits.
     */
    public static int getEffectivePaginationLimit(String context, int defaultLimit) {
        // With pagination off, every context is limited to one page.
        if (!isPaginationEnabled()) return 1;
        // Context matching ignores case, and unknown contexts get defaultLimit. A null context
        // throws NullPointerException.
        return switch (context.toLowerCase()) {
            case "storage" -> getMaxStoragePages();
            case "filter" -> getMaxPagesPerFilter();
            default -> defaultLimit;
        };
    }
}
