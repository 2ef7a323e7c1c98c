// Stand-in for the Minecraft server (Bukkit API): the entities of the stand-in world.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;

public final class Entities {
    private Entities() {
    }

    public abstract static class Base implements Entity {
        private final UUID id;
        protected Location location;
        private boolean dead;

        protected Base(Location location, UUID id) {
            this.location = location;
            this.id = id;
        }

        @Override public Location getLocation() { return location.clone(); }
        @Override public World getWorld() { return location.getWorld(); }
        @Override public UUID getUniqueId() { return id; }
        @Override public void remove() { dead = true; }
        @Override public boolean isDead() { return dead; }
        /**
         * Validity here depends only on remove(); on a server an entity also stops being valid
         * once it is unloaded.
         */
        @Override public boolean isValid() { return !dead; }
    }

    /** A dropped item. */
    public static class ItemEntity extends Base implements Item {
        private ItemStack stack;

        public ItemEntity(Location location, ItemStack stack) {
            super(location, UUID.randomUUID());
            this.stack = stack;
        }

        @Override public ItemStack getItemStack() { return stack.clone(); }
        @Override public void setItemStack(ItemStack stack) { this.stack = stack.clone(); }
        @Override public String toString() { return "Item{" + stack + " at " + location + (isDead() ? ", dead" : "") + "}"; }
    }

    /** A text display, as holograms use. */
    public static class Text extends Base implements TextDisplay {
        private String text = "";

        public Text(Location location) { super(location, UUID.randomUUID()); }

        @Override public String getText() { return text; }
        @Override public void setText(String text) { this.text = text; }
        @Override public String toString() { return "TextDisplay{" + text + " at " + location + (isDead() ? ", dead" : "") + "}"; }
    }
}
