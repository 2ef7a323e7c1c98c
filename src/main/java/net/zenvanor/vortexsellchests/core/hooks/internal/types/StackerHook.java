package net.zenvanor.vortexsellchests.core.hooks.internal.types;

import java.math.BigInteger;

import org.bukkit.entity.Item;

/**
 * A plugin that stacks dropped items beyond their stack size.
 */
public interface StackerHook extends net.zenvanor.vortexsellchests.api.hook.StackerHook {

    /**
     * Sets the stacked amount of the dropped item.
     */
    void createStackedItem(Item item, BigInteger amount);
}
