/*
 * Drives the sell chest plugin on a simulated server through a chest's life: placing, breaking,
 * opening its menu, surviving a restart, loading rows of an unknown type, rendering the hologram
 * and managing chests through the API. Each test places chests with place from ServerTest, then
 * fires Bukkit events through the plugin manager or calls the API. Results are checked in three
 * places: player messages, TextDisplay entities in the world and rows in SellChestDataRepository.
 * Settings and chest files are written under folder before restart, and the tests expect them and
 * the saved chests to take effect afterwards.
 */
package net.zenvanor.vortexsellchests.sellchest;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.zenvanor.vortexsellchests.ServerTest;
import net.zenvanor.vortexsellchests.api.VortexSellChestsApi;
import net.zenvanor.vortexsellchests.api.chest.FilterAction;
import net.zenvanor.vortexsellchests.api.chest.SellChest;
import net.zenvanor.vortexsellchests.api.chest.SellChestEntry;
import net.zenvanor.vortexsellchests.database.entity.SellChestData;
import net.zenvanor.vortexsellchests.database.repository.SellChestDataRepository;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Item;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import standin.ServerPlayer;

import static org.junit.jupiter.api.Assertions.*;

class SellChestLifecycleTest extends ServerTest {

    /**
     * Must be the logger named VortexSellChests, because the invalid-type test hangs its warning
     * collector here; Logger.getLogger returns the same instance for a name while this field keeps
     * it referenced.
     */
    private final Logger log = Logger.getLogger("VortexSellChests");

    /**
     * Joins the messages with newlines and strips each section sign with the character after it,
     * so "§aSold" compares as "Sold".
     */
    private static String plain(List<String> messages) {
        return String.join("\n", messages).replaceAll("§.", "");
    }

    /**
     * Concatenates the text of every TextDisplay with no separator, with color codes stripped, so
     * an empty string means no hologram exists and any newline in an expected string must come
     * from the display text itself.
     */
    private String hologram() {
        return server.getWorld().getEntities().stream().filter(e -> e instanceof TextDisplay)
                .map(e -> ((TextDisplay) e).getText().replaceAll("§.", "")).reduce("", String::concat);
    }

    /**
     * Reads straight from the repository, so assertions check what was saved, not just what the
     * manager holds in memory.
     */
    private List<SellChestData> rows() {
        return SellChestDataRepository.getInstance().findAll();
    }

    @Test
    void placingRegistersSavesAnnouncesShowsHologramAndRotates() {
        // The later lookups at (5, 64, 5) show the chest lands at y 64.
        SellChest chest = place(steve, "tier1", 5, 5);
        assertNotNull(chest);
        assertEquals(steve.getUniqueId(), chest.getOwner());
        assertEquals("tier1", rows().get(0).getType());
        assertTrue(plain(steve.getMessages()).contains("You placed a Sell Chest I."));
        // A fresh chest with no fuel shows None for fuel and $0 for earnings.
        assertEquals("Sell Chest I\nOwner: Steve\nFuel: None\nEarned: $0\nSold: 0", hologram());

        // Turning the chest south and ticking once must bring it back to north, so the plugin
        // resets its chests' facing within one tick.
        Block block = server.getWorld().getBlockAt(5, 64, 5);
        Directional facing = (Directional) block.getBlockData();
        facing.setFacing(BlockFace.SOUTH);
        block.setBlockData(facing);
        server.tick();
        assertEquals(BlockFace.NORTH, ((Directional) block.getBlockData()).getFacing());

        // A plain chest placed with an ordinary chest item must not register, and the row count
        // stays at the single sell chest.
        Block plainChest = server.getWorld().getBlockAt(9, 64, 9);
        plainChest.setType(Material.CHEST);
        Bukkit.getPluginManager().callEvent(new BlockPlaceEvent(plainChest, new ItemStack(Material.CHEST), steve));
        assertNull(VortexSellChestsApi.getSellChestManager().getSellChest(plainChest));
        assertEquals(1, rows().size());
    }

    @Test
    void breakingByOwnerRemovesAndDropsByOthersIsRefused() {
        SellChest chest = place(steve, "tier1", 5, 5);
        Block block = server.getWorld().getBlockAt(5, 64, 5);
        ServerPlayer alex = server.addPlayer("Alex");
        // Alex is neither the owner nor a bypass holder, so the break is cancelled with a message
        // naming the owner, and the very same chest object stays registered.
        BlockBreakEvent refused = new BlockBreakEvent(block, alex);
        Bukkit.getPluginManager().callEvent(refused);
        assertTrue(refused.isCancelled());
        assertTrue(plain(alex.getMessages()).contains("This sell chest belongs to Steve."));
        assertSame(chest, VortexSellChestsApi.getSellChestManager().getSellChest(block));

        // The owner's break goes through with vanilla drops turned off; the Item entity found
        // below carries the chest type in its persistent data instead.
        BlockBreakEvent broken = new BlockBreakEvent(block, steve);
        Bukkit.getPluginManager().callEvent(broken);
        assertFalse(broken.isCancelled());
        assertFalse(broken.isDropItems());
        assertNull(VortexSellChestsApi.getSellChestManager().getSellChest(block));
        assertTrue(rows().isEmpty());
        assertEquals("", hologram());
        Item drop = (Item) server.getWorld().getEntities().stream().filter(e -> e instanceof Item).findFirst().orElseThrow();
        // The chest's tier id is stored as a string under the API's namespaced key on the dropped
        // stack.
        assertEquals("tier1", drop.getItemStack().getItemMeta().getPersistentDataContainer()
                .get(VortexSellChestsApi.getSellChestNamespacedKey(), PersistentDataType.STRING));
        assertTrue(plain(steve.getMessages()).contains("You removed your Sell Chest I."));

        // Re-placed at the same spot, so the earlier Block reference still points at it; the
        // bypass permission then lets a non-owner break it.
        place(steve, "tier1", 5, 5);
        alex.addPermission("vortexsellchest.admin.bypass");
        Bukkit.getPluginManager().callEvent(new BlockBreakEvent(block, alex));
        assertNull(VortexSellChestsApi.getSellChestManager().getSellChest(block));
    }

    @Test
    void rightClickOpensMenuForOwnerOrBypassOnly() {
        place(steve, "tier1", 5, 5);
        Block block = server.getWorld().getBlockAt(5, 64, 5);
        ServerPlayer alex = server.addPlayer("Alex");
        // A left click is left uncancelled, while an off-hand right click is cancelled without
        // opening a menu; Crafting is the title asserted when no menu is open.
        PlayerInteractEvent left = new PlayerInteractEvent(steve, Action.LEFT_CLICK_BLOCK, null, block, BlockFace.UP);
        PlayerInteractEvent offHand = new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, null, block, BlockFace.UP, EquipmentSlot.OFF_HAND);
        Bukkit.getPluginManager().callEvent(left);
        Bukkit.getPluginManager().callEvent(offHand);
        assertFalse(left.isCancelled());
        assertTrue(offHand.isCancelled());
        assertEquals("Crafting", steve.getOpenInventory().getTitle());
        // Main-hand right clicks are cancelled for owner and stranger alike; only the owner gets
        // the menu, and the stranger gets the owner message.
        for (ServerPlayer player : List.of(steve, alex)) {
            PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, null, block, BlockFace.UP);
            Bukkit.getPluginManager().callEvent(event);
            assertTrue(event.isCancelled());
        }
        assertTrue(steve.getOpenInventory().getTitle().contains("Sell Chest"));
        assertEquals("Crafting", alex.getOpenInventory().getTitle());
        assertTrue(plain(alex.getMessages()).contains("This sell chest belongs to Steve."));

        alex.addPermission("vortexsellchest.admin.bypass");
        Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, null, block, BlockFace.UP));
        assertTrue(alex.getOpenInventory().getTitle().contains("Sell Chest"));
    }

    @Test
    void restartRestoresChestWithItsStateAndBlock() {
        SellChest chest = place(steve, "tier1", 5, 5);
        // Sets every kind of state that should persist: 2 diamonds sold, 3 items collected, 4
        // destroyed, fuel of 3600, a DESTROY filter on dirt and 5 cobblestone in storage.
        chest.sellItems(Map.of(new ItemStack(Material.DIAMOND), BigInteger.TWO));
        chest.addCollectedItems(BigInteger.valueOf(3));
        chest.addDestroyedItem(BigInteger.valueOf(4));
        chest.addFuel(3600);
        chest.addFilteredItem(new ItemStack(Material.DIRT), FilterAction.DESTROY);
        chest.getStorage().addItem(new ItemStack(Material.COBBLESTONE), 5);

        restart();
        Block block = server.getWorld().getBlockAt(5, 64, 5);
        assertEquals(Material.CHEST, block.getType());
        SellChest back = VortexSellChestsApi.getSellChestManager().getSellChest(block);
        assertEquals(steve.getUniqueId(), back.getOwner());
        assertEquals("tier1", back.getData().getId());
        assertEquals(BigInteger.TWO, back.getSoldItemsTotal());
        // Two diamonds earned 200, so one diamond is worth 100 here; compareTo ignores BigDecimal
        // scale, where equals would tell 200 from 200.00.
        assertEquals(0, back.getMoneyMade().compareTo(BigDecimal.valueOf(200)));
        assertEquals(BigInteger.valueOf(3), back.getCollectedItemsTotal());
        assertEquals(BigInteger.valueOf(4), back.getItemsDestroyed());
        // Fuel may fall slightly across the restart, so only a lower bound of 3590 out of the 3600
        // added is checked.
        assertTrue(back.getFuelRemaining() > 3590);
        assertEquals(FilterAction.DESTROY, back.getActionForItem(new ItemStack(Material.DIRT)));
        assertEquals(Map.of(new ItemStack(Material.COBBLESTONE), 5), back.getStorage().getItems());
        assertTrue(hologram().contains("Owner: Steve"));
    }

    @Test
    void invalidChestActionSkipsWarnsOrRemoves() throws IOException {
        place(steve, "tier1", 5, 5);
        // Rewrites the stored row to the type ghost, which no chest definition has.
        SellChestData row = rows().get(0);
        row.setType("ghost");
        SellChestDataRepository.getInstance().save(row);
        List<String> warnings = new ArrayList<>();
        // Collects only WARNING-level messages, as raw message text.
        Handler handler = new Handler() {
            @Override public void publish(LogRecord r) { if (r.getLevel() == Level.WARNING) warnings.add(r.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        log.addHandler(handler);
        Path config = folder.resolve("plugins/VortexSellChests/config.yml");
        try {
            // Each pass overwrites config.yml with only the action setting and restarts; every
            // action leaves the chest unloaded, SKIP logs no warning and keeps the row, WARN logs
            // one and keeps it, and REMOVE logs one and deletes it.
            for (String action : List.of("SKIP", "WARN", "REMOVE")) {
                warnings.clear();
                Files.writeString(config, "Invalid Chest Action: " + action + "\n");
                restart();
                assertTrue(VortexSellChestsApi.getSellChestManager().getAllActiveChests().isEmpty(), action);
                assertEquals(action.equals("SKIP") ? 0 : 1, warnings.stream().filter(w -> w.contains("unknown type 'ghost'")).count(), action);
                assertEquals(action.equals("REMOVE") ? 0 : 1, rows().size(), action);
            }
        } finally {
            // Removed in finally so the shared logger stops feeding this list even when an
            // assertion fails.
            log.removeHandler(handler);
        }
    }

    @Test
    void hologramRendersEveryPlaceholderAndUpdatesTimedOnes() throws IOException {
        SellChest tier1 = place(steve, "tier1", 5, 5);
        // 7200 is two hours of fuel; the hologram still says None until it refreshes, and after 21
        // ticks the fuel line shows hours, so a refresh runs within that time.
        tier1.addFuel(7200);
        assertTrue(hologram().contains("Fuel: None"));
        server.tick(21);
        assertTrue(hologram().matches("(?s).*Fuel: \\d+h .*"), hologram());
        // Removed so the second chest can take the same spot.
        VortexSellChestsApi.getSellChestManager().removeSellChest(tier1);

        // Defines a chest type all whose hologram lines use every placeholder; the restart
        // afterwards makes the new file load.
        Files.writeString(folder.resolve("plugins/VortexSellChests/chests/all.yml"), """
                all:
                  Name: "All"
                  Material: CHEST
                  Hologram Lines:
                    - "<type> <owner> <fuel>"
                    - "S <sold> <sold-total> <sold-per-minute> <sold-per-hour>"
                    - "C <collected> <collected-total> <collected-per-minute> <collected-per-hour>"
                    - "M <money> <earned-total> D <destroyed> <destroyed-total>"
                    - "R <sold-per-minute-20> <collected-per-hour-20>"
                """);
        restart();
        SellChest chest = place(steve, "all", 5, 5);
        chest.sellItems(Map.of(new ItemStack(Material.DIAMOND), BigInteger.TWO));
        chest.addCollectedItems(BigInteger.valueOf(3));
        chest.addDestroyedItem(BigInteger.valueOf(4));
        // Sold 2, collected 3, earned $200 and destroyed 4 appear alike in the plain and total
        // forms, the per-minute and per-hour forms read 0 right after, the forms ending in -20
        // read 2 and 3, and fuel is None since none was added.
        assertEquals("All Steve None\nS 2 2 0 0\nC 3 3 0 0\nM $200 $200 D 4 4\nR 2 3", hologram());
    }

    @Test
    void apiManagesChests() {
        var manager = VortexSellChestsApi.getSellChestManager();
        // The bundled definitions include at least these four ids, and an unknown id gives null.
        assertTrue(manager.getAllSellChestData().stream().map(SellChestEntry::getId).toList().containsAll(List.of("tier1", "tier2", "collector", "storage")));
        assertNull(manager.getSellChestData("nope"));
        Block block = server.getWorld().getBlockAt(7, 64, 7);
        // createSellChest places the block itself, and tier2 uses a trapped chest.
        manager.createSellChest(manager.getSellChestData("tier2"), block.getLocation(), steve);
        assertEquals(Material.TRAPPED_CHEST, block.getType());
        SellChest chest = manager.getSellChest(block);
        // Lookup by block and by location return the same object.
        assertSame(chest, manager.getSellChest(block.getLocation()));
        assertEquals(steve.getUniqueId(), chest.getOwner());
        assertEquals(1, rows().size());
        assertEquals(Set.of(chest), manager.getAllActiveChests());
        assertTrue(hologram().contains("Sell Chest II"));

        // Removal clears the block to air, the registry, the stored row and the hologram.
        manager.removeSellChest(chest);
        assertEquals(Material.AIR, block.getType());
        assertNull(manager.getSellChest(block.getLocation()));
        assertTrue(manager.getAllActiveChests().isEmpty());
        assertTrue(rows().isEmpty());
        assertEquals("", hologram());
    }
}
