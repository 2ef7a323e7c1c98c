// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    ItemStack[] getContents();
    ItemStack[] getStorageContents();
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);
    boolean contains(ItemStack item);
    boolean containsAtLeast(ItemStack item, int amount);
    int firstEmpty();
    void clear();
    InventoryHolder getHolder();
}
