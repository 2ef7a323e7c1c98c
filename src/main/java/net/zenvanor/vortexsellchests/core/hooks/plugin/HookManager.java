package net.zenvanor.vortexsellchests.core.hooks.plugin;

import lombok.Getter;

import com.earth2me.essentials.IEssentials;
import net.zenvanor.vortexsellchests.core.VortexPlugin;
import net.zenvanor.vortexsellchests.core.hooks.internal.types.ShopHook;
import net.zenvanor.vortexsellchests.core.hooks.internal.types.StackerHook;
import net.zenvanor.vortexsellchests.core.hooks.plugin.essentials.EssentialsShopHook;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Finds the plugins that the core hooks into.
 */
public final class HookManager {

    /**
     * The shop hook, null when no supported shop plugin is there.
     */
    @Getter
    private static ShopHook enabledShopHook;

    private HookManager() {
    }

    /**
     * Looks up the shop plugin: EssentialsX's worth when a plugin named Essentials is present.
     */
    public static void init() {
        Plugin essentials = Bukkit.getPluginManager().getPlugin("Essentials");
        enabledShopHook = essentials instanceof IEssentials ess ? new EssentialsShopHook(ess) : null;
        VortexPlugin.getInstance().getLogger().info(enabledShopHook != null ? "Shop hook: Essentials worth." : "No shop plugin found: nothing can be sold.");
    }

    /**
     * @return the plugin's stacker hook when it is a core StackerHook, else null
     */
    public static StackerHook getEnabledStackerHook() {
        return net.zenvanor.vortexsellchests.hook.HookManager.getEnabledStackerHook() instanceof StackerHook hook ? hook : null;
    }
}
