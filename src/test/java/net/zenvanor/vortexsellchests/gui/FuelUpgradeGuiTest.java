/*
 * Checks the Fuel and Upgrade menus of a tier1 chest by clicking them and comparing the chest, the
 * test economy and the menu text. Slot 22 of the main menu opens Fuel, slot 24 opens Upgrade, and
 * slot 18 of either returns to the main menu.
 */
package net.zenvanor.vortexsellchests.gui;

import java.util.List;

import net.zenvanor.vortexsellchests.api.VortexSellChestsApi;
import net.zenvanor.vortexsellchests.api.chest.SellChest;

import org.bukkit.Material;
import org.bukkit.entity.TextDisplay;
import org.junit.jupiter.api.Test;

import static org.bukkit.event.inventory.ClickType.LEFT;
import static org.junit.jupiter.api.Assertions.*;

class FuelUpgradeGuiTest extends MenuTest {

    @Test
    void fuelItemsAndPurchasesAddTimeAndTheInfoFollows() {
        SellChest chest = open("tier1");
        click(22, LEFT);
        assertEquals("Fuel", title());
        assertTrue(text(4).contains("Fuel left: None"), text(4));

        // Slot 10 burns one fuel item from the inventory; with none it only sends a message. After
        // the console gives two coal, one coal adds an hour (3600 s) and one stays; the 1 s delta
        // allows for fuel running down during the test.
        click(10, LEFT);
        assertTrue(lastMessage().contains("You have no Chest Fuel"), lastMessage());
        assertEquals(0, chest.getFuelRemaining());
        server.dispatch(server.getConsole(), "vsc fuel give Steve coal 2");
        click(10, LEFT);
        assertTrue(lastMessage().contains("Added 1h 0m 0s of fuel"), lastMessage());
        assertEquals(1, steve.getInventory().getItem(0).getAmount());
        assertEquals(3600, chest.getFuelRemaining(), 1);
        assertTrue(text(4).contains("Fuel left: 1h"), text(4));

        // Slot 14 buys fuel for $100: with no money it is refused, and after a $150 deposit it
        // leaves $50 and adds another hour, 7200 s in all.
        click(14, LEFT);
        assertTrue(lastMessage().contains("You need $100 for this"), lastMessage());
        assertEquals(3600, chest.getFuelRemaining(), 1);
        server.getEconomy().depositPlayer(steve, 150);
        click(14, LEFT);
        assertEquals(50, server.getEconomy().getBalance(steve), 0.001);
        assertEquals(7200, chest.getFuelRemaining(), 1);

        // After adding a day and 20 ticks, the info at slot 4 shows the time left in days.
        chest.addFuel(86400);
        server.tick(20);
        assertTrue(text(4).contains("Fuel left: 1d"), text(4));
        click(18, LEFT);
        assertEquals("Sell Chest", title());
    }

    @Test
    void upgradesWithEnoughMoneyOnlyUpToTheLastTier() {
        SellChest chest = open("tier1");
        click(24, LEFT);
        assertEquals("Upgrade", title());
        // A barrier at 15 marks an upgrade the player cannot pay for; clicking it names the $1,000
        // price and the chest stays tier1.
        assertEquals(Material.BARRIER, top().getItem(15).getType());
        click(15, LEFT);
        assertTrue(lastMessage().contains("You need $1,000 for this"), lastMessage());
        assertEquals("tier1", chest.getData().getId());
        click(18, LEFT);
        assertEquals("Sell Chest", title());

        server.getEconomy().depositPlayer(steve, 1500);
        click(24, LEFT);
        assertTrue(text(15).contains("Upgrade to Sell Chest II"), text(15));
        click(15, LEFT);
        // Upgrading with $1,500 leaves $500. The block turns into a trapped chest and the chest's
        // item becomes the tier2 item. One live text display remains, and it names the new tier.
        assertTrue(lastMessage().contains("Upgraded to Sell Chest II for $1,000"), lastMessage());
        assertEquals(500, server.getEconomy().getBalance(steve), 0.001);
        assertEquals("tier2", chest.getData().getId());
        assertEquals(Material.TRAPPED_CHEST, chest.getLocation().getBlock().getType());
        assertTrue(chest.getData().getItem().isSimilar(VortexSellChestsApi.getSellChestManager().getSellChestData("tier2").getItem()));
        List<String> holograms = server.getWorld().getEntities().stream().filter(e -> e instanceof TextDisplay && !e.isDead())
                .map(e -> ((TextDisplay) e).getText()).toList();
        assertEquals(1, holograms.size());
        assertTrue(holograms.get(0).contains("Sell Chest II"), holograms.get(0));

        // The chest is looked up again at its block after restart, proving tier2 was saved; tier2
        // is the last tier, shown as a gold block marked Max Tier.
        restart();
        chest = VortexSellChestsApi.getSellChestManager().getSellChest(server.getWorld().getBlockAt(0, 64, 0).getLocation());
        assertEquals("tier2", chest.getData().getId());
        new UpgradeGui(steve, chest, null).open();
        assertEquals(Material.GOLD_BLOCK, top().getItem(15).getType());
        assertTrue(text(15).contains("Max Tier"), text(15));
    }
}
