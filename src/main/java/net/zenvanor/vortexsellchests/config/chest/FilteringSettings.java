/*
 * Holds chest filtering options read from YAML and exposes them through FilterOptions: an on/off
 * switch, a default mode name and four per-category item limits. Each has a default that is used
 * when its key is absent.
 */
package net.zenvanor.vortexsellchests.config.chest;

import lombok.Data;
import lombok.Setter;

import net.zenvanor.vinject.annotation.yaml.Key;
import net.zenvanor.vinject.annotation.yaml.YamlItem;
import net.zenvanor.vortexsellchests.api.chest.FilterOptions;

@YamlItem
@Data
public class FilteringSettings implements FilterOptions {
    @Key("Enabled")
    private boolean enabled = true;
    /**
     * Kept as a raw string with no check here that it names a valid mode; its meaning is decided
     * wherever getDefaultMode() is read.
     */
    @Key("Default Mode")
    private String defaultMode = "WHITELIST";
    /**
     * All four limits default to 100 and are returned unchanged, with no range check, so zero or
     * negative values pass straight through.
     */
    @Key("Sell Limit")
    @Setter private int sellLimit = 100;
    @Key("Stash Limit")
    @Setter
    private int stashLimit = 100;
    @Key("Destroy Limit")
    @Setter
    private int destroyLimit = 100;
    @Key("Ignore Limit")
    @Setter
    private int ignoreLimit = 100;

    @Override
    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    @Override
    public String getDefaultMode() { return defaultMode; }

    public void setDefaultMode(String defaultMode) { this.defaultMode = defaultMode; }

    @Override
    public int getSellLimit() { return sellLimit; }

    @Override
    public int getStashLimit() { return stashLimit; }

    @Override
    public int getDestroyLimit() { return destroyLimit; }

    @Override
    public int getIgnoreLimit() { return ignoreLimit; }
}
