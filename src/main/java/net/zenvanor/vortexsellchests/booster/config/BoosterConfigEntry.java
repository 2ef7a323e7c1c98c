/*
 * Describes one booster type loaded as a YAML item: sell and collection multipliers, stacking, a
 * default duration and boss bar display. The field initializers give the values a fresh instance
 * starts with.
 */
package net.zenvanor.vortexsellchests.booster.config;

import lombok.Data;

import net.zenvanor.vinject.annotation.yaml.Key;
import net.zenvanor.vinject.annotation.yaml.YamlId;
import net.zenvanor.vinject.annotation.yaml.YamlItem;
import net.zenvanor.vortexsellchests.config.fuel.FuelConfigEntry;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;

@Data
@YamlItem
public class BoosterConfigEntry {
    @YamlId
    private String id;
    @Key("Name")
    private String name;
    @Key("Sell Multiplier")
    private double sellMultiplier = 1.0;
    @Key("Collection Multiplier")
    private double collectionMultiplier = 1.0;
    @Key("Stackable")
    private boolean stackable = false;
    @Key("Default Duration")
    private String defaultDuration = "30m";
    @Key("Boss Bar")
    private BossBarSettings bossBar = new BossBarSettings();

    public String getName() {
        // Without a Name the id is shown.
        return name != null ? name : id;
    }

    /**
     * @return The default duration ("30m", "1h", "2d", "45s" or plain seconds) in milliseconds, read as a fuel's time
     */
    public long getDefaultDurationMillis() {
        // Reuses FuelConfigEntry's time text parsing. getTime is taken as seconds and scaled to
        // milliseconds, so the default 30m gives 1800 × 1000 = 1,800,000.
        FuelConfigEntry time = new FuelConfigEntry();
        time.setTime(defaultDuration);
        return time.getTime() * 1000L;
    }

    /**
     * Nested section under Boss Bar; the initializers give it a yellow, solid bar shown to all
     * players.
     */
    @Data
    @YamlItem
    public static class BossBarSettings {
        @Key("Enabled")
        private boolean enabled = true;
        @Key("Title")
        private String title = "<gold><name> <gray>(<time>)";
        @Key("Color")
        private BarColor barColor = BarColor.YELLOW;
        @Key("Style")
        private BarStyle barStyle = BarStyle.SOLID;
        @Key("Show To All Players")
        private boolean showToAllPlayers = true;
    }
}
