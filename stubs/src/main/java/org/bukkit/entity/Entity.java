// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    Location getLocation();
    World getWorld();
    UUID getUniqueId();
    void remove();
    boolean isDead();
    boolean isValid();
}
