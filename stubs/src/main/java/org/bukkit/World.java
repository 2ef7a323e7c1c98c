// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.inventory.ItemStack;

import standin.Entities;

public class World {
    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final Map<List<Integer>, Chunk> chunks = new HashMap<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }
    /**
     * This stub always returns the same fixed spawn point, while Bukkit returns the world's
     * configured spawn.
     */
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    public Block getBlockAt(int x, int y, int z) {
        getChunkAt(x >> 4, z >> 4);
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(this, x, y, z));
    }

    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
    public Chunk getChunkAt(int x, int z) { return chunks.computeIfAbsent(List.of(x, z), k -> new Chunk(this, x, z)); }
    public Chunk getChunkAt(Location l) { return l.getChunk(); }
    public boolean isChunkLoaded(int x, int z) { return chunks.containsKey(List.of(x, z)); }

    public List<Entity> getEntities() {
        List<Entity> all = new ArrayList<>();
        for (Chunk c : chunks.values()) all.addAll(List.of(c.getEntities()));
        return all;
    }

    /** Adds an entity to the chunk of its location (stand-in plumbing). */
    public void addEntity(Entity e) { e.getLocation().getChunk().entities.add(e); }

    public Item dropItem(Location l, ItemStack stack) {
        Item item = new Entities.ItemEntity(l.clone(), stack.clone());
        addEntity(item);
        ItemSpawnEvent event = new ItemSpawnEvent(item);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) item.remove();
        return item;
    }

    /**
     * This stub drops exactly at the location, while Bukkit adds a small random offset.
     */
    public Item dropItemNaturally(Location l, ItemStack stack) { return dropItem(l, stack); }

    public <T extends Entity> T spawn(Location l, Class<T> type) {
        // This stub only spawns text display entities and throws for any other type, while Bukkit
        // spawns any spawnable entity.
        if (!type.isAssignableFrom(Entities.Text.class)) throw new IllegalArgumentException("Cannot spawn " + type);
        Entity e = new Entities.Text(l.clone());
        addEntity(e);
        return type.cast(e);
    }
}
