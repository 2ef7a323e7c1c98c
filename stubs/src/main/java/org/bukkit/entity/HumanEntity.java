// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/**
 * Declares only a few of Bukkit's HumanEntity methods.
 */
public interface HumanEntity extends Entity, InventoryHolder {
    String getName();
    PlayerInventory getInventory();
    InventoryView openInventory(Inventory inventory);
    InventoryView getOpenInventory();
    void closeInventory();
}
