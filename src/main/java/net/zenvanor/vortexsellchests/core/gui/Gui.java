package net.zenvanor.vortexsellchests.core.gui;

import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

import net.zenvanor.vortexsellchests.core.text.AdventureUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * An inventory menu: holds the inventory it shows and the item of each slot.
 */
public class Gui implements InventoryHolder {

    @Getter
    private final Inventory inventory;
    private final GuiItem[] items;
    /**
     * Receives the clicks in the player's own inventory while the menu is open.
     */
    @Setter
    private Consumer<InventoryClickEvent> onBottomClick;

    /**
     * @param title MiniMessage title
     * @param rows  rows of 9 slots (1 to 6)
     */
    public Gui(String title, int rows) {
        int size = Math.max(1, Math.min(6, rows)) * 9;
        this.inventory = Bukkit.createInventory(this, size, AdventureUtils.toLegacy(AdventureUtils.formatComponent(title)));
        this.items = new GuiItem[size];
    }

    /**
     * Puts an item at column x, row y (from 0), replacing what was there.
     */
    public void addItem(ItemStack item, GuiItem.ClickHandler handler, int x, int y) {
        addItem(new GuiItem(item, handler, x, y));
    }

    /**
     * Puts the item at its slot, replacing what was there.
     */
    public void addItem(GuiItem item) {
        int slot = item.getY() * 9 + item.getX();
        if (item.getX() < 0 || item.getX() > 8 || slot < 0 || slot >= items.length) {
            return;
        }
        items[slot] = item;
        inventory.setItem(slot, item.getItemStack());
    }

    /**
     * Fills the empty slots of the outer rows and columns.
     */
    public void fillBorder(Material material) {
        int rows = items.length / 9;
        for (int slot = 0; slot < items.length; slot++) {
            int x = slot % 9;
            int y = slot / 9;
            if (x == 0 || x == 8 || y == 0 || y == rows - 1) {
                fill(material, x, y);
            }
        }
    }

    /**
     * Fills every empty slot.
     */
    public void fillEmpty(Material material) {
        for (int slot = 0; slot < items.length; slot++) {
            fill(material, slot % 9, slot / 9);
        }
    }

    /**
     * Opens the menu for the player.
     */
    public void show(Player player) {
        update();
        player.openInventory(inventory);
    }

    /**
     * Rebuilds the auto-updating items of every menu open now (run every second).
     */
    public static void updateOpen() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            InventoryView view = player.getOpenInventory();
            if (view != null && view.getTopInventory().getHolder() instanceof Gui gui) {
                gui.update();
            }
        }
    }

    /**
     * Hands a click in this menu's view to the slot's item handler or to the bottom click consumer.
     */
    void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        if (slot < 0) {
            return;
        }
        if (slot < items.length) {
            GuiItem item = items[slot];
            if (item != null) {
                item.getHandler().onClick(event, this, item);
            }
        } else if (onBottomClick != null) {
            onBottomClick.accept(event);
        }
    }

    private void update() {
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null && items[slot].isAutoUpdate()) {
                inventory.setItem(slot, items[slot].build());
            }
        }
    }

    private void fill(Material material, int x, int y) {
        if (items[y * 9 + x] == null) {
            ItemStack item = new ItemStack(material);
            AdventureUtils.formatItemName(item, " ");
            addItem(item, (event, holder, guiItem) -> {
            }, x, y);
        }
    }
}
