/*
 * Builds and shows the main menu of one placed sell chest for one player. The constructor looks up
 * the layout named by the chest's config, then initialize lays a filler item over every slot and
 * adds each configured item, skipping those whose two click actions both belong to features this
 * chest has turned off. Item names and lore are filled from placeholders read from the chest's
 * current statistics and toggles. Each click maps to a GuiAction. Actions that change the chest
 * send a message and open a fresh instance of this menu so the placeholders show the new values;
 * the others open the upgrade, filter, fuel or storage menus.
 */
package net.zenvanor.vortexsellchests.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.zenvanor.vinject.di.DependencyRepository;
import net.zenvanor.vortexsellchests.api.VortexSellChestsApi;
import net.zenvanor.vortexsellchests.api.chest.SellChest;
import net.zenvanor.vortexsellchests.config.chest.GuiItemSettings;
import net.zenvanor.vortexsellchests.config.chest.MainGuiSettings;
import net.zenvanor.vortexsellchests.config.chest.SellChestConfigEntry;
import net.zenvanor.vortexsellchests.config.chest.UpgradeSettings;
import net.zenvanor.vortexsellchests.config.fuel.FuelConfig;
import net.zenvanor.vortexsellchests.config.fuel.FuelConfigEntry;
import net.zenvanor.vortexsellchests.config.gui.GuiConfigManager;
import net.zenvanor.vortexsellchests.core.VortexPlugin;
import net.zenvanor.vortexsellchests.core.gui.Gui;
import net.zenvanor.vortexsellchests.core.text.AdventureUtils;
import net.zenvanor.vortexsellchests.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexsellchests.core.text.lang.Lang;
import net.zenvanor.vortexsellchests.core.utils.TimeUtils;
import net.zenvanor.vortexsellchests.util.TextFormatUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SellChestGui {

    private final Player player;
    private final SellChest sellChest;
    /**
     * Assigned once in initialize and handed to the upgrade and fuel menus; open relies on it
     * being set, which the constructor guarantees.
     */
    private Gui gui;

    public SellChestGui(Player player, SellChest sellChest) {
        this.player = player;
        this.sellChest = sellChest;

        // Load Config
        SellChestConfigEntry config = (SellChestConfigEntry) sellChest.getData();
        String guiRef = config.getGuiReference();
        MainGuiSettings settings = GuiConfigManager.getInstance().getGuiSettings(guiRef);
        // A null result means no layout is registered under guiRef; the menu still opens, with
        // whatever title, rows and items a default MainGuiSettings holds.
        if (settings == null) {
            VortexPlugin.getInstance().getLogger().warning("Could not find GUI settings for " + guiRef);
            // Fall back to default settings
            settings = new MainGuiSettings();
        }

        initialize(settings);
    }

    private void initialize(MainGuiSettings settings) {
        this.gui = new Gui(settings.getTitle(), settings.getRows());

        // Fill background with the configured filler item
        if (settings.getFiller() != null && !settings.getFiller().equalsIgnoreCase("NONE")) {
             Material fillerMat = Material.matchMaterial(settings.getFiller());
             if (fillerMat != null) {
                 ItemStack fillerItem = new ItemStack(fillerMat);
                 // A single space as the name keeps the filler's hover text blank instead of
                 // showing the material name.
                 AdventureUtils.formatItemName(fillerItem, " ");
                 // The filler covers every slot, and configured items are added afterwards using
                 // the same column and row scheme. For 3 rows, i runs from 0 to 26, and i = 13
                 // lands at column 4, row 1.
                 for (int i = 0; i < settings.getRows() * 9; i++) {
                     // The empty handler makes filler clicks do nothing here.
                     gui.addItem(fillerItem, (event, holder, guiItem) -> {}, i % 9, i / 9);
                 }
             }
        }

        if (settings.getItems() != null) {
            for (GuiItemSettings itemSettings : settings.getItems()) {
                // parseAction turns a missing or unknown action name into NONE.
                GuiAction leftAction = parseAction(itemSettings.getEffectiveLeftClickAction());
                GuiAction rightAction = parseAction(itemSettings.getEffectiveRightClickAction());

                // Check if actions are valid for this chest configuration
                if (shouldHideItem(leftAction) && shouldHideItem(rightAction)) {
                    continue;
                }
                
                ItemStack itemStack = createItemStack(itemSettings);

                // The flat slot index becomes column slot % 9 and row slot / 9, so slot 22 goes to
                // column 4, row 2.
                int slot = itemSettings.getSlot();

                gui.addItem(itemStack, (event, holder, guiItem) -> {
                    // Clicks that are neither left nor right trigger nothing.
                    if (event.isLeftClick()) {
                        handleAction(leftAction, itemSettings);
                    } else if (event.isRightClick()) {
                        handleAction(rightAction, itemSettings);
                    }
                }, slot % 9, slot / 9);
            }
        }
    }

    /**
     * Returns true when the feature behind the action is off for this chest. It only decides
     * visibility; handleAction rechecks instant collection and auto destroy on its own.
     */
    private boolean shouldHideItem(GuiAction action) {
        SellChestConfigEntry config = (SellChestConfigEntry) sellChest.getData();
        switch (action) {
            case UPGRADE:
                UpgradeSettings upgradeSettings = config.getUpgrades();
                // A missing upgrades section counts the same as disabled upgrades.
                return upgradeSettings == null || !upgradeSettings.isEnabled();
            case OPEN_STORAGE:
                return !sellChest.getData().getStorageOptions().isEnabled();
            case OPEN_FILTER:
            case TOGGLE_FILTER:
                return !sellChest.getData().getFilterOptions().isEnabled();
            case OPEN_FUEL:
            case ADD_FUEL:
                return !sellChest.getData().useFuel();
            case TOGGLE_INSTANT_COLLECTION:
                return !sellChest.getData().isInstantCollectionSupported();
            default:
                return false;
        }
    }

    private ItemStack createItemStack(GuiItemSettings settings) {
        // A missing or unknown material becomes BARRIER, so a misconfigured button stays visible
        // and clickable.
        Material material = settings.getMaterial() != null ? Material.matchMaterial(settings.getMaterial()) : null;
        if (material == null) material = Material.BARRIER;

        ItemStack item = new ItemStack(material);
        // Placeholders are read from the chest when each item is built, so shown values stay fixed
        // until a new menu instance is opened.
        List<MiniMessagePlaceholder> placeholders = getPlaceholders();

        AdventureUtils.formatItemName(item, settings.getName(), placeholders.toArray(new MiniMessagePlaceholder[0]));
        
        List<String> lore = new ArrayList<>();
        // Null lore becomes an empty list, so formatItemLore always receives a list.
        if (settings.getLore() != null) {
            lore.addAll(settings.getLore());
        }
        
        AdventureUtils.formatItemLore(item, lore, placeholders.toArray(new MiniMessagePlaceholder[0]));
        
        return item;
    }

    private List<MiniMessagePlaceholder> getPlaceholders() {
        List<MiniMessagePlaceholder> placeholders = new ArrayList<>();
        // getName can be null for a player the server has no name for, so "Unknown" is shown
        // instead.
        placeholders.add(new MiniMessagePlaceholder("owner", Objects.requireNonNullElse(Bukkit.getOfflinePlayer(sellChest.getOwner()).getName(), "Unknown")));
        // Zero or negative fuel shows the Fuel.None language entry instead of a duration.
        placeholders.add(new MiniMessagePlaceholder("fuel", sellChest.getFuelRemaining() > 0 ? TimeUtils.secondsToTime(sellChest.getFuelRemaining()) : Lang.getString("Fuel.None", "<red>None")));
        placeholders.add(new MiniMessagePlaceholder("money", TextFormatUtils.formatMoney(sellChest.getMoneyMade())));
        
        // Statistics placeholders - support both naming conventions
        placeholders.add(new MiniMessagePlaceholder("sold", TextFormatUtils.formatNumber(sellChest.getSoldItemsTotal())));
        placeholders.add(new MiniMessagePlaceholder("sold-total", TextFormatUtils.formatNumber(sellChest.getSoldItemsTotal())));
        placeholders.add(new MiniMessagePlaceholder("sold-per-minute", TextFormatUtils.formatNumber(sellChest.getSoldItemsPerMinute())));
        placeholders.add(new MiniMessagePlaceholder("sold-per-hour", TextFormatUtils.formatNumber(sellChest.getSoldItemsPerHour())));
        placeholders.add(new MiniMessagePlaceholder("collected", TextFormatUtils.formatNumber(sellChest.getCollectedItemsTotal())));
        placeholders.add(new MiniMessagePlaceholder("collected-total", TextFormatUtils.formatNumber(sellChest.getCollectedItemsTotal())));
        placeholders.add(new MiniMessagePlaceholder("collected-per-minute", TextFormatUtils.formatNumber(sellChest.getCollectedItemsPerMinute())));
        placeholders.add(new MiniMessagePlaceholder("collected-per-hour", TextFormatUtils.formatNumber(sellChest.getCollectedItemsPerHour())));
        
        placeholders.add(new MiniMessagePlaceholder("type", sellChest.getData().getName()));
        placeholders.add(new MiniMessagePlaceholder("destroyed", TextFormatUtils.formatNumber(sellChest.getItemsDestroyed())));
        placeholders.add(new MiniMessagePlaceholder("destroyed-total", TextFormatUtils.formatNumber(sellChest.getItemsDestroyed())));
        placeholders.add(new MiniMessagePlaceholder("autosell-enabled", sellChest.isAutoSellEnabled() ? Lang.getString("GUI.Enabled", "<green>Enabled") : Lang.getString("GUI.Disabled", "<red>Disabled")));
        placeholders.add(new MiniMessagePlaceholder("auto-destroy-enabled", sellChest.isAutoDestroyNonSellableEnabled() ? Lang.getString("GUI.Enabled", "<green>Enabled") : Lang.getString("GUI.Disabled", "<red>Disabled")));
        placeholders.add(new MiniMessagePlaceholder("filter-mode", sellChest.isWhitelistEnabled() ? Lang.getString("GUI.Whitelist", "<white>Whitelist") : Lang.getString("GUI.Blacklist", "<gray>Blacklist")));
        placeholders.add(new MiniMessagePlaceholder("instant-collection", sellChest.isInstantCollectionEnabled() ? Lang.getString("GUI.Enabled", "<green>Enabled") : Lang.getString("GUI.Disabled", "<red>Disabled")));

        return placeholders;
    }

    /**
     * Runs the action bound to the clicked button. Several cases reopen a new SellChestGui, which
     * rebuilds the items and placeholders from the chest's updated state.
     */
    private void handleAction(GuiAction action, GuiItemSettings settings) {
        switch (action) {
            case UPGRADE:
                new UpgradeGui(player, sellChest, gui).open();
                break;
            case OPEN_STORAGE:
                sellChest.getStorage().open(player);
                break;
            case OPEN_FILTER:
                new FilterGui(player, sellChest).open();
                break;
            case TOGGLE_FILTER:
                sellChest.toggleWhitelistMode();
                // The message is chosen after the toggle, so it reports the new mode.
                Lang.send(player, sellChest.isWhitelistEnabled() ? "Sell Chest.Filter.Whitelist" : "Sell Chest.Filter.Blacklist");
                // Refresh GUI
                new SellChestGui(player, sellChest).open();
                break;
            case OPEN_FUEL:
                new FuelMenuGui(player, sellChest, gui).open();
                break;
            case ADD_FUEL:
                // Take one item of the first configured fuel the player carries
                if (!((SellChestConfigEntry) sellChest.getData()).getFuel().isAllowItemAdd()) break;
                // Fuels are tried in the order FuelConfig returns them. The first one the player
                // carries is used, and the early return limits each click to a single fuel.
                for (FuelConfigEntry fuel : DependencyRepository.getInstance().getDependency(FuelConfig.class).getFuels()) {
                    ItemStack fuelItem = fuel.getItemStack();
                    if (fuelItem != null && player.getInventory().containsAtLeast(fuelItem, 1)) {
                        player.getInventory().removeItem(fuelItem);
                        // The chest gains the fuel's configured time in seconds, which is the same
                        // value shown through fuel-time.
                        sellChest.addFuel(fuel.getTime());
                        Lang.send(player, "Fuel.Added", new MiniMessagePlaceholder("fuel-time", TimeUtils.secondsToTime(fuel.getTime())));
                        new SellChestGui(player, sellChest).open();
                        return;
                    }
                }
                // This is reached only when the player carries none of the configured fuel items.
                Lang.send(player, "Fuel.Not Enough", new MiniMessagePlaceholder("fuel-name", "fuel"));
                break;
            case TOGGLE_INSTANT_COLLECTION:
                // Support is checked again at click time, because this action can sit on a button
                // that stays visible because of its other action.
                if (sellChest.getData().isInstantCollectionSupported()) {
                    sellChest.setInstantCollectionEnabled(!sellChest.isInstantCollectionEnabled());
                    Lang.send(player, sellChest.isInstantCollectionEnabled() ? "Sell Chest.Instant Collection.Enabled" : "Sell Chest.Instant Collection.Disabled");
                    new SellChestGui(player, sellChest).open();
                } else {
                    Lang.send(player, "Sell Chest.Instant Collection.Not Supported");
                }
                break;
            case TOGGLE_AUTO_SELL:
                sellChest.setAutoSellEnabled(!sellChest.isAutoSellEnabled());
                Lang.send(player, sellChest.isAutoSellEnabled() ? "Sell Chest.Auto Sell.Enabled" : "Sell Chest.Auto Sell.Disabled");
                new SellChestGui(player, sellChest).open();
                break;
            case PICK_UP:
                // Check if player has space
                 ItemStack chestItem = sellChest.getData().getItem();
                 if (chestItem != null) {
                       // A clone is added so the player's inventory never shares the config's
                       // ItemStack instance.
                       HashMap<Integer, ItemStack> leftovers = player.getInventory().addItem(chestItem.clone());
                       if (!leftovers.isEmpty()) {
                           Lang.send(player, "Sell Chest.Inventory Full");
                           return;
                       }
                  }

                  VortexSellChestsApi.getSellChestManager().removeSellChest(sellChest);
                  Lang.send(player, "Sell Chest.Picked Up");
                // The menu is closed because the chest it shows has just been removed.
                player.closeInventory();
                break;
            case TOGGLE_AUTO_DESTROY:
                if (sellChest.getData().isAutoDestroySupported()) {
                    sellChest.setAutoDestroyNonSellableEnabled(!sellChest.isAutoDestroyNonSellableEnabled());
                    Lang.send(player, sellChest.isAutoDestroyNonSellableEnabled() ? "Sell Chest.Auto Destroy.Enabled" : "Sell Chest.Auto Destroy.Disabled");
                    new SellChestGui(player, sellChest).open();
                } else {
                    Lang.send(player, "Sell Chest.Auto Destroy.Not Supported");
                }
                break;
            case NONE:
            default:
                break;
        }
    }
    
    /**
     * Names match case-insensitively with English rules, so "open_storage" becomes OPEN_STORAGE
     * whatever the server locale. Any name valueOf rejects becomes NONE.
     */
    private GuiAction parseAction(String action) {
        if (action == null) return GuiAction.NONE;
        try {
            return GuiAction.valueOf(action.toUpperCase(Locale.ENGLISH));
        } catch (Exception e) {
            return GuiAction.NONE;
        }
    }

    /**
     * Shows the menu built in the constructor; it can be called again to reshow the same items
     * without rebuilding them.
     */
    public void open() {
        gui.show(player);
    }
}
