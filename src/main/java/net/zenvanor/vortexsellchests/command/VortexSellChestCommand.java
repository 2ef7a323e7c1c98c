/*
 * Handles the admin /vsc command tree: giving sell chest and fuel items, echoing formatted text,
 * pruning stored chest data, and starting, stopping and listing boosters. Each subcommand method
 * gets arguments parsed from its annotation pattern, checks them, and calls the injected
 * BoosterManager and FuelConfig or the static VortexSellChestsApi. It then reports back to the
 * sender through AdventureUtils. Tab-completion methods are tied to pattern placeholders by
 * parameter name, so a {fuel} or {boosterType} placeholder takes its suggestions from the matching
 * method. The private formatDuration helper turns a booster's remaining time into the text shown
 * in replies.
 */
package net.zenvanor.vortexsellchests.command;

import java.util.List;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vortexsellchests.api.VortexSellChestsApi;
import net.zenvanor.vortexsellchests.api.booster.Booster;
import net.zenvanor.vortexsellchests.api.booster.BoosterManager;
import net.zenvanor.vortexsellchests.api.chest.SellChestEntry;
import net.zenvanor.vortexsellchests.api.chest.SellChestManager;
import net.zenvanor.vortexsellchests.config.fuel.FuelConfig;
import net.zenvanor.vortexsellchests.config.fuel.FuelConfigEntry;
import net.zenvanor.vortexsellchests.core.command.annotation.BaseCommand;
import net.zenvanor.vortexsellchests.core.command.annotation.Command;
import net.zenvanor.vortexsellchests.core.command.annotation.Current;
import net.zenvanor.vortexsellchests.core.command.annotation.Param;
import net.zenvanor.vortexsellchests.core.command.annotation.Permission;
import net.zenvanor.vortexsellchests.core.command.annotation.Sender;
import net.zenvanor.vortexsellchests.core.command.annotation.SubCommand;
import net.zenvanor.vortexsellchests.core.command.annotation.TabComplete;
import net.zenvanor.vortexsellchests.core.text.AdventureUtils;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The class carries the root admin permission, and each handler below declares its own narrower
 * node under the same prefix.
 */
@Command("vsc")
@Permission("vortexsellchest.admin")
public class VortexSellChestCommand {

    /**
     * Read by every booster subcommand and by the boosterType completion at call time, so it must
     * be set by injection or setBoosterManager before any of them run.
     */
    @Inject
    private BoosterManager boosterManager;
    /**
     * Source of fuel entries for both the fuel completion and the lookup in onFuelGive.
     */
    @Inject
    private FuelConfig fuelConfig;

    /**
     * Base command, displays usage instruction to user.
     *
     * @param sender {@link CommandSender} who runs the command.
     */
    @BaseCommand
    @Permission("vortexsellchest.admin.help")
    public void baseCommand(@Sender CommandSender sender) {
        // Prints the two top-level usage lines; the booster line leads to onBoosterHelp, which
        // lists the booster subcommands one by one.
        AdventureUtils.sendMessage(AdventureUtils.formatComponent("§7Usage: §e/vsc give <player> <type> <amount>"), sender);
        AdventureUtils.sendMessage(AdventureUtils.formatComponent("§7Usage: §e/vsc booster <subcommand>"), sender);
    }

    /**
     * Used to give sell chest items to a player.
     *
     * @param sender {@link CommandSender} who runs the command.
     * @param target {@link Player} target, the one who receives the sell chests.
     * @param sellChest {@link SellChestEntry} SellChest type.
     * @param amount {@link Integer} amount of sell chests.
     */
    @SubCommand("give {player} {type} {amount=1}")
    @Permission("vortexsellchest.admin.give")
    public void onGive(@Sender CommandSender sender, @Param("player") Player target, @Param("type") SellChestEntry sellChest, @Param("amount") int amount) {
        // A null entry means no sell chest type matched the typed text, so the command stops with
        // an error and nothing is given.
        if (sellChest == null) {
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("&cSell chest type not found!"), sender);
            return;
        }
        // Zero or negative amounts are refused before any item is built; when the argument is left
        // out, the pattern default of 1 is used.
        if (amount <= 0) {
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("&cAmount must be greater than 0!"), sender);
            return;
        }
        // The stack size is set to the requested amount. addItem returns the portions that did not
        // fit, and each one is dropped at the player's location so nothing is lost. For example,
        // giving 10 when the inventory has room for only 4 more puts 4 in the inventory and drops
        // 6.
        ItemStack itemStack = sellChest.getItem();
        itemStack.setAmount(amount);
        target.getInventory().addItem(itemStack).values().forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));
    }

    /**
     * Echo command, used to send message to chat.
     *
     * @param sender {@link CommandSender} who runs the command.
     * @param message {@link String} message with color support.
     */
    @SubCommand("echo {*}")
    @Permission("vortexsellchest.admin.echo")
    public void onEcho(@Sender CommandSender sender, @Param("*") String message) {
        // The sender's text is passed straight to formatComponent, so any color codes or tags in
        // it are rendered before it is sent back.
        AdventureUtils.sendMessage(AdventureUtils.formatComponent(message), sender);
    }

    /**
     * Provides suggestions to the player.
     *
     * @param sender {@link CommandSender} who runs the command.
     * @return {@link List<String>} of fitting player names.
     */
    @TabComplete(param = "player")
    public List<String> onTabComplete(@Sender CommandSender sender) {
        // Lists every online player name without filtering on the current input, unlike the type
        // and fuel completions.
        return Bukkit.getOnlinePlayers()
                .stream()
                .map(OfflinePlayer::getName)
                .toList();
    }

    /**
     * Provides suggestions to the SellChest type argument.
     *
     * @param sender {@link CommandSender} who runs the command.
     * @param arg {@link String} the current word under the cursor.
     * @return {@link List<String>} of fitting sell chest type names.
     */
    @TabComplete(param = "type")
    public List<String> onTabCompleteType(@Sender CommandSender sender, @Current String arg) {
        // The sell chest manager is fetched through the static API on each call rather than
        // injected. Matching is a case-insensitive prefix test, so typing "ba" suggests an id
        // "Basic", and an empty word suggests every id.
        SellChestManager sellChestManager = VortexSellChestsApi.getSellChestManager();
        return sellChestManager.getAllSellChestData().stream()
                .map(SellChestEntry::getId)
                .filter(type -> type.toLowerCase().startsWith(arg.toLowerCase()))
                .toList();
    }

    /**
     * Provides suggestions to the amount argument.
     *
     * @param sender {@link CommandSender} who runs the command.
     * @return {@link List<String>} of amount hints.
     */
    @TabComplete(param = "amount")
    public List<String> onTabCompleteAmount(@Sender CommandSender sender) {
        // Fixed hints that ignore the current input; the give commands still accept any positive
        // number.
        return List.of("1", "2", "3", "4", "5");
    }

    /**
     * Provides suggestions to the fuel argument.
     *
     * @param sender {@link CommandSender} who runs the command.
     * @param arg {@link String} the current word under the cursor.
     * @return {@link List<String>} of fuel ids.
     */
    @TabComplete(param = "fuel")
    public List<String> onTabCompleteFuel(@Sender CommandSender sender, @Current String arg) {
        // Same case-insensitive prefix filter, applied to the configured fuel ids.
        return fuelConfig.getFuels().stream()
                .map(FuelConfigEntry::getId)
                .filter(id -> id.toLowerCase().startsWith(arg.toLowerCase()))
                .toList();
    }

    /**
     * Unlike onGive, the fuel id stays a plain String and is resolved here against FuelConfig.
     * Because of that, the amount check runs first, and an unknown id fails only after it.
     */
    @SubCommand("fuel give {player} {fuel} {amount=1}")
    @Permission("vortexsellchest.admin.fuel.give")
    public void onFuelGive(@Sender CommandSender sender, @Param("player") Player target, @Param("fuel") String fuelId, @Param("amount") int amount) {
        if (amount <= 0) {
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("&cAmount must be greater than 0!"), sender);
            return;
        }

        // Ids compare case-insensitively. If several entries differ only in case, the first one in
        // the configured order is used.
        FuelConfigEntry fuel = fuelConfig.getFuels().stream()
            .filter(f -> f.getId().equalsIgnoreCase(fuelId))
            .findFirst()
            .orElse(null);

        if (fuel == null) {
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("&cFuel type not found!"), sender);
            return;
        }

        // A fuel entry may have no buildable item; that null is reported to the sender and nothing
        // is given.
        ItemStack itemStack = fuel.getItemStack();
        if (itemStack == null) {
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("&cFuel item cannot be generated!"), sender);
            return;
        }
        // Same give-then-drop-leftovers flow as onGive. The confirmation repeats the id as the
        // sender typed it, not the configured spelling.
        itemStack.setAmount(amount);
        target.getInventory().addItem(itemStack).values().forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));
        AdventureUtils.sendMessage(AdventureUtils.formatComponent("&aSuccessfully gave &e" + amount + "x &a" + fuelId + " fuel to &e" + target.getName() + "."), sender);
    }

    /**
     * Prune command, used to remove orphaned sell chest data from the database.
     *
     * @param sender {@link CommandSender} who runs the command.
     */
    @SubCommand("prune")
    @Permission("vortexsellchest.admin.prune")
    public void onPrune(@Sender CommandSender sender) {
        // pruneDatabase returns how many records it removed, and that count is reported even when
        // it is zero.
        int prunedCount = VortexSellChestsApi.getSellChestManager().pruneDatabase();
        AdventureUtils.sendMessage(AdventureUtils.formatComponent("&aSuccessfully pruned &e" + prunedCount + " &aunknown sell chests from the database."), sender);
    }

    // ===== BOOSTER COMMANDS =====

    /**
     * Base booster command.
     */
    @SubCommand("booster")
    @Permission("vortexsellchest.admin.booster")
    public void onBoosterHelp(@Sender CommandSender sender) {
        // These lines use gradient, bold and gray tags, while the earlier replies use § or &
        // codes; all of them go through the same formatComponent call.
        AdventureUtils.sendMessage(AdventureUtils.formatComponent("<gradient:#9200B7:#137FFF><bold>VortexSellChests Booster Commands</bold></gradient>"), sender);
        AdventureUtils.sendMessage(AdventureUtils.formatComponent("<gray>/vsc booster global <type> [duration] <white>- Activate global booster"), sender);
        AdventureUtils.sendMessage(AdventureUtils.formatComponent("<gray>/vsc booster player <player> <type> [duration] <white>- Activate player booster"), sender);
        AdventureUtils.sendMessage(AdventureUtils.formatComponent("<gray>/vsc booster stop <type> <white>- Stop all boosters of type"), sender);
        AdventureUtils.sendMessage(AdventureUtils.formatComponent("<gray>/vsc booster stopall <white>- Stop all active boosters"), sender);
        AdventureUtils.sendMessage(AdventureUtils.formatComponent("<gray>/vsc booster list <white>- List all active boosters"), sender);
        AdventureUtils.sendMessage(AdventureUtils.formatComponent("<gray>/vsc booster types <white>- List available booster types"), sender);
    }

    /**
     * Starts a server-wide booster. The type is checked first, so an unknown id produces a hint to
     * /vsc booster types and no call to the manager.
     */
    @SubCommand("booster global {boosterType} {duration=0}")
    @Permission("vortexsellchest.admin.booster.global")
    public void onBoosterGlobal(@Sender CommandSender sender, @Param("boosterType") String boosterType, @Param("duration") int durationSeconds) {
        if (!boosterManager.boosterTypeExists(boosterType)) {
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("<red>Booster type '<white>" + boosterType + "</white>' not found!"), sender);
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("<gray>Use /vsc booster types to see available types."), sender);
            return;
        }

        // Seconds become milliseconds with a long multiplication, so large inputs do not overflow
        // int; 300 becomes 300000. Zero (the default) and any negative value are both passed as 0,
        // and the manager decides what that means.
        long durationMillis = durationSeconds > 0 ? durationSeconds * 1000L : 0;
        // A null result means the manager did not create the booster. On success the reply shows
        // the booster's own remaining time rather than the requested duration, so it reflects the
        // length the manager actually set.
        Booster booster = boosterManager.activateGlobalBooster(boosterType, durationMillis);
        if (booster != null) {
            String timeStr = formatDuration(booster.getRemainingTime());
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("<green>Activated global booster '<white>" + boosterType + "</white>' for <yellow>" + timeStr + "</yellow>!"), sender);
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("<gray>Sell Multiplier: <white>" + booster.getSellMultiplier() + "x</white> | Collection Multiplier: <white>" + booster.getCollectionMultiplier() + "x</white>"), sender);
        } else {
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("<red>Failed to activate booster!"), sender);
        }
    }

    /**
     * Same flow as the global case, but the booster is keyed by the target's UUID and the target
     * also gets a message about it.
     */
    @SubCommand("booster player {target} {boosterType} {duration=0}")
    @Permission("vortexsellchest.admin.booster.player")
    public void onBoosterPlayer(@Sender CommandSender sender, @Param("target") Player target, @Param("boosterType") String boosterType, @Param("duration") int durationSeconds) {
        if (!boosterManager.boosterTypeExists(boosterType)) {
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("<red>Booster type '<white>" + boosterType + "</white>' not found!"), sender);
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("<gray>Use /vsc booster types to see available types."), sender);
            return;
        }

        long durationMillis = durationSeconds > 0 ? durationSeconds * 1000L : 0;
        Booster booster = boosterManager.activatePlayerBooster(target.getUniqueId(), boosterType, durationMillis);
        if (booster != null) {
            String timeStr = formatDuration(booster.getRemainingTime());
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("<green>Activated booster '<white>" + boosterType + "</white>' for <yellow>" + target.getName() + "</yellow> for <yellow>" + timeStr + "</yellow>!"), sender);
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("<gradient:#FFD700:#FFA500>You received a booster!</gradient> <gray>Duration: <white>" + timeStr + "</white>"), target);
        } else {
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("<red>Failed to activate booster!"), sender);
        }
    }

    @SubCommand("booster stop {boosterType}")
    @Permission("vortexsellchest.admin.booster.stop")
    public void onBoosterStop(@Sender CommandSender sender, @Param("boosterType") String boosterType) {
        // The type is not checked here: an unknown or misspelled type deactivates nothing and
        // leads to the "none found" message.
        int count = boosterManager.deactivateAllByType(boosterType);
        if (count > 0) {
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("<green>Deactivated <yellow>" + count + "</yellow> booster(s) of type '<white>" + boosterType + "</white>'."), sender);
        } else {
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("<yellow>No active boosters of type '<white>" + boosterType + "</white>' found."), sender);
        }
    }

    @SubCommand("booster stopall")
    @Permission("vortexsellchest.admin.booster.stopall")
    public void onBoosterStopAll(@Sender CommandSender sender) {
        // The manager's count is printed as given, so a count of zero still produces the green
        // line.
        int count = boosterManager.deactivateAll();
        AdventureUtils.sendMessage(AdventureUtils.formatComponent("<green>Deactivated <yellow>" + count + "</yellow> active booster(s)."), sender);
    }

    @SubCommand("booster list")
    @Permission("vortexsellchest.admin.booster.list")
    public void onBoosterList(@Sender CommandSender sender) {
        // An empty list ends with a short notice before any header is printed; otherwise the
        // header shows the total count.
        List<Booster> boosters = boosterManager.getAllActiveBoosters();
        if (boosters.isEmpty()) {
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("<yellow>No active boosters."), sender);
            return;
        }

        AdventureUtils.sendMessage(AdventureUtils.formatComponent("<gradient:#9200B7:#137FFF><bold>Active Boosters (" + boosters.size() + ")</bold></gradient>"), sender);
        for (Booster booster : boosters) {
            // A player booster's owner name is looked up by UUID through the offline player, so
            // owners who are not online are still named.
            String scope = booster.isGlobal() ? "Global" : "Player: " + Bukkit.getOfflinePlayer(booster.getOwner()).getName();
            String timeStr = formatDuration(booster.getRemainingTime());
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("<gray>- <white>" + booster.getBoosterTypeId() + "</white> <gray>(" + scope + ") <yellow>" + timeStr + "</yellow> remaining <gray>[Sell: <white>" + booster.getSellMultiplier() + "x</white>, Collect: <white>" + booster.getCollectionMultiplier() + "x</white>]"), sender);
        }
    }

    @SubCommand("booster types")
    @Permission("vortexsellchest.admin.booster.types")
    public void onBoosterTypes(@Sender CommandSender sender) {
        // Same source as tabCompleteBoosterType, so this listing and the suggestions show the same
        // ids.
        List<String> types = boosterManager.getAvailableBoosterTypes();
        if (types.isEmpty()) {
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("<yellow>No booster types configured."), sender);
            return;
        }

        AdventureUtils.sendMessage(AdventureUtils.formatComponent("<gradient:#9200B7:#137FFF><bold>Available Booster Types</bold></gradient>"), sender);
        for (String type : types) {
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("<gray>- <white>" + type), sender);
        }
    }

    // Tab completions for booster commands
    @TabComplete(param = "target")
    public List<String> tabCompleteTarget(@Sender CommandSender sender) {
        // Same suggestions as the player completion, tied to the {target} placeholder of the
        // booster player subcommand.
        return Bukkit.getOnlinePlayers().stream()
                .map(OfflinePlayer::getName)
                .toList();
    }

    @TabComplete(param = "boosterType")
    public List<String> tabCompleteBoosterType(@Sender CommandSender sender, @Current String arg) {
        // Case-insensitive prefix match against the configured booster type ids; an empty word
        // matches all of them.
        return boosterManager.getAvailableBoosterTypes().stream()
                .filter(type -> type.toLowerCase().startsWith(arg.toLowerCase()))
                .toList();
    }

    @TabComplete(param = "duration")
    public List<String> tabCompleteDuration(@Sender CommandSender sender) {
        // Hints are in seconds, from one minute up to two hours; the sender can still type any
        // value.
        return List.of("60", "300", "600", "1800", "3600", "7200");
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds and leaves out leading units that
     * are zero. Example: 3725000 ms gives 3725 s, 62 min and 1 h, printed as "1h 2m 5s"; 90000 ms
     * prints "1m 30s". Parts of a second are truncated, so 999 ms prints "0s".
     */
    private String formatDuration(long millis) {
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        if (hours > 0) {
            return String.format("%dh %dm %ds", hours, minutes % 60, seconds % 60);
        } else if (minutes > 0) {
            return String.format("%dm %ds", minutes, seconds % 60);
        } else {
            return String.format("%ds", seconds);
        }
    }

    /**
     * Replaces the injected manager; the booster handlers read the field on each call, so the
     * change applies from the next command.
     */
    public void setBoosterManager(BoosterManager boosterManager) {
        this.boosterManager = boosterManager;
    }

    /**
     * Replaces the injected fuel config used by the fuel completion and by onFuelGive.
     */
    public void setFuelConfig(FuelConfig fuelConfig) {
        this.fuelConfig = fuelConfig;
    }
}
