// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
