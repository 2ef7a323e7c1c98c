// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

import standin.BlockDatas;

/**
 * Bukkit's Block is an interface; this stub is a class that keeps its own block data.
 */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private BlockData data = BlockDatas.of(Material.AIR);

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }
    public Material getType() { return data.getMaterial(); }
    public void setType(Material type) { data = BlockDatas.of(type); }
    public BlockData getBlockData() { return data.clone(); }
    /**
     * Does no physics update, unlike Bukkit's default setBlockData.
     */
    public void setBlockData(BlockData data) { this.data = data.clone(); }

    @Override
    public String toString() { return "Block{" + world.getName() + "," + x + "," + y + "," + z + "," + getType() + "}"; }
}
