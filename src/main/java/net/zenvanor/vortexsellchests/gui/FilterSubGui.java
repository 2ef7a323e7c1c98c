/*
 * Shows one page of a sell chest's filter entries for a single FilterAction. The player adds an
 * entry by clicking an item in their own inventory and removes one by clicking its displayed copy.
 * The constructor reads sizes and the border material from the filter GUI config, then
 * loadFilteredItems fills filteredItems and createGui builds a new Gui from scratch. Every add,
 * remove or page turn goes through refresh, which reloads the list, clamps currentPage, rebuilds
 * the Gui and shows it again. The back button hands control to the parent FilterGui.
 */
package net.zenvanor.vortexsellchests.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zenvanor.vortexsellchests.api.chest.FilterAction;
import net.zenvanor.vortexsellchests.api.chest.SellChest;
import net.zenvanor.vortexsellchests.config.chest.FilterGuiConfigImpl;
import net.zenvanor.vortexsellchests.config.chest.GuiItemSettings;
import net.zenvanor.vortexsellchests.core.gui.Gui;
import net.zenvanor.vortexsellchests.core.gui.GuiItem;
import net.zenvanor.vortexsellchests.core.text.AdventureUtils;
import net.zenvanor.vortexsellchests.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexsellchests.core.text.lang.Lang;
import net.zenvanor.vortexsellchests.sellchest.SellChestImpl;
import net.zenvanor.vortexsellchests.util.TextFormatUtils;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class FilterSubGui {

    private final Player player;
    private final SellChest sellChest;
    private final FilterGui parentGui;
    private final FilterAction action;
    private Gui gui;
    /**
     * Zero-based page index; the title and the page info item show it plus one.
     */
    private int currentPage = 0;
    /**
     * Holds the filter map keys whose action equals this GUI's action, as read at the last load;
     * it is only reloaded by loadFilteredItems.
     */
    private List<ItemStack> filteredItems;
    private final int itemsPerPage;
    private final int rows;
    private final Material borderMaterial;

    public FilterSubGui(Player player, SellChest sellChest, FilterGui parentGui, FilterAction action) {
        this.player = player;
        this.sellChest = sellChest;
        this.parentGui = parentGui;
        this.action = action;

        // Get config
        FilterGuiConfigImpl config = (FilterGuiConfigImpl) sellChest.getData().getGuiOptions().getFilterGuiConfig();
        // A configured slot layout with a positive total sets the page size. For example, 21
        // defined slots give 21 per page; with no layout, or a total of 0, the config's
        // items-per-page value is used.
        this.itemsPerPage = (config.getFilterSlots() != null && config.getFilterSlots().getTotalSlots() > 0) ? config.getFilterSlots().getTotalSlots() : config.getItemsPerPage();
        this.rows = config.getRows();
        Material mat = Material.matchMaterial(config.getBorderMaterial());
        // Falls back to gray glass panes when the configured name matches no Material.
        this.borderMaterial = (mat != null) ? mat : Material.GRAY_STAINED_GLASS_PANE;

        loadFilteredItems();
        createGui();
    }

    private void loadFilteredItems() {
        this.filteredItems = new ArrayList<>();
        SellChestImpl sellChestImpl = (SellChestImpl) sellChest;
        for (Map.Entry<ItemStack, FilterAction> entry : sellChestImpl.getFilterMap().entrySet()) {
            // Entries are matched on the enum value, so each list holds only keys stored under
            // this action.
            if (entry.getValue() == action) {
                filteredItems.add(entry.getKey());
            }
        }
    }

    private void createGui() {
        FilterGuiConfigImpl config = (FilterGuiConfigImpl) sellChest.getData().getGuiOptions().getFilterGuiConfig();
        // Example: 15 entries at 21 per page give ceil(0.71) = 1 page and 22 entries give 2; an
        // empty list still counts as 1 page, so the title reads 1 of 1.
        int maxPages = Math.max(1, (int) Math.ceil((double) filteredItems.size() / itemsPerPage));

        // The switch expression covers the four FilterAction constants, and each picks its own
        // language key for the title.
        String titleKey = switch (action) {
            case SELL -> "Filter GUI.Main Filter";
            case STASH -> "Filter GUI.Storage Filter";
            case DESTROY -> "Filter GUI.Destroy Filter";
            case IGNORE -> "Filter GUI.Ignore Filter";
        };

        String title = Lang.getString(titleKey);
        // Both the angle-bracket and curly-brace spellings of the page placeholders are replaced
        // as plain text before the title reaches the Gui.
        title = title.replace("<page>", String.valueOf(currentPage + 1))
                .replace("{page}", String.valueOf(currentPage + 1))
                .replace("<max_pages>", String.valueOf(maxPages))
                .replace("{max_pages}", String.valueOf(maxPages));

        this.gui = new Gui(title, rows);

        if (config.showEmptyIndicator()) {
            ItemStack fillerItem = new ItemStack(borderMaterial);
            AdventureUtils.formatItemName(fillerItem, " ");
            
            // Adds a blank-named filler for every slot before any other item, where item i sits at
            // column i % 9 and row i / 9 (i = 10 gives column 1, row 1).
            for (int i = 0; i < rows * 9; i++) {
                gui.addItem(new GuiItem(fillerItem, (event, holder, item) -> {}, i % 9, i / 9));
            }
        }

        this.gui.setOnBottomClick(event -> {
            // Raw slots below rows * 9 belong to the GUI itself, so this handler only acts on
            // clicks in the player's own inventory.
            if (event.getRawSlot() < rows * 9) return;

            ItemStack clickedItem = event.getCurrentItem();
            if (clickedItem == null || clickedItem.getType() == Material.AIR) return;

            // Prevent taking items from player inventory
            event.setCancelled(true);

            // The clone leaves the player's stack untouched, and an amount of 1 makes the entry
            // stand for the item rather than a stack size.
            ItemStack filterItem = clickedItem.clone();
            filterItem.setAmount(1);
            
            // Check if already added
            SellChestImpl sellChestImpl = (SellChestImpl) sellChest;
            boolean alreadyExists = false;
            for (Map.Entry<ItemStack, FilterAction> entry : sellChestImpl.getFilterMap().entrySet()) {
                // isSimilar ignores stack amount, and only entries under this same action count,
                // so one item may still be filtered under a different action.
                if (entry.getKey().isSimilar(filterItem) && entry.getValue() == action) {
                    alreadyExists = true;
                    break;
                }
            }

            if (alreadyExists) {
                Lang.send(player, "Filter GUI.Already Added");
                return;
            }

            // A false result from addFilteredItem is reported to the player as the filter limit
            // being reached.
            if (sellChest.addFilteredItem(filterItem, action)) {
                refresh();
                Lang.send(player, "Filter GUI.Item Added", 
                    new MiniMessagePlaceholder("item", TextFormatUtils.getItemName(filterItem)));
            } else {
                Lang.send(player, "Filter GUI.Limit Reached");
            }
        });

        addInfoItem();
        addPageItems();
        
        if (config.showNavigation()) {
            addNavigationButtons();
        }
        
        addBackButton();

        this.gui.fillBorder(borderMaterial);
    }
    
    private void addInfoItem() {
        FilterGuiConfigImpl config = (FilterGuiConfigImpl) sellChest.getData().getGuiOptions().getFilterGuiConfig();
        FilterGuiConfigImpl.InfoItemSettings infoSettings = config.getInfoItem();
        
        if (infoSettings == null || !infoSettings.isEnabled()) return;

        Material mat = Material.matchMaterial(infoSettings.getMaterial());
        if (mat == null) mat = Material.BOOK;

        ItemStack infoItem = new ItemStack(mat);
        AdventureUtils.formatItemName(infoItem, infoSettings.getName());
        
        if (infoSettings.getLore() != null && !infoSettings.getLore().isEmpty()) {
            AdventureUtils.formatItemLore(infoItem, infoSettings.getLore());
        }

        // The configured info item coordinates are 1-based, so both are shifted down by one.
        gui.addItem(new GuiItem(infoItem, (event, holder, clickedItem) -> {}, infoSettings.getX() - 1, infoSettings.getY() - 1));
    }

    private void addPageItems() {
        FilterGuiConfigImpl config = (FilterGuiConfigImpl) sellChest.getData().getGuiOptions().getFilterGuiConfig();
        // Example: on page index 1 with 21 per page, entries 21 to 41 are shown, with the end
        // clipped to the list size.
        int startIndex = currentPage * itemsPerPage;
        int endIndex = Math.min(startIndex + itemsPerPage, filteredItems.size());

        int slot = 0;
        for (int i = startIndex; i < endIndex; i++) {
            ItemStack baseItem = filteredItems.get(i);
            // The click handler captures this untouched clone, so removal uses the stored item and
            // not displayItem, which carries the extra lore.
            final ItemStack itemToRemove = baseItem.clone();
            ItemStack displayItem = baseItem.clone();
            
            List<String> lore = new ArrayList<>();
            if (displayItem.hasItemMeta() && displayItem.getItemMeta().hasLore()) {
                lore.addAll(displayItem.getItemMeta().getLore());
            }
            // A blank line and the remove hint are appended after any lore the item already had.
            lore.add("");
            lore.add(Lang.getString("Filter GUI.Click To Remove", "<red>Click to remove from filter"));
            AdventureUtils.formatItemLore(displayItem, lore);

            // Calculate slot
            int slotPos;
            // With a slot layout, the running index maps to a configured raw slot. Otherwise
            // entries fill a 7-wide grid inside the border; for example, index 8 gives x 2, y 2
            // and raw slot 20.
            if (config.getFilterSlots() != null) {
                slotPos = config.getFilterSlots().getSlot(slot);
            } else {
                int x = 1 + (slot % 7);
                int y = 1 + (slot / 7);
                slotPos = x + (y * 9);
            }
            int x = slotPos % 9;
            int y = slotPos / 9;
            
            // Stops placing entries once the computed row lies outside the GUI, so the rest of
            // that page is not shown.
            if (y >= rows) break;

            gui.addItem(new GuiItem(displayItem, (event, holder, item) -> {
                // Ignores clicks that come from the player inventory rows.
                if (event.getRawSlot() >= rows * 9) return;
                
                sellChest.removeFilteredItem(itemToRemove);
                refresh();
                Lang.send(player, "Filter GUI.Item Removed", 
                    new MiniMessagePlaceholder("item", TextFormatUtils.getItemName(itemToRemove)));
            }, x, y));
            
            slot++;
        }
    }

    private void addNavigationButtons() {
        // Uses the same page count formula as createGui, so the buttons and the title agree.
        int maxPages = Math.max(1, (int) Math.ceil((double) filteredItems.size() / itemsPerPage));

        // Previous, page info and next take columns 3, 4 and 5 of the bottom row; previous only
        // appears after the first page and next only before the last.
        if (currentPage > 0) {
            ItemStack prev = new ItemStack(Material.ARROW);
            AdventureUtils.formatItemName(prev, Lang.getString("GUI.Previous Page"));
            AdventureUtils.formatItemLore(prev, Lang.getString("GUI.Previous Page Lore"));
            gui.addItem(new GuiItem(prev, (event, holder, item) -> {
                currentPage--;
                refresh();
            }, 3, rows - 1));
        }

        ItemStack info = new ItemStack(Material.PAPER);
        // The page text is read from the Storage GUI language key.
        AdventureUtils.formatItemName(info, Lang.getString("Storage GUI.Page Info"), 
            new MiniMessagePlaceholder("page", String.valueOf(currentPage + 1)),
            new MiniMessagePlaceholder("max_pages", String.valueOf(maxPages)));
        gui.addItem(new GuiItem(info, (event, holder, item) -> {}, 4, rows - 1));

        if (currentPage < maxPages - 1) {
            ItemStack next = new ItemStack(Material.ARROW);
            AdventureUtils.formatItemName(next, Lang.getString("GUI.Next Page"));
            AdventureUtils.formatItemLore(next, Lang.getString("GUI.Next Page Lore"));
            gui.addItem(new GuiItem(next, (event, holder, item) -> {
                currentPage++;
                refresh();
            }, 5, rows - 1));
        }
    }

    private void addBackButton() {
        FilterGuiConfigImpl config = (FilterGuiConfigImpl) sellChest.getData().getGuiOptions().getFilterGuiConfig();
        GuiItemSettings backSettings = config.getBackButton();
        
        Material backMat = Material.ARROW;
        if (backSettings.getMaterial() != null) {
            Material match = Material.matchMaterial(backSettings.getMaterial());
            if (match != null) backMat = match;
        }

        ItemStack back = new ItemStack(backMat);
        AdventureUtils.formatItemName(back, backSettings.getName() != null ? backSettings.getName() : Lang.getString("GUI.Back Button Name"));
        
        // Configured lore wins; without it, the lore is a single line from the language file.
        List<String> backLore = backSettings.getLore() != null ? backSettings.getLore() : List.of(Lang.getString("GUI.Back Lore"));
        AdventureUtils.formatItemLore(back, backLore);

        int slot = backSettings.getSlot();
        int x = slot % 9;
        int y = slot / 9;
        
        // Otherwise the slot is split into column and row (49 gives x 4, y 5). The pair x of -1
        // with slot 22 moves the button to the bottom-left corner.
        if (backSettings.getX() == -1 && backSettings.getSlot() == 22) {
            x = 0; y = rows - 1;
        }

        gui.addItem(new GuiItem(back, (event, holder, item) -> {
            parentGui.open();
        }, x, y));
    }

    public void open() {
        gui.show(player);
    }

    private void refresh() {
        loadFilteredItems();
        // Keeps the page in range after removals. Example: 22 entries at 21 per page on page 1;
        // removing one leaves 21, and (21 - 1) / 21 = 0 moves back to page 0. An empty list gives
        // -1 / 21 = 0 in integer division.
        currentPage = Math.min(currentPage, Math.max(0, (filteredItems.size() - 1) / itemsPerPage));
        createGui();
        // Shows the newly built Gui instance, since createGui replaced the old one.
        gui.show(player);
    }
}
