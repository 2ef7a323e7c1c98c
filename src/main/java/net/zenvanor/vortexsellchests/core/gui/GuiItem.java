package net.zenvanor.vortexsellchests.core.gui;

import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * An item of a Gui at column x, row y (from 0) with its click handler.
 */
@Getter
public class GuiItem {

    private final ClickHandler handler;
    private final int x;
    private final int y;
    private final Consumer<ItemStackBuilder> builder;
    private ItemStack itemStack;
    /**
     * Whether the item is rebuilt from its builder every second while shown.
     */
    @Setter
    private boolean autoUpdate;

    public GuiItem(ItemStack itemStack, ClickHandler handler, int x, int y) {
        this.itemStack = itemStack;
        this.builder = null;
        this.handler = handler;
        this.x = x;
        this.y = y;
    }

    public GuiItem(Consumer<ItemStackBuilder> builder, ClickHandler handler, int x, int y) {
        this.builder = builder;
        this.handler = handler;
        this.x = x;
        this.y = y;
        build();
    }

    /**
     * Builds the item again from its builder (when it has one).
     *
     * @return the item
     */
    public ItemStack build() {
        if (builder != null) {
            ItemStackBuilder itemBuilder = new ItemStackBuilder();
            builder.accept(itemBuilder);
            itemStack = itemBuilder.build();
        }
        return itemStack;
    }

    /**
     * Handles a click on a Gui item.
     */
    @FunctionalInterface
    public interface ClickHandler {
        void onClick(InventoryClickEvent event, Gui holder, GuiItem item);
    }
}
