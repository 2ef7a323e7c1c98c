/*
 * Drives the filter menus of a tier1 chest through clicks. Each test checks three things: what the
 * menus show, what the chest reports, and the rows FilteredItemRepository keeps. Every test opens
 * the main menu with open and reaches Filter Settings through slot 20. Slots 12, 13, 14 and 16 of
 * Filter Settings lead to the four lists, whose titles follow the order of FilterAction.values().
 */
package net.zenvanor.vortexsellchests.gui;

import net.zenvanor.vortexsellchests.api.chest.FilterAction;
import net.zenvanor.vortexsellchests.api.chest.SellChest;
import net.zenvanor.vortexsellchests.database.entity.FilteredItem;
import net.zenvanor.vortexsellchests.database.repository.FilteredItemRepository;
import net.zenvanor.vortexsellchests.sellchest.SellChestImpl;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import static org.bukkit.event.inventory.ClickType.LEFT;
import static org.junit.jupiter.api.Assertions.*;

class FilterGuiTest extends MenuTest {

    @Test
    void togglesTheModeAndBackGoesToTheMainMenu() {
        SellChest chest = open("tier1");
        click(20, LEFT);
        assertEquals("Filter Settings", title());
        assertTrue(text(10).contains("Blacklist"), text(10));
        // Slot 10 flips the chest between blacklist and whitelist and redraws its own label to
        // match.
        click(10, LEFT);
        assertTrue(chest.isWhitelistEnabled());
        assertTrue(text(10).contains("Whitelist"), text(10));
        click(22, LEFT);
        assertEquals("Sell Chest", title());
    }

    @Test
    void eachListAddsRemovesAndRefusesADuplicateInTheDatabase() {
        SellChest chest = open("tier1");
        Long id = ((SellChestImpl) chest).getDatabaseEntity().getId();
        steve.getInventory().setItem(0, new ItemStack(Material.COBBLESTONE, 10));
        click(20, LEFT);
        // Index i pairs a Filter Settings slot, the title it must open and
        // FilterAction.values()[i], so the first four enum constants must keep the Sell, Storage,
        // Destroy, Ignore order.
        int[] slots = {12, 13, 14, 16};
        String[] titles = {"Sell Filter", "Storage Filter", "Destroy Filter", "Ignore Filter"};
        for (int i = 0; i < 4; i++) {
            FilterAction action = FilterAction.values()[i];
            click(slots[i], LEFT);
            assertEquals(titles[i], title());
            // Slot 54 picks the cobblestone from Steve's inventory, as the Added message shows;
            // the list then shows it at slot 10 and one row stores it with the list's action.
            click(54, LEFT);
            assertTrue(lastMessage().contains("Added Cobblestone"), lastMessage());
            assertEquals(Material.COBBLESTONE, top().getItem(10).getType());
            FilteredItem stored = FilteredItemRepository.getInstance().findAllBySellChestId(id).get(0);
            assertEquals(action, stored.getActionEnum());
            click(54, LEFT);
            assertTrue(lastMessage().contains("already in the filter"));
            assertEquals(1, FilteredItemRepository.getInstance().findAllBySellChestId(id).size());
            // Clicking the shown entry removes it from both the menu and the database, so each
            // pass starts with an empty list and get(0) finds the new row.
            click(10, LEFT);
            assertTrue(lastMessage().contains("Removed Cobblestone"));
            assertTrue(FilteredItemRepository.getInstance().findAllBySellChestId(id).isEmpty());
            assertNotEquals(Material.COBBLESTONE, top().getItem(10).getType());
            click(18, LEFT);
            assertEquals("Filter Settings", title());
        }
        // Adding to a filter does not take the stack: all ten cobblestone are still held after
        // four lists.
        assertEquals(10, steve.getInventory().getItem(0).getAmount());
    }

    @Test
    void aListPagesAndStopsAtTheTypeLimit() throws Exception {
        // Adds a Sell Limit of 8 under the default mode line; edit restarts so the chest reads it.
        edit("chests/default.yml", "Default Mode: BLACKLIST", "Default Mode: BLACKLIST\n      Sell Limit: 8");
        SellChest chest = open("tier1");
        Material[] types = {Material.STONE, Material.COBBLESTONE, Material.DIRT, Material.SAND, Material.DIAMOND,
                Material.GOLD_INGOT, Material.COAL, Material.CHEST, Material.HOPPER};
        for (int i = 0; i < types.length; i++) steve.getInventory().setItem(i, new ItemStack(types[i]));
        click(20, LEFT);
        click(12, LEFT);
        // Slots 54 to 61 add the first eight types; the ninth, the hopper at 62, is refused as
        // full.
        for (int i = 0; i < 8; i++) click(54 + i, LEFT);
        click(62, LEFT);
        assertTrue(lastMessage().contains("filter is full"));
        assertEquals(8, ((SellChestImpl) chest).getFilterMap().size());
        // The bone goes into STASH; adding it again as SELL returns false and its action stays
        // STASH.
        chest.addFilteredItem(new ItemStack(Material.BONE), FilterAction.STASH);
        assertFalse(chest.addFilteredItem(new ItemStack(Material.BONE), FilterAction.SELL));
        assertEquals(FilterAction.STASH, chest.getActionForItem(new ItemStack(Material.BONE)));

        // The arrow at 23 turns the page and types[7] then sits first at slot 10, so a page holds
        // seven entries; slot 21 goes back to the first page.
        assertEquals(Material.ARROW, top().getItem(23).getType());
        click(23, LEFT);
        assertEquals(types[7], top().getItem(10).getType());
        assertNotEquals(types[6], top().getItem(11).getType());
        click(21, LEFT);
        assertEquals(types[0], top().getItem(10).getType());
    }
}
