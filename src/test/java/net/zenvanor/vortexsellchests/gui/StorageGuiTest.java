/*
 * Tests the two storage menus that slot 16 of the main menu opens: a paged list for tier1 and the
 * Storage Chest menu for a storage chest. Each click is judged by what moved between held, which
 * counts a material across Steve's inventory, and stored, which sums every amount in the chest's
 * storage. The test economy's balance is checked as well.
 */
package net.zenvanor.vortexsellchests.gui;

import java.util.Arrays;
import java.util.Objects;

import net.zenvanor.vortexsellchests.api.chest.SellChest;

import org.bukkit.Material;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import static org.bukkit.event.inventory.ClickType.*;
import static org.junit.jupiter.api.Assertions.*;

class StorageGuiTest extends MenuTest {

    private int held(Material type) {
        return Arrays.stream(steve.getInventory().getContents()).filter(Objects::nonNull).filter(i -> i.getType() == type).mapToInt(ItemStack::getAmount).sum();
    }

    private int stored(SellChest chest) {
        return chest.getStorage().getItems().values().stream().mapToInt(Integer::intValue).sum();
    }

    @Test
    void storageGuiShowsPricesTakesFillsAndSells() {
        SellChest chest = open("tier1");
        // Cobblestone sells at $1.50, so the entry shows that price, $96.00 for a stack of 64 and
        // $300.00 for all 200.
        chest.getStorage().addItem(new ItemStack(Material.COBBLESTONE), 200);
        click(16, LEFT);
        assertEquals("Storage 1/1", title());
        String shown = text(10);
        assertTrue(shown.contains("Cobblestone x200") && shown.contains("$1.50") && shown.contains("$96.00") && shown.contains("$300.00"), shown);

        // Left takes one stack of 64 and right sells another for $96, leaving 200 - 64 - 64 = 72
        // stored.
        click(10, LEFT);
        assertEquals(64, held(Material.COBBLESTONE));
        click(10, RIGHT);
        assertEquals(96, server.getEconomy().getBalance(steve), 0.001);
        assertEquals(72, stored(chest));
        assertTrue(lastMessage().contains("Sold 64 items"));

        // Stone fills slots 1 to 34 and the taken cobblestone is in slot 0, so only slot 35 is
        // free: shift-left moves one more stack (held 128, stored 8) and a plain left is then
        // refused.
        for (int i = 1; i < 35; i++) steve.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        click(10, SHIFT_LEFT);
        assertEquals(128, held(Material.COBBLESTONE));
        assertEquals(8, stored(chest));
        click(10, LEFT);
        assertTrue(lastMessage().contains("inventory is full"));
        assertEquals(8, stored(chest));

        // Shift-right sells the last 8: 8 × $1.50 = $12, so the balance is 96 + 12 = 108.
        click(10, SHIFT_RIGHT);
        assertEquals(108, server.getEconomy().getBalance(steve), 0.001);
        assertEquals(0, stored(chest));
    }

    @Test
    void storageGuiPagesAndGoesBackToTheMainMenu() throws Exception {
        // Two entries per page and three types give two pages, so page 2 holds one entry and slot
        // 11 is empty; 50 is next, 48 previous and 45 back.
        edit("gui/storage/default.yml", "Items Per Page: 28", "Items Per Page: 2");
        SellChest chest = open("tier1");
        for (Material type : new Material[]{Material.STONE, Material.DIRT, Material.SAND}) chest.getStorage().addItem(new ItemStack(type), 5);
        click(16, LEFT);
        assertEquals("Storage 1/2", title());
        assertNotNull(top().getItem(11));
        click(50, LEFT);
        assertEquals("Storage 2/2", title());
        assertTrue(text(10).contains("x5"), text(10));
        assertNull(top().getItem(11));
        click(48, LEFT);
        assertEquals("Storage 1/2", title());
        click(45, LEFT);
        assertEquals("Sell Chest", title());
    }

    @Test
    void storageChestGuiStoresFromTheInventoryTakesAndSells() {
        SellChest chest = open("storage");
        steve.getInventory().setItem(0, new ItemStack(Material.COBBLESTONE, 50));
        click(16, LEFT);
        assertEquals("Storage Chest", title());
        // 54 + 27 addresses hotbar slot 0, where the 50 cobblestone are, and storing takes the
        // whole stack; the entry shows 50 of the 1,000 allowed and 50 × $1.50 = $75.00.
        click(54 + 27, LEFT);
        assertEquals(0, held(Material.COBBLESTONE));
        assertEquals(50, stored(chest));
        String shown = text(10);
        assertTrue(shown.contains("Stored: 50/1,000") && shown.contains("$1.50") && shown.contains("$75.00"), shown);

        click(10, LEFT);
        assertEquals(50, held(Material.COBBLESTONE));
        assertEquals(0, stored(chest));
        click(54 + 27, LEFT);
        click(10, SHIFT_RIGHT);
        assertEquals(75, server.getEconomy().getBalance(steve), 0.001);
        assertEquals(0, stored(chest));
        click(45, LEFT);
        assertEquals("Sell Chest", title());
    }

    @Test
    void storageChestGuiStoresACursorStackAloneAndKeepsWhatDoesNotFit() {
        SellChest chest = open("storage");
        chest.getStorage().addItem(new ItemStack(Material.COBBLESTONE), 990);
        steve.getInventory().setItem(0, new ItemStack(Material.COBBLESTONE, 5));
        click(16, LEFT);
        InventoryView view = steve.getOpenInventory();
        // With 990 of 1,000 stored, a cursor stack of 20 dropped on the entry adds only 10: the
        // rest stays on the cursor, and the 5 in the inventory are left alone.
        view.setCursor(new ItemStack(Material.COBBLESTONE, 20));
        click(11, LEFT);
        assertEquals(1000, stored(chest));
        assertEquals(5, held(Material.COBBLESTONE));
        assertEquals(10, view.getCursor().getAmount());
    }

    @Test
    void bothStorageGuisTakeAndSellWhatIsStoredNowNotWhatWasShown() {
        // Both menus show 200 before storage drops to 10 behind them, so shift-right must sell the
        // 10 really stored for 10 × $1.50 = $15; the withdrawal resets the balance for the second
        // pass.
        for (String type : new String[]{"tier1", "storage"}) {
            SellChest chest = open(type);
            chest.getStorage().addItem(new ItemStack(Material.COBBLESTONE), 200);
            click(16, LEFT);
            chest.getStorage().removeItem(new ItemStack(Material.COBBLESTONE), 190);
            click(10, SHIFT_RIGHT);
            assertEquals(0, stored(chest), type);
            assertEquals(15, server.getEconomy().getBalance(steve), 0.001);
            server.getEconomy().withdrawPlayer(steve, 15);
        }
    }
}
