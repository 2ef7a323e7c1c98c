// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
