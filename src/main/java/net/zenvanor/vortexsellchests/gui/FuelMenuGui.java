/*
 * Builds a fuel menu for one sell chest from the FuelGuiSettings looked up by the chest's type id.
 * initialize lays out, in order, a filler background, a border, an info item with the remaining
 * fuel time, one button per configured fuel item when item adding is allowed, paid purchase
 * buttons when buying is allowed, and a back button. Fuel is added either by taking one matching
 * item from the player's inventory or by withdrawing money through the economy hook. After a
 * successful addition a new FuelMenuGui is built and opened instead of editing this one; the Gui
 * is built once in the constructor.
 */
package net.zenvanor.vortexsellchests.gui;

import java.util.ArrayList;
import java.util.List;

import net.milkbowl.vault.economy.EconomyResponse;
import net.zenvanor.vinject.di.DependencyRepository;
import net.zenvanor.vortexsellchests.api.chest.SellChest;
import net.zenvanor.vortexsellchests.config.chest.FuelGuiSettings;
import net.zenvanor.vortexsellchests.config.chest.FuelSettings;
import net.zenvanor.vortexsellchests.config.chest.SellChestConfigEntry;
import net.zenvanor.vortexsellchests.config.fuel.FuelConfig;
import net.zenvanor.vortexsellchests.config.fuel.FuelConfigEntry;
import net.zenvanor.vortexsellchests.config.gui.GuiConfigManager;
import net.zenvanor.vortexsellchests.core.gui.Gui;
import net.zenvanor.vortexsellchests.core.gui.GuiItem;
import net.zenvanor.vortexsellchests.core.hooks.plugin.vault.EconomyHook;
import net.zenvanor.vortexsellchests.core.text.AdventureUtils;
import net.zenvanor.vortexsellchests.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexsellchests.core.text.lang.Lang;
import net.zenvanor.vortexsellchests.core.utils.TimeUtils;
import net.zenvanor.vortexsellchests.util.TextFormatUtils;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class FuelMenuGui {

    private final Player player;
    private final SellChest sellChest;
    private final Gui parentGui;
    private final Gui gui;
    private final FuelGuiSettings settings;

    public FuelMenuGui(Player player, SellChest sellChest, Gui parentGui) {
        this.player = player;
        this.sellChest = sellChest;
        this.parentGui = parentGui;
        
        // Get chest type ID from SellChest data
        String chestTypeId = sellChest.getData().getId();
        // Layout settings are chosen per chest type, keyed by the data id.
        this.settings = GuiConfigManager.getInstance().getFuelGuiSettingsForChest(chestTypeId);
        
        // Title and row count come from the settings; the filler loop uses the same rows * 9 slot
        // count.
        this.gui = new Gui(settings.getTitle(), settings.getRows());
        
        initialize();
    }

    private void initialize() {
        // Get fuel settings of the chest type
        FuelSettings fuelSettings = ((SellChestConfigEntry) sellChest.getData()).getFuel();
        
        // 1. Fill Background
        if (settings.getFiller() != null && !settings.getFiller().isEmpty()) {
            // An unknown filler name skips the background without error.
            Material fillerMat = Material.matchMaterial(settings.getFiller());
            if (fillerMat != null) {
                ItemStack fillerItem = new ItemStack(fillerMat);
                AdventureUtils.formatItemName(fillerItem, " ");
                for (int i = 0; i < settings.getRows() * 9; i++) {
                    gui.addItem(fillerItem, (event, holder, item) -> {}, i % 9, i / 9);
                }
            }
        }

        // 2. Add Border if configured
        if (settings.getBorderMaterial() != null && !settings.getBorderMaterial().isEmpty()) {
            Material borderMat = Material.matchMaterial(settings.getBorderMaterial());
            if (borderMat != null) {
                // The border is applied after the filler loop has placed its items.
                gui.fillBorder(borderMat);
            }
        }

        // 3. Add Info Item
        FuelGuiSettings.InfoItemSettings infoSettings = settings.getInfoItem();
        if (infoSettings != null && infoSettings.isEnabled()) {
            Material matchedMat = Material.matchMaterial(infoSettings.getMaterial());
            Material infoMat = matchedMat != null ? matchedMat : Material.BOOK;
            
            // Config coordinates are 1-based and are converted to zero-based column and row.
            int x = infoSettings.getX() - 1;
            int y = infoSettings.getY() - 1;
            
            // The builder recomputes the text each time it runs: a positive remaining time is
            // formatted with TimeUtils, and zero or less shows the language "None" string.
            GuiItem infoGuiItem = new GuiItem(builder -> {
                // Calculate Remaining Time
                String currentFuel = sellChest.getFuelRemaining() > 0 
                        ? TimeUtils.secondsToTime(sellChest.getFuelRemaining()) 
                        : Lang.getString("Fuel.None", "<red>None");

                // The name gets its value through a MiniMessagePlaceholder, while the lore lines
                // below use a plain string replace of the same tag.
                builder.setType(infoMat)
                        .setDisplayName(infoSettings.getName(), new MiniMessagePlaceholder("fuel", currentFuel));

                List<String> processedLore = new ArrayList<>();
                if (infoSettings.getLore() != null) {
                    for (String line : infoSettings.getLore()) {
                        processedLore.add(line.replace("<fuel>", currentFuel));
                    }
                }
                builder.setLore(processedLore);
            }, (event, holder, item) -> {}, x, y);
            
            // Check if we need to auto-update (name or lore contains <fuel>)
            boolean hasPlaceholder = (infoSettings.getName() != null && infoSettings.getName().contains("<fuel>"));
            if (!hasPlaceholder && infoSettings.getLore() != null) {
                for (String line : infoSettings.getLore()) {
                    if (line.contains("<fuel>")) {
                        hasPlaceholder = true;
                        break;
                    }
                }
            }
            infoGuiItem.setAutoUpdate(hasPlaceholder);
            
            gui.addItem(infoGuiItem);
        }

        // 4. Add Existing Fuels (only if allowed)
        if (fuelSettings.isAllowItemAdd()) {
            FuelConfig fuelConfig = 
                DependencyRepository.getInstance().getDependency(FuelConfig.class);

            if (fuelConfig != null && fuelConfig.getFuels() != null) {
                FuelGuiSettings.FuelSlotsSettings slotsSettings = settings.getFuelSlots();
                int index = 0;
                // Fuels beyond the number of configured slots are skipped.
                int maxSlots = slotsSettings.getTotalSlots();

                for (FuelConfigEntry fuel : fuelConfig.getFuels()) {
                    if (index >= maxSlots) break;

                    ItemStack item = fuel.getItemStack();
                    // A fuel with no item is skipped without advancing index, so the next fuel
                    // takes that slot.
                    if (item == null) continue;

                    // Raw slot to position, for example slot 13 gives column 4, row 1.
                    int slot = slotsSettings.getSlot(index);
                    gui.addItem(new GuiItem(
                            item,
                            (event, holder, guiItem) -> {
                                // A fresh stack is read on each click; containsAtLeast with 1
                                // checks for at least one similar item in the inventory.
                                ItemStack fuelItem = fuel.getItemStack();
                                if (fuelItem != null && player.getInventory().containsAtLeast(fuelItem, 1)) {
                                    // Setting the amount to 1 makes removeItem take exactly one
                                    // item.
                                    fuelItem.setAmount(1);
                                    player.getInventory().removeItem(fuelItem);
                                    sellChest.addFuel(fuel.getTime());
                                    Lang.send(player, "Fuel.Added", new MiniMessagePlaceholder("fuel-time", TimeUtils.secondsToTime(fuel.getTime())));
                                    // Update info item
                                    new FuelMenuGui(player, sellChest, parentGui).open();
                                } else {
                                    Lang.send(player, "Fuel.Not Enough", new MiniMessagePlaceholder("fuel-name", fuel.getName()));
                                }
                            },
                            slot % 9,
                            slot / 9
                    ));
                    index++;
                }
            }
        }

        // 5. Add Purchase Buttons (if allowed)
        if (fuelSettings.isAllowPurchase() && settings.getPurchaseButtons() != null) {
            // Buttons are built in the iteration order of the configured map's values.
            for (FuelGuiSettings.PurchaseButtonSettings pBtn : settings.getPurchaseButtons().values()) {
                if (!pBtn.isEnabled()) continue;

                Material pMat = Material.matchMaterial(pBtn.getMaterial());
                // A gold ingot is used when the material name matches nothing.
                if (pMat == null) pMat = Material.GOLD_INGOT;

                ItemStack pItem = new ItemStack(pMat);

                // 1. Format Replacements
                String timeStr = TimeUtils.secondsToTime(pBtn.getTimeSeconds());
                String priceStr = TextFormatUtils.formatMoney(pBtn.getPrice());

                // 2. Format Name
                AdventureUtils.formatItemName(pItem, pBtn.getName());

                // 3. Format Lore with Placeholders
                List<String> pLore = new ArrayList<>();
                if (pBtn.getLore() != null) {
                    for (String line : pBtn.getLore()) {
                        // Lore tags are replaced as plain text before formatting.
                        String processedLine = line.replace("<price>", priceStr)
                                .replace("<time>", timeStr);
                        pLore.add(processedLine);
                    }
                }
                AdventureUtils.formatItemLore(pItem, pLore);

                int x = pBtn.getX() - 1;
                int y = pBtn.getY() - 1;

                gui.addItem(new GuiItem(
                        pItem,
                        (event, holder, item) -> {
                            EconomyHook.access(eco -> {
                                // The balance is checked before withdrawing; the
                                // insufficient-funds and failure messages reuse the Upgrade GUI
                                // language keys.
                                if (!eco.has(player, pBtn.getPrice())) {
                                    Lang.send(player, "Upgrade GUI.Insufficient Funds",
                                            new MiniMessagePlaceholder("cost", TextFormatUtils.formatMoney(pBtn.getPrice())));
                                    return;
                                }

                                EconomyResponse result = eco.withdrawPlayer(player, pBtn.getPrice());
                                // Fuel is only added when the economy reports a successful
                                // transaction.
                                if (result.transactionSuccess()) {
                                    sellChest.addFuel(pBtn.getTimeSeconds());
                                    Lang.send(player, "Fuel.Added", new MiniMessagePlaceholder("fuel-time", timeStr));
                                    // Update info item
                                    new FuelMenuGui(player, sellChest, parentGui).open();
                                } else {
                                    Lang.send(player, "Upgrade GUI.Transaction Failed");
                                }
                            });
                        },
                        x,
                        y
                ));
            }
        }

        // 6. Back Button
        FuelGuiSettings.BackButtonSettings backSettings = settings.getBackButton();
        if (backSettings != null && backSettings.isEnabled()) {
            Material backMat = Material.matchMaterial(backSettings.getMaterial());
            // An arrow is used when the material name matches nothing.
            if (backMat == null) backMat = Material.ARROW;

            ItemStack back = new ItemStack(backMat);
            AdventureUtils.formatItemName(back, backSettings.getName());
            if (backSettings.getLore() != null && !backSettings.getLore().isEmpty()) {
                AdventureUtils.formatItemLore(back, backSettings.getLore());
            }

            int x = backSettings.getX() - 1;
            int y = backSettings.getY() - 1;
            
            gui.addItem(new GuiItem(
                    back, 
                    (event, holder, item) -> {
                        // Returns to the given parent Gui, or opens a new SellChestGui when there
                        // is none.
                        if (parentGui != null) {
                            parentGui.show(player);
                        } else {
                            new SellChestGui(player, sellChest).open();
                        }
                    }, 
                    x, 
                    y
            ));
        }
    }

    /**
     * Shows the Gui built in the constructor; it can be shown again without rebuilding.
     */
    public void open() {
        gui.show(player);
    }
}
