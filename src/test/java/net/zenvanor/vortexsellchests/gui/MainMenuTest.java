/*
 * Checks the main menu of a placed chest: its layout, the buttons each chest type hides, and what
 * each button does. Button effects are checked on the chest, the player's inventory and the block.
 * Two tests first rewrite gui/main/default.yml with edit, which restarts the server before the
 * chest is placed.
 */
package net.zenvanor.vortexsellchests.gui;

import net.zenvanor.vortexsellchests.api.VortexSellChestsApi;
import net.zenvanor.vortexsellchests.api.chest.SellChest;
import net.zenvanor.vortexsellchests.core.gui.Gui;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import static org.bukkit.event.inventory.ClickType.LEFT;
import static org.junit.jupiter.api.Assertions.*;

class MainMenuTest extends MenuTest {

    @Test
    void opensWithItsTitleRowsFillerAndFilledPlaceholders() {
        open("tier1");
        assertEquals("Sell Chest", title());
        // 45 slots make five rows; the holder is the plugin's Gui, and corners 0, 36 and 44 hold
        // filler panes.
        assertEquals(45, top().getSize());
        assertInstanceOf(Gui.class, top().getHolder());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, top().getItem(0).getType());
        assertEquals(Material.BOOK, top().getItem(4).getType());
        String info = text(4);
        // The book at 4 has its placeholders filled with the tier name, the owner and no fuel.
        assertTrue(info.contains("Sell Chest I") && info.contains("Owner: Steve") && info.contains("Fuel: None"), info);
        assertTrue(text(10).contains("Status: Enabled"), text(10));
        assertTrue(text(20).contains("Mode: Blacklist"), text(20));
        assertEquals(Material.ENDER_PEARL, top().getItem(14).getType());
        assertEquals(Material.NETHER_STAR, top().getItem(24).getType());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, top().getItem(36).getType());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, top().getItem(44).getType());
        // The default entry for slot 22 has a single Action, so a right click opens Fuel just as a
        // left click does.
        click(22, ClickType.RIGHT);
        assertEquals("Fuel", title());
    }

    @Test
    void hidesWhatTheChestCannotDoAndRefusesItsInstantCollection() throws Exception {
        // Inserts a slot 43 button that toggles instant collection on left click and does nothing
        // on right click, placed ahead of the slot 40 entry, so the storage chest's menu offers a
        // feature it lacks.
        edit("gui/main/default.yml", "    - Slot: 40", "    - Slot: 43\n      Left Click Action: TOGGLE_INSTANT_COLLECTION\n      Right Click Action: NONE\n    - Slot: 40");
        SellChest chest = open("storage");
        // Where tier1 has its instant collection, fuel and upgrade buttons, the storage type shows
        // filler, but it keeps the chest button at 16.
        for (int slot : new int[]{14, 22, 24}) {
            assertEquals(Material.GRAY_STAINED_GLASS_PANE, top().getItem(slot).getType(), "slot " + slot);
        }
        assertEquals(Material.CHEST, top().getItem(16).getType());
        click(43, LEFT);
        assertTrue(lastMessage().contains("does not support instant collection"));
        assertFalse(chest.isInstantCollectionEnabled());
    }

    @Test
    void togglesAutoSellInstantCollectionAutoDestroyAndFilterMode() {
        SellChest chest = open("tier1");
        // Slots 10, 12 and 14 toggle auto sell, auto destroy of unsellable items and instant
        // collection; tier1 starts with the first two on and the third off, and a right click on
        // 20 switches the filter to whitelist.
        click(10, LEFT);
        assertFalse(chest.isAutoSellEnabled());
        assertTrue(lastMessage().contains("Auto sell disabled"));
        assertTrue(text(10).contains("Status: Disabled"), text(10));
        click(12, LEFT);
        assertFalse(chest.isAutoDestroyNonSellableEnabled());
        assertTrue(lastMessage().contains("Auto destroy of unsellable items disabled"));
        click(14, LEFT);
        assertTrue(chest.isInstantCollectionEnabled());
        assertTrue(lastMessage().contains("Instant collection enabled"));
        click(20, ClickType.RIGHT);
        assertTrue(chest.isWhitelistEnabled());
        assertTrue(lastMessage().contains("whitelist"));
        assertTrue(text(20).contains("Mode: Whitelist"), text(20));
    }

    @Test
    void picksUpTheChestIntoTheInventoryOrRefusesWhenFull() {
        SellChest chest = open("tier1");
        // 36 full stacks fill every storage and hotbar slot, so pickup at 40 is refused and the
        // chest stays registered.
        for (int i = 0; i < 36; i++) steve.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        click(40, LEFT);
        assertTrue(lastMessage().contains("inventory is full"));
        assertNotNull(VortexSellChestsApi.getSellChestManager().getSellChest(chest.getLocation()));
        steve.getInventory().clear();
        // With room, the chest item lands in slot 0, the chest is unregistered, its block becomes
        // air and the menu closes.
        click(40, LEFT);
        assertTrue(lastMessage().contains("picked up"));
        assertTrue(steve.getInventory().getItem(0).isSimilar(chest.getData().getItem()));
        assertNull(VortexSellChestsApi.getSellChestManager().getSellChest(chest.getLocation()));
        assertEquals(Material.AIR, chest.getLocation().getBlock().getType());
        assertFalse(top().getHolder() instanceof Gui);
    }

    @Test
    void addFuelTakesAFuelItemFromTheInventory() throws Exception {
        // Splits slot 22's single OPEN_FUEL action so a right click runs ADD_FUEL instead.
        edit("gui/main/default.yml", "      Action: OPEN_FUEL", "      Left Click Action: OPEN_FUEL\n      Right Click Action: ADD_FUEL");
        SellChest chest = open("tier1");
        click(22, ClickType.RIGHT);
        assertTrue(lastMessage().contains("You have no fuel"), lastMessage());
        server.dispatch(server.getConsole(), "vsc fuel give Steve coal 2");
        click(22, ClickType.RIGHT);
        assertTrue(lastMessage().contains("Added 1h 0m 0s of fuel"), lastMessage());
        assertEquals(3600, chest.getFuelRemaining(), 1);
        assertEquals(1, steve.getInventory().getItem(0).getAmount());
        assertTrue(text(4).contains("Fuel: 1h"), text(4));
    }
}
