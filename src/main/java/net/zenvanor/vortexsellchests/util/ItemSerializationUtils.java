package net.zenvanor.vortexsellchests.util;

import org.bukkit.inventory.ItemStack;

/**
 * Turns item stacks into bytes for the database and back (Paper's item serialization).
 */
public final class ItemSerializationUtils {

    private ItemSerializationUtils() {
    }

    public static byte[] serialize(ItemStack itemStack) {
        return itemStack.serializeAsBytes();
    }

    public static ItemStack deserialize(byte[] bytes) {
        return ItemStack.deserializeBytes(bytes);
    }
}
