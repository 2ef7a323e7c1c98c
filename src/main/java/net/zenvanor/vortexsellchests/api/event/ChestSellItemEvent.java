/*
 * Bukkit event raised when an item is priced for sale. It cannot be cancelled. Listeners change
 * the outcome by replacing the price or flipping the sellable flag, while the chest, item and
 * amount stay fixed. The sell chest may be null, so listeners must check it before use.
 */
package net.zenvanor.vortexsellchests.api.event;

import java.math.BigDecimal;
import java.math.BigInteger;

import net.zenvanor.vortexsellchests.api.chest.SellChest;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Not Cancellable; clearing sellable is how a listener blocks the sale.
 */
public class ChestSellItemEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final SellChest sellChest;
    private final ItemStack itemStack;
    private final BigInteger amount;

    /**
     * The price and sellable fields start from the constructor arguments and are the only state
     * listeners can change.
     */
    private BigDecimal price;
    private boolean sellable;

    public ChestSellItemEvent(@Nullable SellChest sellChest,
                              @NotNull ItemStack itemStack,
                              @NotNull BigInteger amount,
                              @NotNull BigDecimal price,
                              boolean sellable) {
        this.sellChest = sellChest;
        this.itemStack = itemStack;
        this.amount = amount;
        this.price = price;
        this.sellable = sellable;
    }

    @Nullable
    public SellChest getSellChest() {
        return this.sellChest;
    }

    @NotNull
    public ItemStack getItemStack() {
        return this.itemStack;
    }

    @NotNull
    public BigInteger getAmount() {
        return amount;
    }

    @NotNull
    public BigDecimal getPrice() {
        return price;
    }

    /**
     * The price is a BigDecimal, so fractional prices keep their exact scale.
     */
    public void setPrice(@NotNull BigDecimal price) {
        this.price = price;
    }

    public boolean isSellable() {
        return sellable;
    }

    public void setSellable(boolean sellable) {
        this.sellable = sellable;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Required by Bukkit for registration, and returns the same list as getHandlers.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }
}
