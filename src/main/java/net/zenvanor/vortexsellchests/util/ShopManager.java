package net.zenvanor.vortexsellchests.util;

import java.util.function.Consumer;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vortexsellchests.core.hooks.internal.types.ShopHook;
import net.zenvanor.vortexsellchests.core.hooks.plugin.HookManager;

/**
 * Manager for shop integrations.
 */
@Component
public class ShopManager {

    /**
     * Executes an action on the active shop hook.
     *
     * @param consumer Action to perform.
     */
    public void shopHook(Consumer<ShopHook> consumer) {
        // With no shop hook enabled, the consumer is not called and nothing is reported.
        ShopHook shopHook = HookManager.getEnabledShopHook();
        if (shopHook != null) {
            consumer.accept(shopHook);
        }
    }

    /**
     * Gets the active shop hook.
     *
     * @return The shop hook, or null if none.
     */
    public ShopHook getActiveHook() {
        // Can return null; callers must check.
        return HookManager.getEnabledShopHook();
    }

}
