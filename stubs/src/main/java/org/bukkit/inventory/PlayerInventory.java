// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
}
