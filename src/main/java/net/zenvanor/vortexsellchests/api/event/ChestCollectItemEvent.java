/*
 * Bukkit event raised with a sell chest, the collected item and the amount. Listeners may change
 * the amount or cancel the event. One static HandlerList backs both getHandlers and
 * getHandlerList, because Bukkit registers listeners through the static method.
 */
package net.zenvanor.vortexsellchests.api.event;

import java.math.BigInteger;

import net.zenvanor.vortexsellchests.api.chest.SellChest;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class ChestCollectItemEvent extends Event implements Cancellable {

    /**
     * This single list must be the one returned by both handler methods.
     */
    private static final HandlerList handlers = new HandlerList();

    private final SellChest sellChest;
    private final ItemStack itemStack;
    /**
     * The amount is not final, so listeners can replace it through setAmount.
     */
    private BigInteger amount;
    private boolean cancelled;

    public ChestCollectItemEvent(@NotNull SellChest sellChest,
                                 @NotNull ItemStack itemStack,
                                 @NotNull BigInteger amount) {
        this.sellChest = sellChest;
        this.itemStack = itemStack;
        this.amount = amount;
    }

    @NotNull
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

    /**
     * No check is made on the new value, so a zero or negative amount set by a listener is passed
     * on as it is.
     */
    public void setAmount(@NotNull BigInteger amount) {
        this.amount = amount;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        // Records the flag only; whoever fires the event reads it back through isCancelled.
        this.cancelled = cancel;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
