/*
 * Capacity limits for a chest type's storage; all are longs except the type count.
 */
package net.zenvanor.vortexsellchests.api.chest;

public interface StorageOptions {
    boolean isEnabled();
    long getMaxItems();
    long getMaxItemsPerType();
    long getMaxStacks();
    int getMaxItemTypes();
}
