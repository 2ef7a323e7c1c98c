/*
 * Hook contract: report a dropped item entity's amount as a BigInteger.
 */
package net.zenvanor.vortexsellchests.api.hook;

import java.math.BigInteger;

import org.bukkit.entity.Item;

public interface StackerHook {
    BigInteger getRealAmount(Item item);
}
