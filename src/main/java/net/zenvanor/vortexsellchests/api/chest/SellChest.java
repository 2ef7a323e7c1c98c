/*
 * Contract for one placed sell chest: its type entry, location, owner and storage, with running
 * totals of money made and items sold, collected and destroyed. The money total is a BigDecimal
 * and the item totals are BigIntegers, so they are not bounded by int or long. It also covers
 * fuel, per-item filter actions, and switches for auto-sell, instant collection and auto-destroy
 * of non-sellable items.
 */
package net.zenvanor.vortexsellchests.api.chest;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public interface SellChest {

    SellChestEntry getData();

    Location getLocation();

    UUID getOwner();

    SellChestStorage getStorage();

    double getSellTime();

    BigDecimal getMoneyMade();

    BigInteger getSoldItemsTotal();

    BigInteger getCollectedItemsTotal();

    /**
     * Takes and returns a map from item to BigInteger count.
     */
    Map<ItemStack, BigInteger> sellItems(Map<ItemStack, BigInteger> items);

    boolean isWhitelistEnabled();

    boolean toggleWhitelistMode();

    FilterAction getActionForItem(ItemStack item);

    void addSoldItems(BigInteger amount);

    void addCollectedItems(BigInteger amount);

    void addDestroyedItem(BigInteger amount);

    BigInteger getItemsDestroyed();

    /**
     * Stashed counts are ints here, unlike the BigInteger totals.
     */
    Map<ItemStack, Integer> getStashedItems();

    boolean hasFuel();

    long getFuelRemaining(); // in milliseconds

    /**
     * The duration is in milliseconds, the same unit getFuelRemaining reports.
     */
    void addFuel(long durationMillis);

    boolean isAutoSellEnabled();

    void setAutoSellEnabled(boolean enabled);

    /**
     * Pairs an item with one FilterAction and returns a boolean result.
     */
    boolean addFilteredItem(ItemStack item, FilterAction action);

    void removeFilteredItem(ItemStack item);

    void clearFilteredItems();

    boolean isInstantCollectionEnabled();

    void setInstantCollectionEnabled(boolean enabled);

    int getSoldItemsPerMinute();

    int getSoldItemsPerHour();

    int getCollectedItemsPerMinute();

    int getCollectedItemsPerHour();

    /**
     * The amount is a BigInteger, so a value can be asked for counts beyond the int range.
     */
    BigDecimal calculateValue(ItemStack item, BigInteger amount);

    boolean isAutoDestroyNonSellableEnabled();

    void setAutoDestroyNonSellableEnabled(boolean enabled);
}
