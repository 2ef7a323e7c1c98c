/*
 * Places a chest for Steve and opens its main menu by firing a right-click event, as a player's
 * click would. It then reads titles, item text and chat with § codes removed, so tests compare
 * plain strings. Clicks go to the test server by raw view slot, so slots past the top inventory
 * reach Steve's own.
 */
package net.zenvanor.vortexsellchests.gui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.zenvanor.vortexsellchests.ServerTest;
import net.zenvanor.vortexsellchests.api.chest.SellChest;

import org.bukkit.Bukkit;
import org.bukkit.block.BlockFace;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Opening a chest's menu, clicking it and reading what it shows. */
abstract class MenuTest extends ServerTest {

    SellChest open(String type) {
        SellChest chest = place(steve, type, 0, 0);
        // The chest sits at block x 0, z 0, so tests that call open twice reuse that spot.
        Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, null, chest.getLocation().getBlock(), BlockFace.UP));
        return chest;
    }

    /** Replaces text in a file of the plugin's folder, then restarts the server. */
    void edit(String file, String from, String to) throws IOException {
        Path path = folder.resolve("plugins/VortexSellChests/" + file);
        Files.writeString(path, Files.readString(path).replace(from, to));
        // The restart makes the plugin load the changed file before the next chest is placed.
        restart();
    }

    String title() {
        // The pattern §. removes each section sign together with the code character after it.
        return steve.getOpenInventory().getTitle().replaceAll("§.", "");
    }

    Inventory top() {
        return steve.getOpenInventory().getTopInventory();
    }

    void click(int slot, ClickType type) {
        server.click(steve, slot, type);
    }

    /** Name and lore of a slot of the open menu, without § codes. */
    String text(int slot) {
        ItemStack item = top().getItem(slot);
        if (item == null) return "";
        List<String> lore = item.getItemMeta().getLore();
        // Name and lore are joined with | so a test can search both in one string; an empty slot
        // gives "".
        return (item.getItemMeta().getDisplayName() + "|" + (lore == null ? "" : String.join("|", lore))).replaceAll("§.", "");
    }

    String lastMessage() {
        List<String> messages = steve.getMessages();
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).replaceAll("§.", "");
    }
}
