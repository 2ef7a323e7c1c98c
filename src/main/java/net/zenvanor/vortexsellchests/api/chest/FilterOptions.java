/*
 * Filter settings for a chest type: switch, default mode and per-action limits.
 */
package net.zenvanor.vortexsellchests.api.chest;

public interface FilterOptions {
    boolean isEnabled();
    String getDefaultMode();
    int getSellLimit();
    int getStashLimit();
    int getDestroyLimit();
    int getIgnoreLimit();
}
