/*
 * Static access point for other plugins. The injector fills the plugin, sell chest manager and
 * booster manager fields, and Lombok adds a static getter for each field.
 */
package net.zenvanor.vortexsellchests.api;

import lombok.Getter;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vortexsellchests.api.booster.BoosterManager;
import net.zenvanor.vortexsellchests.api.chest.SellChestManager;
import net.zenvanor.vortexsellchests.core.vinject.annotation.Api;

import org.bukkit.NamespacedKey;
import org.bukkit.plugin.Plugin;

@Api
public final class VortexSellChestsApi {

    /**
     * Built when the class loads, so unlike the injected fields it is usable before injection
     * runs.
     */
    @Getter
    private static final NamespacedKey sellChestNamespacedKey = new NamespacedKey("vortexsellchest", "chest_id");
    @Getter
    @Inject
    private static Plugin plugin;
    @Getter
    @Inject
    private static SellChestManager sellChestManager;
    @Getter
    @Inject
    private static BoosterManager boosterManager;

}
