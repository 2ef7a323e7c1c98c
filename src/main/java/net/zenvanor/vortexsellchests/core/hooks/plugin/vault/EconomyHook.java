package net.zenvanor.vortexsellchests.core.hooks.plugin.vault;

import java.util.function.Consumer;

import net.milkbowl.vault.economy.Economy;
import net.zenvanor.vortexsellchests.core.VortexPlugin;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * The server's Vault economy, when there is one.
 */
public final class EconomyHook {

    private static Economy economy;

    private EconomyHook() {
    }

    /**
     * Takes the Economy service of the server.
     */
    public static void init() {
        try {
            RegisteredServiceProvider<Economy> provider = Bukkit.getServicesManager().getRegistration(Economy.class);
            economy = provider == null ? null : provider.getProvider();
        } catch (NoClassDefFoundError e) {
            economy = null;
        }
        if (economy == null) {
            VortexPlugin.getInstance().getLogger().warning("No Vault economy found: nothing will be paid or charged.");
        }
    }

    /**
     * Runs the consumer with the economy, only when there is one.
     */
    public static void access(Consumer<Economy> consumer) {
        if (economy != null) {
            consumer.accept(economy);
        }
    }
}
