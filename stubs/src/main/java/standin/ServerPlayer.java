// Stand-in for the Minecraft server (Bukkit API): a player of the stand-in server.
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/**
 * Holds a test player whose messages are recorded and whose open inventory view falls back to a
 * crafting view.
 */
public class ServerPlayer extends Entities.Base implements Player {
    private final String name;
    private final SimpleInventory.PlayerInv inventory = new SimpleInventory.PlayerInv(this);
    private final InventoryView craftingView = new InventoryView(new SimpleInventory(this, 5, "Crafting"), inventory, this, "Crafting");
    private final List<String> messages = new ArrayList<>();
    private final Set<String> permissions = new HashSet<>();
    private InventoryView openView;
    private boolean op;
    private boolean online;

    public ServerPlayer(String name, UUID id, Location location) {
        super(location, id);
        this.name = name;
    }

    @Override public String getName() { return name; }
    @Override public String getDisplayName() { return name; }
    @Override public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    @Override public boolean isOp() { return op; }
    @Override public void setOp(boolean op) { this.op = op; }
    /**
     * Ops pass every check here, whereas Bukkit denies ops any permission that defaults to false.
     */
    @Override public boolean hasPermission(String permission) { return op || permissions.contains(permission); }
    public void addPermission(String permission) { permissions.add(permission); }
    public void removePermission(String permission) { permissions.remove(permission); }
    public void setLocation(Location location) { this.location = location.clone(); }

    /** Every message this player received, in order (legacy § text as sent). */
    public List<String> getMessages() { return messages; }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        Server.echo(name, message);
    }

    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public InventoryView getOpenInventory() { return openView != null ? openView : craftingView; }

    @Override
    public InventoryView openInventory(Inventory inv) {
        closeInventory();
        openView = new InventoryView(inv, inventory, this, inv instanceof SimpleInventory s ? s.getTitle() : "Chest");
        return openView;
    }

    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        openView = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    @Override public String toString() { return "ServerPlayer{" + name + "}"; }
}
