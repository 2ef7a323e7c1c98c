/*
 * Tests how placed chests handle dropped items nearby: selling, stashing, destroying or leaving
 * them. The outcome depends on price, filters, mode, fuel, reach, storage limits, instant
 * collection, API events and optional debug logging. Each test places chests, drops item entities
 * at y 65, and calls collect, which runs 20 server ticks. It then checks which entities died, the
 * owner's balance and the chest's counters. Chests at x 0 and x 100 are in separate chunks, so
 * each handles only its own drops. config edits config.yml and reloads only MainConfig without a
 * restart, while testChests writes extra chest types and restarts.
 */
package net.zenvanor.vortexsellchests.listener;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.zenvanor.vinject.di.ConfigurationContainer;
import net.zenvanor.vortexsellchests.ServerTest;
import net.zenvanor.vortexsellchests.api.VortexSellChestsApi;
import net.zenvanor.vortexsellchests.api.chest.FilterAction;
import net.zenvanor.vortexsellchests.api.chest.SellChest;
import net.zenvanor.vortexsellchests.api.event.ChestCollectItemEvent;
import net.zenvanor.vortexsellchests.api.event.ChestSellItemEvent;
import net.zenvanor.vortexsellchests.config.MainConfig;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CollectionTest extends ServerTest {

    Item drop(Material type, int amount, double x, double z) {
        return server.getWorld().dropItem(new Location(server.getWorld(), x, 65, z), new ItemStack(type, amount));
    }

    void collect() {
        server.tick(20);
    }

    double balance() {
        return server.getEconomy().getBalance(steve);
    }

    /**
     * Sums stashed amounts whose item has the given material, whatever else differs in the item.
     */
    static int stored(SellChest chest, Material type) {
        return chest.getStashedItems().entrySet().stream().filter(e -> e.getKey().getType() == type).mapToInt(e -> e.getValue()).sum();
    }

    SellChest fuelled(String type, int x, int z) {
        SellChest chest = place(steve, type, x, z);
        // Fuel counts in seconds, so this is ten minutes, enough for every collect in these tests.
        chest.addFuel(600);
        return chest;
    }

    void config(String from, String to) throws IOException {
        Path file = folder.resolve("plugins/VortexSellChests/config.yml");
        Files.writeString(file, Files.readString(file).replace(from, to));
        ConfigurationContainer.getInstance().reloadConfig(MainConfig.class);
    }

    void testChests() throws IOException {
        // plain has a multiplier of 1 and no features; small is a collector with instant
        // collection whose storage holds one item type, 10 at most.
        Files.writeString(folder.resolve("plugins/VortexSellChests/chests/test.yml"), "plain:\n  Multiplier: 1\nsmall:\n  Features:\n"
                + "    Collector: true\n    Instant Collection: true\n    Storage:\n      Max Items Per Type: 10\n      Max Item Types: 1\n");
        restart();
    }

    @Test
    void sellsPricedItemsInItsChunkAndPaysTheOwnerTimesTheMultiplier() {
        List<Object> events = new ArrayList<>();
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void collected(ChestCollectItemEvent e) { events.add(e.getItemStack().getType()); }

            @EventHandler
            void sold(ChestSellItemEvent e) { events.add(e.getPrice()); }
        }, VortexSellChestsApi.getPlugin());
        SellChest tier1 = fuelled("tier1", 0, 0);
        SellChest tier2 = fuelled("tier2", 100, 0);
        // Ten cobblestone lie near each chest: tier1 pays 10 × $1.50 = $15, and tier2 pays 1.5
        // times that, $22.50, for $37.50 in all. The price event reports the whole stack's $15.
        Item cobble = drop(Material.COBBLESTONE, 10, 5, 5);
        drop(Material.COBBLESTONE, 10, 105, 5);

        collect();

        assertTrue(cobble.isDead());
        assertEquals(15 + 22.5, balance(), 1e-9);
        assertEquals(BigInteger.TEN, tier1.getSoldItemsTotal());
        assertEquals(0, new BigDecimal("15").compareTo(tier1.getMoneyMade()));
        assertEquals(0, new BigDecimal("22.5").compareTo(tier2.getMoneyMade()));
        assertTrue(events.contains(Material.COBBLESTONE));
        assertTrue(events.stream().anyMatch(e -> e instanceof BigDecimal p && p.compareTo(new BigDecimal("15")) == 0));

        // The chest is looked up afresh after restart, so a sold count of ten proves it was saved.
        restart();
        SellChest again = VortexSellChestsApi.getSellChestManager().getSellChest(new Location(server.getWorld(), 0, 64, 0));
        assertEquals(BigInteger.TEN, again.getSoldItemsTotal());
    }

    @Test
    void unpricedItemIsDestroyedStoredOrLeft() throws IOException {
        testChests();
        SellChest chest = fuelled("tier1", 0, 0);
        SellChest plain = place(steve, "plain", 100, 0);
        plain.setAutoDestroyNonSellableEnabled(false);
        assertTrue(plain.isWhitelistEnabled() && !chest.isWhitelistEnabled());
        // tier1 destroys unpriced dirt by default, while plain, in whitelist mode with
        // auto-destroy off, leaves its dirt.
        Item destroyed = drop(Material.DIRT, 5, 5, 5);
        Item left = drop(Material.DIRT, 5, 105, 5);
        collect();
        assertTrue(destroyed.isDead());
        assertEquals(BigInteger.valueOf(5), chest.getItemsDestroyed());
        assertFalse(left.isDead());

        // With auto-destroy off, tier1 stashes the next 3 dirt instead; the destroyed count stays
        // 5 and nothing is paid.
        chest.setAutoDestroyNonSellableEnabled(false);
        Item kept = drop(Material.DIRT, 3, 5, 5);
        collect();
        assertTrue(kept.isDead());
        assertEquals(3, stored(chest, Material.DIRT));
        assertEquals(BigInteger.valueOf(5), chest.getItemsDestroyed());
        assertEquals(0, balance());
    }

    @Test
    void filtersSellStoreDestroyOrLeaveAndCollectorStoresTheRest() {
        SellChest chest = fuelled("tier1", 0, 0);
        chest.setAutoDestroyNonSellableEnabled(false);
        // One item per action: two cobblestone sell for $3, diamonds are stashed, sand is
        // destroyed, and gravel stays on the ground and out of the stash.
        chest.addFilteredItem(new ItemStack(Material.COBBLESTONE), FilterAction.SELL);
        chest.addFilteredItem(new ItemStack(Material.DIAMOND), FilterAction.STASH);
        chest.addFilteredItem(new ItemStack(Material.SAND), FilterAction.DESTROY);
        chest.addFilteredItem(new ItemStack(Material.GRAVEL), FilterAction.IGNORE);
        Item sold = drop(Material.COBBLESTONE, 2, 5, 5);
        Item diamond = drop(Material.DIAMOND, 2, 5, 5);
        Item sand = drop(Material.SAND, 2, 5, 5);
        Item gravel = drop(Material.GRAVEL, 2, 5, 5);
        collect();
        assertTrue(sold.isDead() && diamond.isDead() && sand.isDead());
        assertFalse(gravel.isDead());
        assertEquals(3, balance(), 1e-9);
        assertEquals(2, stored(chest, Material.DIAMOND));
        assertEquals(BigInteger.TWO, chest.getItemsDestroyed());
        assertEquals(0, stored(chest, Material.GRAVEL));

        // With its entry removed, cobblestone is unlisted: toggleWhitelistMode returns the new
        // mode, and whitelist leaves the stack, while blacklist sells it for another $3.
        chest.removeFilteredItem(new ItemStack(Material.COBBLESTONE));
        assertTrue(chest.toggleWhitelistMode());
        Item unlisted = drop(Material.COBBLESTONE, 2, 5, 5);
        collect();
        assertFalse(unlisted.isDead());
        assertFalse(chest.toggleWhitelistMode());
        collect();
        assertTrue(unlisted.isDead());
        assertEquals(6, balance(), 1e-9);

        // An unfuelled collector in its own chunk stashes the 4 cobblestone without selling them.
        SellChest collector = place(steve, "collector", 40, 0);
        Item collected = drop(Material.COBBLESTONE, 4, 45, 5);
        collect();
        assertTrue(collected.isDead());
        assertEquals(4, stored(collector, Material.COBBLESTONE));
        assertEquals(6, balance(), 1e-9);
    }

    @Test
    void leavesItemsBeyondItsRadiusAndRunsOnlyWhileFuelled() throws InterruptedException {
        // x 20 is one chunk from tier1, x 120 one chunk from tier2, and x 140 two chunks out;
        // tier2 takes the item one chunk away but not two, and the unfuelled tier1 takes nothing.
        SellChest chest = place(steve, "tier1", 0, 0);
        SellChest tier2 = fuelled("tier2", 100, 0);
        Item near = drop(Material.COBBLESTONE, 1, 5, 5);
        Item far = drop(Material.COBBLESTONE, 1, 20, 5);
        Item nextChunk = drop(Material.COBBLESTONE, 1, 120, 5);
        Item beyond = drop(Material.COBBLESTONE, 1, 140, 5);
        collect();
        assertFalse(near.isDead());
        assertTrue(nextChunk.isDead());
        assertFalse(beyond.isDead());

        // One second of fuel lets tier1 take the item in its own chunk, but not the one at x 20.
        chest.addFuel(1);
        collect();
        assertTrue(near.isDead());
        assertFalse(far.isDead());

        // Sleeping past that second uses the fuel up, so the late drop stays and each chest has
        // sold one item.
        Thread.sleep(1100);
        Item late = drop(Material.COBBLESTONE, 1, 5, 5);
        collect();
        assertFalse(chest.hasFuel());
        assertFalse(late.isDead());
        assertEquals(BigInteger.ONE, chest.getSoldItemsTotal());
        assertEquals(BigInteger.ONE, tier2.getSoldItemsTotal());
    }

    @Test
    void instantCollectionTakesItemsAsTheySpawn() throws IOException {
        SellChest chest = fuelled("tier1", 0, 0);
        // Without instant collection a new drop waits for the next run; once it is on, a drop in
        // the chest's chunk is sold for $3 as it spawns, while one at x 40 is left.
        assertFalse(drop(Material.COBBLESTONE, 2, 5, 5).isDead());
        chest.setInstantCollectionEnabled(true);
        Item taken = drop(Material.COBBLESTONE, 2, 5, 5);
        assertTrue(taken.isDead());
        assertEquals(3, balance(), 1e-9);
        assertFalse(drop(Material.COBBLESTONE, 2, 40, 5).isDead());

        // String.replace switches every indented Enabled: true in config.yml to false, which stops
        // instant collection, so the drop stays and the balance is unchanged.
        config("  Enabled: true", "  Enabled: false");
        assertFalse(drop(Material.COBBLESTONE, 2, 5, 5).isDead());
        assertEquals(3, balance(), 1e-9);
    }

    @Test
    void instantCollectionInWhitelistModeStoresUnlistedItemsOnlyForCollectors() {
        // Both chests are in whitelist mode; only the collector takes an unlisted item, stashing
        // the diamond, while tier1 leaves the cobblestone.
        SellChest collector = place(steve, "collector", 0, 0);
        SellChest chest = fuelled("tier1", 100, 0);
        assertTrue(collector.isWhitelistEnabled() && chest.toggleWhitelistMode());
        collector.setInstantCollectionEnabled(true);
        chest.setInstantCollectionEnabled(true);
        assertTrue(drop(Material.DIAMOND, 2, 5, 5).isDead());
        assertEquals(2, stored(collector, Material.DIAMOND));
        assertFalse(drop(Material.COBBLESTONE, 2, 105, 5).isDead());
    }

    @Test
    void instantCollectionByTwoChestsStoresAnItemOnlyOnce() throws IOException {
        testChests();
        // Both small chests share a chunk and hold at most 10 per type, so 15 dirt must be split;
        // a sum of 15 shows each item was stored only once.
        SellChest first = place(steve, "small", 0, 0);
        SellChest second = place(steve, "small", 2, 0);
        first.setInstantCollectionEnabled(true);
        second.setInstantCollectionEnabled(true);
        assertTrue(drop(Material.DIRT, 15, 5, 5).isDead());
        assertEquals(15, stored(first, Material.DIRT) + stored(second, Material.DIRT));
    }

    @Test
    void apiListenersCancelCollectionAndChangePriceOrSellable() {
        // Cancels diamond collection, sets the cobblestone price and makes dirt sellable; prices
        // are per sold stack, so 7 + 2 = 9 is paid for 20 items while the diamond stays.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void collect(ChestCollectItemEvent e) { e.setCancelled(e.getItemStack().getType() == Material.DIAMOND); }

            @EventHandler
            void sell(ChestSellItemEvent e) {
                if (e.getItemStack().getType() == Material.COBBLESTONE) e.setPrice(BigDecimal.valueOf(7));
                if (e.getItemStack().getType() == Material.DIRT) {
                    e.setSellable(true);
                    e.setPrice(BigDecimal.valueOf(2));
                }
            }
        }, VortexSellChestsApi.getPlugin());
        SellChest chest = fuelled("tier1", 0, 0);
        Item diamond = drop(Material.DIAMOND, 1, 5, 5);
        Item cobble = drop(Material.COBBLESTONE, 10, 5, 5);
        Item dirt = drop(Material.DIRT, 10, 5, 5);
        collect();
        assertFalse(diamond.isDead());
        assertTrue(cobble.isDead() && dirt.isDead());
        assertEquals(9, balance(), 1e-9);
        assertEquals(BigInteger.valueOf(20), chest.getSoldItemsTotal());
    }

    @Test
    void activeSellBoosterRaisesWhatTheChestPays() {
        fuelled("tier1", 0, 0);
        // With the money booster active the ten cobblestone pay $30, twice the $15 they pay
        // without it.
        VortexSellChestsApi.getBoosterManager().activatePlayerBooster(steve.getUniqueId(), "money", 60_000);
        drop(Material.COBBLESTONE, 10, 5, 5);
        collect();
        assertEquals(30, balance(), 1e-9);
    }

    @Test
    void storageLimitsLeaveTheRestOnTheGround() throws IOException {
        // The small chest stores 10 cobblestone and leaves 5 on the ground; its one type slot is
        // used, so the diamond stays. A second collect shows the leftovers are still refused.
        testChests();
        SellChest chest = place(steve, "small", 0, 0);
        Item cobble = drop(Material.COBBLESTONE, 15, 5, 5);
        Item diamond = drop(Material.DIAMOND, 1, 5, 5);
        collect();
        collect();
        assertEquals(10, stored(chest, Material.COBBLESTONE));
        assertFalse(cobble.isDead());
        assertEquals(5, cobble.getItemStack().getAmount());
        assertFalse(diamond.isDead());
        assertEquals(0, stored(chest, Material.DIAMOND));
        assertEquals(BigInteger.TEN, chest.getCollectedItemsTotal());
    }

    @Test
    void debugLogsTheCollectionSteps() throws IOException {
        List<String> log = new ArrayList<>();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord r) { log.add(r.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        Logger logger = VortexSellChestsApi.getPlugin().getLogger();
        // Records every message the plugin's logger publishes; the finally block removes the
        // handler so it stops collecting after this test.
        logger.addHandler(handler);
        try {
            fuelled("tier1", 0, 0);
            place(steve, "tier2", 100, 0);
            drop(Material.DIAMOND, 1, 5, 5);
            collect();
            assertTrue(log.stream().noneMatch(m -> m.contains("[Debug]")));

            // With Debug on, the logger records the SELL decision and the sale of 2 cobblestone
            // for 3; the unfuelled tier2 at x 100 logs that it has no fuel.
            config("Debug: false", "Debug: true");
            drop(Material.COBBLESTONE, 2, 5, 5);
            collect();
            assertTrue(log.contains("[Debug] Final action for item COBBLESTONE: SELL"), log::toString);
            assertTrue(log.stream().anyMatch(m -> m.startsWith("[Debug] Item COBBLESTONE x2 sold for 3")), log::toString);
            assertTrue(log.stream().anyMatch(m -> m.contains("because it has no fuel")), log::toString);
        } finally {
            logger.removeHandler(handler);
        }
    }
}
