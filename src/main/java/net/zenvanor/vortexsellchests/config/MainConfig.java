/*
 * Holds the plugin's main settings, which the YAML annotations bind to keys in config.yml, with
 * each field initializer acting as the default and each @Comment text describing the key in the
 * file. Lombok @Data generates the getters and setters that other code reads these values through.
 * Because it is registered as a reload hook, a reload asks the configuration container to load
 * this class again. Two nested types carry the policy for database chests that lack a config entry
 * and the instant collection block, which is mapped as its own YAML item.
 */
package net.zenvanor.vortexsellchests.config;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import net.zenvanor.vinject.annotation.yaml.Comment;
import net.zenvanor.vinject.annotation.yaml.Key;
import net.zenvanor.vinject.annotation.yaml.YamlConfiguration;
import net.zenvanor.vinject.annotation.yaml.YamlItem;
import net.zenvanor.vinject.di.ConfigurationContainer;
import net.zenvanor.vortexsellchests.core.hooks.internal.ReloadHook;
import net.zenvanor.vortexsellchests.core.vinject.annotation.RegisterReloadHook;

@Data
@YamlConfiguration(file = "config.yml")
@RegisterReloadHook
public class MainConfig implements ReloadHook {

    @Comment({
            "Action to take when a sell chest in the database does not have a corresponding config entry.",
            "Possible values:",
            "  SKIP   - Do nothing and skip the chest.",
            "  WARN   - Print a warning in the console but skip the chest.",
            "  REMOVE - Remove the chest from the database and print a warning."
    })
    @Key("Invalid Chest Action")
    private InvalidChestAction invalidChestAction = InvalidChestAction.WARN;

    @Comment("Enable debug logging for sell chests.")
    @Key("Debug")
    private boolean debug = false;

    @Comment({
            "Default update intervals for hologram placeholders in ticks (20 ticks = 1 second).",
            "Set to 0 for static placeholders (only loads once)."
    })
    @Key("Hologram Update Intervals")
    private Map<String, Integer> hologramUpdateIntervals = new HashMap<>() {{
        // Owner and type start at 0, so they load once, while every other placeholder starts at 20
        // ticks, which is a refresh each second.
        put("owner", 0);
        put("type", 0);
        put("fuel", 20);
        put("money", 20);
        put("earned-total", 20);
        put("sold", 20);
        put("sold-total", 20);
        put("collected", 20);
        put("collected-total", 20);
        put("destroyed", 20);
        put("destroyed-total", 20);
    }};

    @Comment({
            "Instant collection settings for sell chests.",
            "If enabled, items will be collected as soon as they spawn if they are within the chest radius."
    })
    @Key("Instant Collection")
    private InstantCollectionSettings instantCollection = new InstantCollectionSettings();

    @Comment("Default state for auto-destroying non-sellable items for new sell chests.")
    @Key("Default Auto Destroy Non Sellable")
    private boolean autoDestroyNonSellableDefault = true;

    @Comment({
            "Formatting for numbers (e.g., money, item counts).",
            "Use standard Java DecimalFormat patterns.",
            "Examples:",
            "  '#,###.##' - Standard format with commas and 2 decimals.",
            "  '#.##'     - No commas, 2 decimals.",
            "  '0.00'     - Always show 2 decimals."
    })
    @Key("Number Format")
    private String numberFormat = "#,###.##";

    @Comment("Currency symbol to use for money display.")
    @Key("Currency Symbol")
    private String currencySymbol = "$";

    /**
     * Delegates to the ConfigurationContainer singleton by class rather than changing fields here,
     * so the reload goes through the same loader that created this config.
     */
    @Override
    public void onReload() {
        ConfigurationContainer.getInstance().reloadConfig(MainConfig.class);
    }

    /**
     * Names must match the values written in the file, which are SKIP, WARN and REMOVE.
     */
    public enum InvalidChestAction {
        SKIP,
        WARN,
        REMOVE
    }

    @Data
    @YamlItem
    public static class InstantCollectionSettings {
        @Comment("Enable or disable instant collection feature.")
        @Key("Enabled")
        private boolean enabled = true;

        @Comment("Force enable instant collection for all sell chests, overriding individual chest settings.")
        @Key("Force Enabled")
        private boolean forceEnabled = false;

        @Comment("Default state of instant collection for new sell chests. (Instant collection upgrade is available to modify this per chest)")
        @Key("Default State")
        private boolean defaultState = false;
    }
}
