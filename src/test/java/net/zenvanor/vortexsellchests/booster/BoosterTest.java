/*
 * Drives boosters through console commands and the BoosterManager API on a running server, with
 * replies read as plain text. Boss bars are read from BoosterBossBarManager's private map, keyed
 * by booster id, to check who sees each bar, its title and its progress. The expected numbers come
 * from the default booster types: money gives 2.0x sell and a repeat extends it, while collection
 * gives 1.5x collection, lasts one hour by default and stacks as separate boosters. Command
 * durations are seconds and API durations are milliseconds.
 */
package net.zenvanor.vortexsellchests.booster;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.zenvanor.vinject.di.DependencyRepository;
import net.zenvanor.vortexsellchests.ServerTest;
import net.zenvanor.vortexsellchests.api.VortexSellChestsApi;
import net.zenvanor.vortexsellchests.api.booster.Booster;
import net.zenvanor.vortexsellchests.api.booster.BoosterManager;
import net.zenvanor.vortexsellchests.booster.bossbar.BoosterBossBarManager;

import org.bukkit.boss.BossBar;
import org.junit.jupiter.api.Test;

import standin.ServerPlayer;

import static org.junit.jupiter.api.Assertions.*;

class BoosterTest extends ServerTest {

    /**
     * Strips each § and the character after it, which are the legacy formatting codes, and clears
     * the list, so the next read sees only newer messages.
     */
    private String said(List<String> messages) {
        String text = String.join("\n", messages).replaceAll("§.", "");
        messages.clear();
        return text;
    }

    /**
     * Returns only what the console was told since the last read, because said empties the list.
     */
    private String console(String line) {
        server.dispatch(server.getConsole(), line);
        return said(server.getConsole().getMessages());
    }

    @SuppressWarnings("unchecked")
    private Map<UUID, BossBar> bars() throws ReflectiveOperationException {
        Field field = BoosterBossBarManager.class.getDeclaredField("boosterBossBars");
        field.setAccessible(true);
        return (Map<UUID, BossBar>) field.get(DependencyRepository.getInstance().getDependency(BoosterBossBarManager.class));
    }

    private BoosterManager boosters() {
        return VortexSellChestsApi.getBoosterManager();
    }

    @Test
    void helpAndTypes() {
        String help = console("vsc booster");
        // Each usage line need only appear somewhere in the help text, in any order.
        for (String sub : new String[]{"global <type> [duration]", "player <player> <type>", "stop <type>", "stopall", "list", "types"}) {
            assertTrue(help.contains("/vsc booster " + sub), sub);
        }
        String types = console("vsc booster types");
        assertTrue(types.contains("Available Booster Types") && types.contains("- money") && types.contains("- collection"), types);

        // With every type file deleted, the restart loads no booster types, and the types command
        // reports that.
        for (File file : new File(folder.toFile(), "plugins/VortexSellChests/boosters").listFiles()) {
            assertTrue(file.delete());
        }
        restart();
        assertEquals("No booster types configured.", console("vsc booster types"));
    }

    @Test
    void globalBoosterWithBarForEveryone() throws Exception {
        ServerPlayer alex = server.addPlayer("Alex");
        String out = console("vsc booster global money 90");
        // 90 seconds prints as 1m 30s: there are no days or hours, then 1 minute and 30 seconds.
        // 1m 29s is also accepted, so the check still holds if a second has passed before the text
        // is built.
        assertTrue(out.matches("(?s)Activated global booster 'money' for 1m (30|29)s!\nSell Multiplier: 2.0x \\| Collection Multiplier: 1.0x"), out);
        Booster money = boosters().getActiveGlobalBoosters().get(0);
        // Total duration is in milliseconds, so 90 s gives 90,000.
        assertEquals(90_000, money.getTotalDuration());

        BossBar bar = bars().get(money.getId());
        // Both online players are on the global bar, in join order, because list equality is
        // ordered.
        assertEquals(List.of(steve, alex), bar.getPlayers());
        assertTrue(bar.getTitle().replaceAll("§.", "").matches("Money Booster \\| 2.0x sell \\| 1m (30|29)s"), bar.getTitle());

        // Without a duration, collection runs one hour, shown as 1h 0m 0s because every unit after
        // the first non-zero one is printed; that is 3,600,000 ms below.
        assertTrue(console("vsc booster global collection").matches("(?s).* for (1h 0m 0s|59m 59s)!.*Collection Multiplier: 1.5x"));
        assertEquals(3_600_000, boosters().getActiveGlobalBoosters().stream()
                .filter(b -> b.getBoosterTypeId().equals("collection")).findFirst().orElseThrow().getTotalDuration());

        assertEquals("Booster type 'nope' not found!\nUse /vsc booster types to see available types.", console("vsc booster global nope"));
        // The admin permission alone is refused here, and the refused call adds no third booster.
        alex.addPermission("vortexsellchest.admin");
        server.dispatch(alex, "vsc booster global money");
        assertEquals("You don't have permission to do that.", said(alex.getMessages()));
        assertEquals(2, boosters().getAllActiveBoosters().size());
    }

    @Test
    void playerBoosterWithOwnBar() throws Exception {
        ServerPlayer alex = server.addPlayer("Alex");
        steve.getMessages().clear();
        // 120 seconds shows as 2m 0s; the target gets its own notice and the other player hears
        // nothing.
        assertTrue(console("vsc booster player Steve collection 120").matches("Activated booster 'collection' for Steve for (2m 0s|1m 59s)!"));
        assertTrue(said(steve.getMessages()).matches("You received a booster! Duration: (2m 0s|1m 59s)"));
        assertTrue(alex.getMessages().isEmpty());

        Booster booster = boosters().getActivePlayerBoosters(steve.getUniqueId()).get(0);
        assertEquals(steve.getUniqueId(), booster.getOwner());
        assertTrue(boosters().getActiveGlobalBoosters().isEmpty());
        // A player booster's bar shows to its owner only.
        assertEquals(List.of(steve), bars().get(booster.getId()).getPlayers());

        assertEquals("Player Nobody not found.", console("vsc booster player Nobody money"));
        // Neither failed call adds a booster, so only the collection booster counts.
        assertTrue(console("vsc booster player Steve nope").contains("Booster type 'nope' not found!"));
        assertEquals(1, boosters().getAllActiveBoosters().size());
    }

    @Test
    void nonStackableExtendsStackableAdds() throws Exception {
        console("vsc booster global money 60");
        // The second money activation reports 2m 0s, the two 60 s periods summed, yet only one
        // booster and one bar remain.
        assertTrue(console("vsc booster global money 60").matches("(?s)Activated global booster 'money' for (2m 0s|1m 59s)!.*"));
        assertEquals(1, boosters().getAllActiveBoosters().size());
        assertEquals(1, bars().size());

        console("vsc booster player Steve money 60");
        // A player money booster counts apart from the global booster of the same type.
        assertEquals(2, boosters().getAllActiveBoosters().size());

        console("vsc booster global collection 60");
        console("vsc booster global collection 60");
        assertEquals(2, boosters().getActiveGlobalBoosters().stream().filter(b -> b.getBoosterTypeId().equals("collection")).count());
        // The two collection boosters each get a bar, so global money, player money and two
        // collection boosters make 4 bars.
        assertEquals(4, bars().size());

        // This is a random id, not an online player. The 1 s booster is extended by 60 s; after
        // 1.1 s about 59.9 of 61 s remain, so progress measured over the whole time stays near
        // 0.98, while measured over the first second alone it would be used up.
        UUID alex = UUID.randomUUID();
        Booster extended = boosters().activatePlayerBooster(alex, "money", 1000);
        boosters().activatePlayerBooster(alex, "money", 60000);
        Thread.sleep(1100);
        assertTrue(extended.getProgress() > 0.9, "an extended booster's bar is measured over its whole time");
    }

    @Test
    void listStopAndStopAll() throws Exception {
        assertEquals("No active boosters.", console("vsc booster list"));
        console("vsc booster global money 600");
        console("vsc booster player Steve collection 60");
        console("vsc booster player Steve collection 60");

        String list = console("vsc booster list");
        // There are three boosters: the global money one and the two stacked collection ones for
        // the player.
        assertTrue(list.startsWith("Active Boosters (3)"), list);
        // 600 s prints as 10m 0s and 60 s as 1m 0s; the alternatives allow for elapsed time, and
        // 59 s prints as just 59s.
        assertTrue(list.matches("(?s).*- money \\(Global\\) (10m 0s|9m 59s) remaining \\[Sell: 2.0x, Collect: 1.0x].*"), list);
        assertTrue(list.matches("(?s).*- collection \\(Player: Steve\\) (1m 0s|59s) remaining \\[Sell: 1.0x, Collect: 1.5x].*"), list);

        // One stop removes both collection boosters, and a second stop finds none.
        assertEquals("Deactivated 2 booster(s) of type 'collection'.", console("vsc booster stop collection"));
        assertEquals("No active boosters of type 'collection' found.", console("vsc booster stop collection"));
        assertEquals(1, bars().size());
        // The money bar is kept here because stopall removes it from the map, and its players must
        // still be checked as empty afterwards.
        BossBar money = bars().values().iterator().next();
        assertEquals("Deactivated 1 active booster(s).", console("vsc booster stopall"));
        assertTrue(money.getPlayers().isEmpty() && bars().isEmpty());
        assertEquals("No active boosters.", console("vsc booster list"));
        // stopall with nothing active reports 0 rather than an error.
        assertEquals("Deactivated 0 active booster(s).", console("vsc booster stopall"));
    }

    @Test
    void expiresAfterItsTimeAndBarProgressFalls() throws Exception {
        // Collection runs 1 s and the player money booster 60 s; sleeping 1.1 s and running 20
        // ticks lets the expiry run.
        console("vsc booster global collection 1");
        console("vsc booster player Steve money 60");
        Booster money = boosters().getActivePlayerBoosters(steve.getUniqueId()).get(0);
        BossBar moneyBar = bars().get(money.getId());
        BossBar collectionBar = bars().values().stream().filter(b -> b != moneyBar).findFirst().orElseThrow();
        double before = moneyBar.getProgress();

        Thread.sleep(1100);
        server.tick(20);

        // Only money is left, and the expired collection bar is emptied, hidden and dropped from
        // the map.
        assertEquals(List.of(money), boosters().getAllActiveBoosters());
        assertTrue(collectionBar.getPlayers().isEmpty());
        assertEquals(1, bars().size());
        assertTrue(moneyBar.getProgress() < before, moneyBar.getProgress() + " < " + before);
        // After about 1.1 s of the 60 s, the title shows 58s, or 57s if more time has passed.
        assertTrue(moneyBar.getTitle().replaceAll("§.", "").matches("Money Booster \\| 2.0x sell \\| 5[78]s"), moneyBar.getTitle());
        assertFalse(collectionBar.isVisible());
    }

    @Test
    void joiningPlayerIsPutOnTheGlobalBarOnly() throws Exception {
        console("vsc booster global money 60");
        console("vsc booster player Steve collection 60");
        // Alex joins after both boosters start, so he is added to the global bar but not to the
        // other player's own bar.
        ServerPlayer alex = server.addPlayer("Alex");
        assertEquals(List.of(steve, alex), bars().get(boosters().getActiveGlobalBoosters().get(0).getId()).getPlayers());
        assertEquals(List.of(steve), bars().get(boosters().getActivePlayerBoosters(steve.getUniqueId()).get(0).getId()).getPlayers());
    }

    @Test
    void apiActivatesListsDeactivatesAndCombines() {
        UUID other = UUID.randomUUID();
        // Unknown types return null from both API calls, and nothing is activated.
        assertNull(boosters().activateGlobalBooster("nope", 1000));
        assertNull(boosters().activatePlayerBooster(other, "nope", 1000));
        // Types come in the order money, collection.
        assertEquals(List.of("money", "collection"), boosters().getAvailableBoosterTypes());

        Booster global = boosters().activateGlobalBooster("money", 60_000);
        // A duration of 0 gives a total of 1,800,000 ms, which is 30 minutes, as asserted below.
        Booster mine = boosters().activatePlayerBooster(steve.getUniqueId(), "money", 0);
        boosters().activatePlayerBooster(steve.getUniqueId(), "collection", 60_000);
        boosters().activatePlayerBooster(steve.getUniqueId(), "collection", 60_000);
        assertEquals(1_800_000, mine.getTotalDuration());
        assertEquals(List.of(global), boosters().getActiveGlobalBoosters());
        // There are four: global money, player money and two collection boosters.
        assertEquals(4, boosters().getAllActiveBoosters().size());

        // The player's sell multiplier is 4.0 = 2.0 global × 2.0 own. Collection is 2.25 = 1.5 ×
        // 1.5 from the two stacked boosters, a product and not 1 + 0.5 + 0.5. The other id gets
        // only the global 2.0 and a neutral 1.0.
        assertEquals(4.0, boosters().getCombinedSellMultiplier(steve.getUniqueId()), 1e-9);
        assertEquals(2.25, boosters().getCombinedCollectionMultiplier(steve.getUniqueId()), 1e-9);
        assertEquals(2.0, boosters().getCombinedSellMultiplier(other), 1e-9);
        assertEquals(1.0, boosters().getCombinedCollectionMultiplier(other), 1e-9);

        // Deactivation returns true once, and false for an id already gone.
        assertTrue(boosters().deactivateBooster(global.getId()));
        assertFalse(boosters().deactivateBooster(global.getId()));
        assertEquals(2.0, boosters().getCombinedSellMultiplier(steve.getUniqueId()), 1e-9);
        // The type match ignores case, so "COLLECTION" removes both collection boosters;
        // deactivateAll then removes the player money booster, leaving the neutral 1.0.
        assertEquals(2, boosters().deactivateAllByType("COLLECTION"));
        assertEquals(1, boosters().deactivateAll());
        assertEquals(1.0, boosters().getCombinedSellMultiplier(steve.getUniqueId()), 1e-9);
    }
}
