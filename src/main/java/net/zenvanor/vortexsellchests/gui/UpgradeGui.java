/*
 * Shows a sell chest's current tier beside its next tier and charges the player through the Vault
 * economy to upgrade it. The constructor casts the chest data and upgrade menu settings to their
 * config types, reads layout settings, finds the next tier and its cost, and only then builds the
 * Gui, because the next-tier item depends on them. How the next-tier item looks depends on whether
 * the player could afford the cost when the menu was built. Clicking it runs performUpgrade, which
 * checks the balance again, withdraws, upgrades the chest and refunds if the upgrade throws.
 */
package net.zenvanor.vortexsellchests.gui;

import java.util.ArrayList;
import java.util.List;

import net.milkbowl.vault.economy.EconomyResponse;
import net.zenvanor.vortexsellchests.api.VortexSellChestsApi;
import net.zenvanor.vortexsellchests.api.chest.SellChest;
import net.zenvanor.vortexsellchests.api.chest.SellChestEntry;
import net.zenvanor.vortexsellchests.config.chest.GuiItemSettings;
import net.zenvanor.vortexsellchests.config.chest.SellChestConfigEntry;
import net.zenvanor.vortexsellchests.config.chest.UpgradeGuiConfigImpl;
import net.zenvanor.vortexsellchests.core.gui.Gui;
import net.zenvanor.vortexsellchests.core.gui.GuiItem;
import net.zenvanor.vortexsellchests.core.hooks.plugin.vault.EconomyHook;
import net.zenvanor.vortexsellchests.core.text.AdventureUtils;
import net.zenvanor.vortexsellchests.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexsellchests.core.text.lang.Lang;
import net.zenvanor.vortexsellchests.sellchest.SellChestImpl;
import net.zenvanor.vortexsellchests.util.TextFormatUtils;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Upgrade GUI for upgrading SellChest tiers
 */
public class UpgradeGui {

    private final Player player;
    private final SellChest sellChest;
    private final Gui parentGui;
    private Gui gui;
    /**
     * Stays null when no next tier is set or found, which shows the max-tier item and disables
     * upgrading.
     */
    private SellChestEntry nextTierEntry;
    /**
     * Stays 0 when there is no next tier.
     */
    private double upgradeCost;

    // Configuration fields
    private final int rows;
    private final String title;
    private final Material borderMaterial;
    private final boolean showBackButton;
    private final boolean showDecorations;
    /**
     * Two-element {x, y} slot positions read as [0] and [1].
     */
    private final int[] currentTierPosition;
    private final int[] nextTierPosition;
    private final Material fillerMaterial;
    private final UpgradeGuiConfigImpl config;

    public UpgradeGui(Player player, SellChest sellChest, Gui parentGui) {
        this.player = player;
        this.sellChest = sellChest;
        this.parentGui = parentGui;

        // Load configuration
        SellChestConfigEntry sellChestConfig = (SellChestConfigEntry) sellChest.getData();
        // Both casts need the config-backed types; any other implementation makes the constructor
        // throw ClassCastException.
        this.config = (UpgradeGuiConfigImpl) sellChestConfig.getGuiOptions().getUpgradeGuiConfig();

        // Keeps rows between 1 and 6, as the back button uses rows - 1.
        this.rows = Math.max(1, Math.min(6, config.getRows()));
        this.title = config.getTitle();

        Material mat = Material.matchMaterial(config.getBorderMaterial());
        this.borderMaterial = mat != null ? mat : Material.GRAY_STAINED_GLASS_PANE;

        this.showBackButton = config.showBackButton();
        this.showDecorations = config.showDecorations();

        this.currentTierPosition = config.getCurrentTierPosition();
        this.nextTierPosition = config.getNextTierPosition();

        Material fillMat = Material.matchMaterial(config.getFillerMaterial());
        // An unknown name falls back to a black pane.
        this.fillerMaterial = fillMat != null ? fillMat : Material.BLACK_STAINED_GLASS_PANE;

        loadUpgradeInfo(sellChestConfig);
        createGui();
    }


    /**
     * Load upgrade information from configuration
     */
    private void loadUpgradeInfo(SellChestConfigEntry sellChestConfig) {
        String nextTierId = sellChestConfig.getUpgrades().getNextTier();
        // A missing or empty tier id returns early, leaving nextTierEntry null and the cost 0.
        if (nextTierId == null || nextTierId.isEmpty()) {
              return;
        }

        // Look up the next tier among the registered sell chest entries
        nextTierEntry = VortexSellChestsApi.getSellChestManager().getSellChestData(nextTierId);
        
        upgradeCost = sellChestConfig.getUpgrades().getCost();
    }

    private void createGui() {
        this.gui = new Gui(title, rows);

        // Display current tier (unmodifiable, just for reference)
        addCurrentTierInfo();

        // Display next tier
        addNextTierInfo();

        // Back button
        if (showBackButton) {
            addBackButton();
        }

        // Fill borders if enabled
        if (showDecorations) {
            gui.fillBorder(borderMaterial);
        }
        // Filling runs last, after every item is added.
        if (fillerMaterial != null) {
            gui.fillEmpty(fillerMaterial);
        }
    }

    /**
     * Add information about the current tier (unmodifiable)
     */
    private void addCurrentTierInfo() {
        SellChestEntry currentEntry = sellChest.getData();
        ItemStack item = currentEntry.getItem();

        List<String> lore = new ArrayList<>();
        if (item.hasItemMeta() && item.getItemMeta().hasLore()) {
            lore.addAll(item.getItemMeta().getLore());
        }
        lore.add("");
        // The tier item's own lore is kept, followed by a blank line and the current-tier note.
        lore.add(Lang.getString("Upgrade GUI.Current Tier Lore"));

        AdventureUtils.formatItemLore(item, lore);

        // This handler does nothing, so the current tier is for display only.
        gui.addItem(new GuiItem(item, (event, holder, i) -> {
            // Unmodifiable
        }, currentTierPosition[0], currentTierPosition[1]));
    }

    private void addNextTierInfo() {
        if (nextTierEntry == null) {
            // No next tier available - show max tier indicator
            ItemStack maxTierItem = new ItemStack(Material.GOLD_BLOCK);
            AdventureUtils.formatItemName(maxTierItem, Lang.getString("Upgrade GUI.Max Tier"));
            AdventureUtils.formatItemLore(maxTierItem, List.of(Lang.getString("Upgrade GUI.Max Tier Lore")));

            gui.addItem(new GuiItem(maxTierItem, (event, holder, i) -> {
                // No action for max tier
            }, nextTierPosition[0], nextTierPosition[1]));
            return;
        }

        // The next-tier button is only added inside this callback; affordability is judged once
        // here, so performUpgrade checks it again at click time.
        EconomyHook.access(economy -> {
             boolean canAfford = economy.has(player, upgradeCost);

             // Get settings for current state
             GuiItemSettings stateSettings = canAfford ? config.getCanAffordSettings() : config.getCannotAffordSettings();

             // Determine material
             Material mat = nextTierEntry.getChestMaterial();
             if (stateSettings != null && stateSettings.getMaterial() != null) {
                 Material override = Material.matchMaterial(stateSettings.getMaterial());
                 // An unknown override name keeps the tier's chest material.
                 if (override != null) {
                     mat = override;
                 }
             }

             ItemStack item = new ItemStack(mat);

             // Determine name
             String name = Lang.getString("Upgrade GUI.Next Tier") + ": " + nextTierEntry.getName(); // Default fallback
             if (stateSettings != null && stateSettings.getName() != null) {
                 name = stateSettings.getName();
             }

             // Determine lore
             List<String> lore = new ArrayList<>();
             if (stateSettings != null && stateSettings.getLore() != null && !stateSettings.getLore().isEmpty()) {
                 lore.addAll(stateSettings.getLore());
             } else {
                 // Default lore construction if no override
                  lore.add(Lang.getString("Upgrade GUI.Next Tier Lore"));
                  // Multiplier and radius are replaced as plain text, while tier and cost are
                  // passed as placeholders below, so these work in both default and configured
                  // text.
                  lore.add(Lang.getString("Upgrade GUI.Multiplier").replace("<multiplier>", TextFormatUtils.formatNumber(nextTierEntry.getMultiplier())));
                  lore.add(Lang.getString("Upgrade GUI.Radius").replace("<radius>", TextFormatUtils.formatNumber(nextTierEntry.getChunkRadius())));
                  lore.add("");
                  lore.add(Lang.getString("Upgrade GUI.Cost").replace("<cost>", TextFormatUtils.formatMoney(upgradeCost)));
             }

             // Replace placeholders
             List<MiniMessagePlaceholder> placeholders = List.of(
                     new MiniMessagePlaceholder("tier", nextTierEntry.getName()),
                     new MiniMessagePlaceholder("cost", TextFormatUtils.formatMoney(upgradeCost))
             );

             AdventureUtils.formatItemName(item, name, placeholders.toArray(new MiniMessagePlaceholder[0]));
             AdventureUtils.formatItemLore(item, lore, placeholders.toArray(new MiniMessagePlaceholder[0]));

             // Every click on the next-tier item calls performUpgrade, whatever the click type.
             gui.addItem(new GuiItem(item, (event, holder, i) -> {
                 performUpgrade();
             }, nextTierPosition[0], nextTierPosition[1]));
        });
    }

    private void performUpgrade() {
        // The max-tier item has no upgrade handler; this guard also stops any other call without a
        // next tier.
        if (nextTierEntry == null) {
            return;
        }

        EconomyHook.access(economy -> {
             // The balance is checked again because it may have changed since the menu was built.
             if (!economy.has(player, upgradeCost)) {
                  Lang.send(player, "Upgrade GUI.Insufficient Funds", new MiniMessagePlaceholder("cost", TextFormatUtils.formatMoney(upgradeCost)));
                  return;
             }

             // Withdraw money
             EconomyResponse result = economy.withdrawPlayer(player, upgradeCost);
              // A failed withdrawal stops before the chest is changed, so no refund is needed.
              if (!result.transactionSuccess()) {
                   Lang.send(player, "Upgrade GUI.Transaction Failed");
                   return;
              }

             // Apply upgrade to the chest
             try {
                  // Cast to implementation to access upgrade method
                  SellChestImpl sellChestImpl = (SellChestImpl) sellChest;
                  // Any exception here, including a failed cast, is caught below and refunds the
                  // full cost.
                  sellChestImpl.upgrade(nextTierEntry);
                  
                  Lang.send(player, "Upgrade GUI.Success", 
                            new MiniMessagePlaceholder("tier", nextTierEntry.getName()),
                            new MiniMessagePlaceholder("cost", TextFormatUtils.formatMoney(upgradeCost)));
                  
                  // Return to parent or main GUI
                  if (parentGui != null) {
                       // After a successful upgrade the player goes back to the parent menu, or to
                       // a new SellChestGui if there is none.
                       parentGui.show(player);
                  } else {
                       new SellChestGui(player, sellChest).open();
                  }
             } catch (Exception e) {
                  // Refund on failure
                  economy.depositPlayer(player, upgradeCost);
                  Lang.send(player, "Upgrade GUI.Upgrade Failed");
                  e.printStackTrace();
             }
        });
    }

    private void addBackButton() {
        ItemStack backItem = new ItemStack(Material.ARROW);
        AdventureUtils.formatItemName(backItem, Lang.getString("GUI.Back Button Name"));
        AdventureUtils.formatItemLore(backItem, List.of(Lang.getString("GUI.Back Lore")));

        gui.addItem(new GuiItem(backItem, (event, holder, item) -> {
            // With no parent menu a new SellChestGui is opened for the same chest.
            if (parentGui != null) {
                parentGui.show(player);
            } else {
                new SellChestGui(player, sellChest).open();
            }
        }, 0, rows - 1));
    }

    public void open() {
        // Shows the Gui built in the constructor; the affordability look of the next-tier item is
        // not updated while the menu is open.
        gui.show(player);
    }
}
