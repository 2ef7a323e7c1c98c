// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;
    private final String title;
    private ItemStack cursor;

    public InventoryView(Inventory top, Inventory bottom, HumanEntity player, String title) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
        this.title = title;
    }

    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
    public HumanEntity getPlayer() { return player; }
    public String getTitle() { return title; }
    public ItemStack getCursor() { return cursor; }
    public void setCursor(ItemStack item) { cursor = item; }
    public Inventory getInventory(int rawSlot) { return rawSlot < 0 ? null : rawSlot < top.getSize() ? top : bottom; }
    public ItemStack getItem(int rawSlot) { return rawSlot < 0 ? null : getInventory(rawSlot).getItem(convertSlot(rawSlot)); }
    public void close() { player.closeInventory(); }

    /** Raw slot to the slot of its inventory; the player's main rows come first, then the hotbar, as on a server. */
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int slot = rawSlot - top.getSize();
        return bottom instanceof PlayerInventory ? (slot < 27 ? slot + 9 : slot - 27) : slot;
    }
}
