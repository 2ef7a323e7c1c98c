// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;

public class Chunk {
    private final World world;
    private final int x;
    private final int z;
    final List<Entity> entities = new ArrayList<>();

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getZ() { return z; }
    /**
     * Every chunk reports loaded in this stub, while Bukkit reports its real state.
     */
    public boolean isLoaded() { return true; }
    public boolean load() { return true; }

    public Entity[] getEntities() {
        entities.removeIf(Entity::isDead);
        return entities.toArray(new Entity[0]);
    }
}
