// Stand-in for the Minecraft server (Bukkit API): block data of the stand-in world.
package standin;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.MultipleFacing;
import org.bukkit.block.data.Rotatable;

import static org.bukkit.block.BlockFace.*;

public final class BlockDatas {
    private static final Set<BlockFace> SIDES = EnumSet.of(NORTH, EAST, SOUTH, WEST);

    private BlockDatas() {
    }

    public static BlockData of(Material m) {
        String n = m.name();
        if (n.endsWith("CHEST") || n.equals("FURNACE")) return new Dir(m, SIDES, NORTH);
        // These start facing UP here; in vanilla a new barrel, dispenser or dropper faces NORTH.
        if (n.equals("BARREL") || n.equals("DISPENSER") || n.equals("DROPPER")) return new Dir(m, EnumSet.range(NORTH, DOWN), UP);
        if (n.equals("HOPPER")) return new Dir(m, EnumSet.of(DOWN, NORTH, EAST, SOUTH, WEST), DOWN);
        // Wall heads and wall signs also end in _HEAD or _SIGN and get rotation here, while Bukkit
        // gives them Directional data.
        if (n.endsWith("_HEAD") || n.endsWith("_SIGN")) return new Rot(m);
        if (n.endsWith("GLASS_PANE") || n.equals("IRON_BARS")) return new Multi(m);
        return new Plain(m);
    }

    static class Plain implements BlockData, Cloneable {
        final Material material;

        Plain(Material material) { this.material = material; }

        @Override public Material getMaterial() { return material; }

        @Override
        public Plain clone() {
            try {
                return (Plain) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override public String toString() { return material.name(); }
    }

    static class Dir extends Plain implements Directional {
        final Set<BlockFace> faces;
        BlockFace facing;

        Dir(Material m, Set<BlockFace> faces, BlockFace facing) {
            super(m);
            this.faces = faces;
            this.facing = facing;
        }

        @Override public BlockFace getFacing() { return facing; }
        @Override public Set<BlockFace> getFaces() { return EnumSet.copyOf(faces); }

        @Override
        public void setFacing(BlockFace face) {
            if (!faces.contains(face)) throw new IllegalArgumentException("Invalid face " + face);
            facing = face;
        }

        @Override public String toString() { return material.name() + "[facing=" + facing + "]"; }
    }

    static class Rot extends Plain implements Rotatable {
        /**
         * Starts NORTH here; a new head or sign in Bukkit reads rotation SOUTH.
         */
        BlockFace rotation = NORTH;

        Rot(Material m) { super(m); }

        @Override public BlockFace getRotation() { return rotation; }
        /**
         * Any face is taken here; Bukkit throws IllegalArgumentException for UP, DOWN and SELF.
         */
        @Override public void setRotation(BlockFace face) { rotation = face; }
        @Override public String toString() { return material.name() + "[rotation=" + rotation + "]"; }
    }

    static class Multi extends Plain implements MultipleFacing {
        Set<BlockFace> set = EnumSet.noneOf(BlockFace.class);

        Multi(Material m) { super(m); }

        @Override public boolean hasFace(BlockFace face) { return set.contains(face); }
        @Override public Set<BlockFace> getFaces() { return EnumSet.copyOf(set); }
        @Override public Set<BlockFace> getAllowedFaces() { return EnumSet.copyOf(SIDES); }

        @Override
        public void setFace(BlockFace face, boolean has) {
            if (!SIDES.contains(face)) throw new IllegalArgumentException("Invalid face " + face);
            if (has) set.add(face);
            else set.remove(face);
        }

        @Override
        public Multi clone() {
            Multi m = (Multi) super.clone();
            m.set = EnumSet.copyOf(set);
            return m;
        }

        @Override public String toString() { return material.name() + set; }
    }
}
