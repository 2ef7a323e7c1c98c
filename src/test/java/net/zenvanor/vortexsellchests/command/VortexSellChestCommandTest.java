/*
 * Runs /vsc on a server as the console and as players, checking replies as plain text along with
 * inventory contents. Chest items are counted by the type in their persistent data and other items
 * by material, and tab completions are gathered as sets so their order does not matter. Tests
 * cover give, echo, fuel give, prune, permissions, completion and the command framework's own
 * errors.
 */
package net.zenvanor.vortexsellchests.command;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.zenvanor.vortexsellchests.ServerTest;
import net.zenvanor.vortexsellchests.api.VortexSellChestsApi;
import net.zenvanor.vortexsellchests.database.entity.SellChestData;
import net.zenvanor.vortexsellchests.database.repository.SellChestDataRepository;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import standin.ServerPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VortexSellChestCommandTest extends ServerTest {

    private String console(String line) {
        // Clearing first leaves only this command's replies.
        server.getConsole().getMessages().clear();
        server.dispatch(server.getConsole(), line);
        return plain(server.getConsole().getMessages());
    }

    private static String plain(List<String> messages) {
        return String.join("\n", messages).replaceAll("§.", "");
    }

    /**
     * type.equals tolerates items lacking the key, whose lookup yields null; amounts are summed
     * over every matching stack.
     */
    private static int chests(ServerPlayer player, String type) {
        return Arrays.stream(player.getInventory().getContents())
                .filter(item -> item != null && item.getItemMeta() != null && type.equals(item.getItemMeta().getPersistentDataContainer()
                        .get(VortexSellChestsApi.getSellChestNamespacedKey(), PersistentDataType.STRING)))
                .mapToInt(ItemStack::getAmount).sum();
    }

    private static int items(ServerPlayer player, Material material) {
        return Arrays.stream(player.getInventory().getContents())
                .filter(item -> item != null && item.getType() == material).mapToInt(ItemStack::getAmount).sum();
    }

    private Set<String> complete(ServerPlayer player, String line) {
        // Set.copyOf drops order and duplicates.
        return Set.copyOf(server.tabComplete(player, line));
    }

    @Test
    void baseCommandShowsTheTwoUsageLines() {
        assertEquals("Usage: /vsc give <player> <type> <amount>\nUsage: /vsc booster <subcommand>", console("vsc"));
    }

    @Test
    void giveGivesOneChestWhenTheAmountIsLeftOut() {
        // No amount gives one chest, and the lowercase name still finds the player.
        console("vsc give Steve tier2");
        console("vsc give steve tier1 3");
        assertEquals(1, chests(steve, "tier2"));
        assertEquals(3, chests(steve, "tier1"));
    }

    @Test
    void giveRefusesAnUnknownTypeAZeroAmountAndAnOfflinePlayer() {
        ServerPlayer alex = server.addPlayer("Alex");
        // Alex exists but is offline, which counts as not found.
        alex.setOnline(false);
        assertEquals("Sell chest type not found!", console("vsc give Steve tier9"));
        assertEquals("Amount must be greater than 0!", console("vsc give Steve tier1 0"));
        assertEquals("Player Alex not found.", console("vsc give Alex tier1 2"));
        // None of the three refusals gives a chest to anyone.
        assertEquals(0, chests(steve, "tier1") + chests(alex, "tier1"));
    }

    @Test
    void echoSendsTheWholeRestOfTheLineFormattedToTheSender() {
        steve.setOp(true);
        // Both the tag and the &-code are converted: the text starts with §c and holds §l, and
        // plain text drops them. The console gets nothing.
        server.dispatch(steve, "vsc echo <red>Hello there &lbig world");
        String sent = steve.getMessages().get(steve.getMessages().size() - 1);
        assertTrue(sent.startsWith("§c") && sent.contains("§l"), sent);
        assertEquals("Hello there big world", plain(List.of(sent)));
        assertTrue(server.getConsole().getMessages().isEmpty());
    }

    @Test
    void fuelGiveGivesTheFuelItemsOfTheFuelsFolder() {
        // coal comes from the fuels folder as a COAL item named Chest Fuel.
        assertEquals("Successfully gave 3x coal fuel to Steve.", console("vsc fuel give Steve coal 3"));
        ItemStack fuel = Arrays.stream(steve.getInventory().getContents()).filter(i -> i != null && i.getType() == Material.COAL).findFirst().orElseThrow();
        assertEquals(3, fuel.getAmount());
        assertEquals("Chest Fuel", plain(List.of(fuel.getItemMeta().getDisplayName())));
        // The upper-case id still matches and no amount gives one, so coal totals 3 + 1 = 4 across
        // all stacks.
        console("vsc fuel give Steve COAL");
        assertEquals(4, items(steve, Material.COAL));
    }

    @Test
    void fuelGiveRefusesAnUnknownFuelAndAZeroAmount() {
        assertEquals("Fuel type not found!", console("vsc fuel give Steve lava 2"));
        assertEquals("Amount must be greater than 0!", console("vsc fuel give Steve coal 0"));
        // Refused calls give no coal.
        assertEquals(0, items(steve, Material.COAL));
    }

    @Test
    void pruneDeletesRowsOfUnknownTypesAndReportsHowMany() {
        place(steve, "tier1", 0, 0);
        // A row of the unknown type ghost is saved straight to the repository at x 40, apart from
        // the placed chest at 0.
        SellChestData ghost = new SellChestData();
        ghost.setOwner(steve.getUniqueId().toString());
        ghost.setType("ghost");
        ghost.setWorld("world");
        ghost.setX(40);
        SellChestDataRepository.getInstance().save(ghost);

        assertEquals("Successfully pruned 1 unknown sell chests from the database.", console("vsc prune"));
        // The restart reloads from the database, so the row list shows the ghost row was deleted
        // for good.
        restart();
        List<SellChestData> rows = SellChestDataRepository.getInstance().findAll();
        assertEquals(List.of("tier1"), rows.stream().map(SellChestData::getType).toList());
        // With only known types left, a second prune reports 0.
        assertEquals("Successfully pruned 0 unknown sell chests from the database.", console("vsc prune"));
    }

    @Test
    void playersNeedTheClassAndTheSubcommandPermission() {
        String refused = "You don't have permission to do that.";
        // Four refusals follow: no permission; admin alone, for give and for the bare command;
        // then admin.give alone. Both permissions are needed.
        server.dispatch(steve, "vsc give Steve tier1");
        steve.addPermission("vortexsellchest.admin");
        server.dispatch(steve, "vsc give Steve tier1");
        server.dispatch(steve, "vsc");
        steve.removePermission("vortexsellchest.admin");
        steve.addPermission("vortexsellchest.admin.give");
        server.dispatch(steve, "vsc give Steve tier1");
        assertEquals(String.join("\n", List.of(refused, refused, refused, refused)), plain(steve.getMessages()));
        assertEquals(0, chests(steve, "tier1"));
        // Without admin, completion offers nothing; with both permissions, it offers only give.
        assertTrue(complete(steve, "vsc ").isEmpty());

        steve.addPermission("vortexsellchest.admin");
        server.dispatch(steve, "vsc give Steve tier1");
        assertEquals(1, chests(steve, "tier1"));
        assertEquals(Set.of("give"), complete(steve, "vsc "));

        ServerPlayer alex = server.addPlayer("Alex");
        // An operator passes every check, prune included.
        alex.setOp(true);
        server.dispatch(alex, "vsc prune");
        assertTrue(plain(alex.getMessages()).contains("Successfully pruned 0"));
    }

    @Test
    void tabCompletionOffersWordsPlayersTypesFuelsHintsAndBoosters() {
        steve.setOp(true);
        server.addPlayer("Alex");
        assertEquals(Set.of("give", "echo", "fuel", "prune", "booster"), complete(steve, "vsc "));
        // Matching ignores case: G finds give, a finds Alex, and TI finds both tiers.
        assertEquals(Set.of("give"), complete(steve, "vsc G"));
        assertEquals(Set.of("give"), complete(steve, "vsc fuel "));
        assertEquals(Set.of("Steve", "Alex"), complete(steve, "vsc give "));
        assertEquals(Set.of("Alex"), complete(steve, "vsc give a"));
        assertEquals(Set.of("tier1", "tier2"), complete(steve, "vsc give Steve TI"));
        // Amounts 1 to 5 are offered, and booster durations in seconds from 60 to 7200.
        assertEquals(Set.of("1", "2", "3", "4", "5"), complete(steve, "vsc give Steve tier1 "));
        assertEquals(Set.of("coal"), complete(steve, "vsc fuel give Alex c"));
        // A prefix that no fuel starts with gives an empty set.
        assertEquals(Set.of(), complete(steve, "vsc fuel give Alex x"));
        assertEquals(Set.of("money", "collection"), complete(steve, "vsc booster global "));
        assertEquals(Set.of("money"), complete(steve, "vsc booster player Alex m"));
        assertEquals(Set.of("60", "300", "600", "1800", "3600", "7200"), complete(steve, "vsc booster global money "));
    }

    @Test
    void frameworkErrorsForAnUnknownSubcommandAWordForAnIntAndTooFewArguments() {
        // These messages come from the command framework; the usage shows amount defaulting to 1,
        // as give does when no amount is given.
        assertEquals("Unknown subcommand. Use /vsc for help.", console("vsc frobnicate"));
        assertEquals("many is not a valid number.", console("vsc give Steve tier1 many"));
        assertEquals("Usage: /vsc give {player} {type} {amount=1}", console("vsc give Steve"));
        // No error path gives a chest.
        assertEquals(0, chests(steve, "tier1"));
    }
}
