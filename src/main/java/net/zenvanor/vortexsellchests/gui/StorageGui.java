/*
 * Shows the items stored in a sell chest in a paged inventory menu and lets the player withdraw or
 * sell them by click type. The constructor reads the storage menu settings, clamps the row and
 * page sizes, copies the storage entries into allItems and builds the first Gui. Each build
 * creates a new Gui with borders, the current page's items and optional navigation and back
 * buttons. Withdraw and sell handlers change the storage and then call refreshAndReopen, which
 * copies the entries again, clamps currentPage and shows a rebuilt Gui. currentPage, allItems and
 * gui are shared by every handler of this instance.
 */
package net.zenvanor.vortexsellchests.gui;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.zenvanor.vinject.di.DependencyRepository;
import net.zenvanor.vortexsellchests.api.chest.GuiOptions;
import net.zenvanor.vortexsellchests.api.chest.SellChest;
import net.zenvanor.vortexsellchests.api.chest.SellChestStorage;
import net.zenvanor.vortexsellchests.core.gui.Gui;
import net.zenvanor.vortexsellchests.core.gui.GuiItem;
import net.zenvanor.vortexsellchests.core.text.AdventureUtils;
import net.zenvanor.vortexsellchests.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexsellchests.core.text.lang.Lang;
import net.zenvanor.vortexsellchests.util.ShopManager;
import net.zenvanor.vortexsellchests.util.TextFormatUtils;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Paginated storage GUI for SellChest
 */
public class StorageGui {

    private final Player player;
    private final SellChestStorage storage;
    private final SellChest sellChest;
    private final Gui parentGui;
    /**
     * Zero-based page index; titles and the page-info item show currentPage + 1.
     */
    private int currentPage = 0;
    /**
     * Copy of the storage entries that only refreshItems replaces; page layout reads it, while
     * click handlers reread the storage for the live count.
     */
    private List<Map.Entry<ItemStack, Integer>> allItems;
    /**
     * Replaced on every createGui, so open and the handlers always show the latest build.
     */
    private Gui gui;

    // Configuration fields
    private final int itemsPerPage;
    private final int rows;
    private final String titleFormat;
    private final Material borderMaterial;
    private final boolean showNavigation;
    private final boolean showBackButton;
    private final boolean showEmptyIndicator;

    public StorageGui(Player player, SellChest sellChest, Gui parentGui) {
        this.player = player;
        this.sellChest = sellChest;
        this.storage = sellChest.getStorage();
        this.parentGui = parentGui;

        // Load configuration
        GuiOptions.StorageGuiConfig storageConfig = sellChest.getData().getGuiOptions().getStorageGuiConfig();
        // Keeps rows between 1 and 6; for example a configured 8 becomes 6 and 0 becomes 1.
        this.rows = Math.max(1, Math.min(6, storageConfig.getRows()));
        // Items sit in the 7 inner columns of rows - 2 inner rows, so 6 rows allow at most 28 per
        // page; with fewer than 3 rows the cap is zero or negative and the floor of 1 keeps page
        // division from dividing by zero.
        this.itemsPerPage = Math.max(1, Math.min(storageConfig.getItemsPerPage(), 7 * (rows - 2)));
        this.titleFormat = storageConfig.getTitle();

        // matchMaterial returns null for an unknown name, which falls back to a gray pane.
        Material mat = Material.matchMaterial(storageConfig.getBorderMaterial());
        this.borderMaterial = mat != null ? mat : Material.GRAY_STAINED_GLASS_PANE;

        this.showNavigation = storageConfig.showNavigation();
        this.showBackButton = storageConfig.showBackButton();
        this.showEmptyIndicator = storageConfig.showEmptyIndicator();

        // allItems must be filled before createGui, which reads its size for the page count.
        refreshItems();
        createGui();
    }

    public StorageGui(Player player, SellChest sellChest) {
        this(player, sellChest, null);
    }

    /**
     * Refresh the items list
     */
    private void refreshItems() {
        allItems = new ArrayList<>(storage.getItems().entrySet());
    }

    private void createGui() {
        // For example 30 items at 28 per page gives ceil(1.07) = 2 pages; an empty storage gives
        // 0, which the next line raises to 1.
        int calculatedMaxPages = (int) Math.ceil((double) allItems.size() / itemsPerPage);
        int maxPages = Math.max(1, calculatedMaxPages);

        // Support multiple placeholder formats
        String title = titleFormat
                .replace("<page>", String.valueOf(currentPage + 1))
                .replace("{page}", String.valueOf(currentPage + 1))
                .replace("<max_pages>", String.valueOf(maxPages))
                .replace("{max_pages}", String.valueOf(maxPages))
                .replace("<max-pages>", String.valueOf(maxPages));

        // A fresh Gui is built on every call; the old one keeps its own handlers but is no longer
        // shown.
        this.gui = new Gui(title, rows);

        // Add border/filler for chests
        fillBorders();

        // Display items
        displayItems();

        // Navigation buttons
        if (showNavigation) {
            // maxPages is passed in so the page-info item matches the title.
            addNavigationButtons(maxPages);
        }

        // Back button to parent GUI
        if (showBackButton) {
            addBackButton();
        }
    }

    /**
     * Fill border slots with configured material
     */
    private void fillBorders() {
        // One shared pane with a blank name is used for every border slot, and its handlers do
        // nothing.
        ItemStack borderItem = new ItemStack(borderMaterial);
        AdventureUtils.formatItemName(borderItem, " ");

        // Top row
        for (int x = 0; x < 9; x++) {
            gui.addItem(new GuiItem(borderItem, (event, holder, item) -> {}, x, 0));
        }

        // Bottom row (except back button and navigation slots)
        for (int x = 0; x < 9; x++) {
            // Bottom-row slots 0, 3, 4 and 5 are kept for the back, previous, page-info and next
            // buttons; they stay empty when those buttons are not added.
            if (x != 0 && x != 3 && x != 4 && x != 5) {
                gui.addItem(new GuiItem(borderItem, (event, holder, item) -> {}, x, rows - 1));
            }
        }

        // Side borders
        for (int y = 1; y < rows - 1; y++) {
            gui.addItem(new GuiItem(borderItem, (event, holder, item) -> {}, 0, y));
            gui.addItem(new GuiItem(borderItem, (event, holder, item) -> {}, 8, y));
        }
    }

    /**
     * Display items for current page
     */
    private void displayItems() {
        // For example page 1 at 28 per page covers indices 28 to 55, and endIndex cuts this off at
        // the list size.
        int startIndex = currentPage * itemsPerPage;
        int endIndex = Math.min(startIndex + itemsPerPage, allItems.size());

        // Handle empty storage
        if (allItems.isEmpty() && showEmptyIndicator) {
            ItemStack noItemsIndicator = new ItemStack(Material.BARRIER);
            AdventureUtils.formatItemName(noItemsIndicator, Lang.getString("Storage GUI.No Items"));
            AdventureUtils.formatItemLore(noItemsIndicator,
                    Lang.getString("Storage GUI.Empty Storage Lore 1"),
                    Lang.getString("Storage GUI.Empty Storage Lore 2"));
            gui.addItem(new GuiItem(noItemsIndicator, (event, holder, item) -> {}, 4, rows / 2));
            return;
        }

        int slot = 0;
        // Looked up once per build and captured by every item handler on this page.
        ShopManager shopManager = DependencyRepository.getInstance().getDependency(ShopManager.class);

        for (int i = startIndex; i < endIndex; i++) {
            Map.Entry<ItemStack, Integer> entry = allItems.get(i);
            ItemStack baseItem = entry.getKey();
            int amount = entry.getValue();

            // Calculate position (skip border slots)
            int x = 1 + (slot % 7);
            int y = 1 + (slot / 7);

            // Stops before the bottom row, which holds the buttons; this matters when rows is
            // below 3.
            if (y >= rows - 1) break; // Don't go into bottom border

            ItemStack displayItem = createDisplayItem(baseItem, amount, shopManager);

            gui.addItem(new GuiItem(displayItem, (event, holder, item) -> {
                // Reads the count at click time, because allItems may be stale; an entry that is
                // gone reads as 0, and the give and sell paths do nothing for 0.
                int stored = storage.getItems().getOrDefault(baseItem, 0);
                if (event.isLeftClick()) {
                    if (event.isShiftClick()) {
                        // Fill inventory with this item (SHIFT + Left-Click)
                        fillPlayerInventory(baseItem, stored);
                    } else {
                        // Take single stack (Left-Click)
                        giveItemToPlayer(baseItem, Math.min(baseItem.getMaxStackSize(), stored));
                    }
                } else if (event.isRightClick()) {
                    if (event.isShiftClick()) {
                        // Sell all of this item (SHIFT + Right-Click)
                        sellStoredItem(baseItem, stored, shopManager);
                    } else {
                        // Sell single stack (Right-Click)
                        sellStoredItem(baseItem, Math.min(baseItem.getMaxStackSize(), stored), shopManager);
                    }
                }
            }, x, y));

            slot++;
        }
    }

    private ItemStack createDisplayItem(ItemStack itemStack, int amount, ShopManager shopManager) {
        // Works on a clone so the storage key stays unchanged; the real count appears in the name,
        // not in the stack size.
        ItemStack displayItem = itemStack.clone();
        displayItem.setAmount(1); // Display with quantity 1

        // Get original item name
        String originalName;
        if (displayItem.hasItemMeta() && displayItem.getItemMeta().hasDisplayName()) {
            originalName = displayItem.getItemMeta().getDisplayName();
        } else {
            // Items without a custom display name are named from their material type.
            originalName = TextFormatUtils.getCapitalizedName(displayItem.getType());
        }

        // The amount is formatted with grouping separators, for example 12345 as "12,345".
        AdventureUtils.formatItemName(displayItem, Lang.getString("Storage GUI.Item Display Name"),
                new MiniMessagePlaceholder("item_name", originalName),
                new MiniMessagePlaceholder("amount", String.format("%,d", amount)));

        // Add price info
        List<String> lore = new ArrayList<>();

        // Add original lore
        if (displayItem.hasItemMeta() && displayItem.getItemMeta().hasLore()) {
            lore.addAll(displayItem.getItemMeta().getLore());
        }

        // A blank line separates the item's own lore from the added price lines.
        lore.add("");
        
        // Show price for 1 unit (base price)
        BigDecimal unitPrice = sellChest.calculateValue(displayItem, BigInteger.ONE);
        
        // A null unit price marks the item as not sellable, and then the sell hints are left out.
        if (unitPrice != null) {
            // Locale.ROOT keeps a dot decimal separator, for example 3.5 is shown as "3.50".
            lore.add("<gray>Price (1x): <value-color>$" + String.format(Locale.ROOT, "%.2f", unitPrice));
            
            // Calculate price for stack
            BigDecimal stackPrice = sellChest.calculateValue(displayItem, BigInteger.valueOf(Math.min(amount, displayItem.getMaxStackSize())));
            if (stackPrice != null) {
                 lore.add("<gray>Price (Stack): <value-color>$" + String.format(Locale.ROOT, "%.2f", stackPrice));
            }
            
            // Calculate price for whole storage amount
            BigDecimal totalPrice = sellChest.calculateValue(displayItem, BigInteger.valueOf(amount));
             if (totalPrice != null) {
                 lore.add("<gray>Price (Total): <value-color>$" + String.format(Locale.ROOT, "%.2f", totalPrice));
            }
            
            lore.add("");
            lore.add(Lang.getString("Storage GUI.Item Lore Right Click"));
            lore.add("<value-color>Shift + Right-Click <gray>to sell all");
        } else {
            lore.add("<red>Not sellable");
        }
        
        lore.add(Lang.getString("Storage GUI.Item Lore Left Click"));
        lore.add("<value-color>Shift + Left-Click <gray>to fill inventory");

        // amount is passed again so lore lines from the language file can use it.
        AdventureUtils.formatItemLore(displayItem, lore, new MiniMessagePlaceholder("amount", String.format("%,d", amount)));

        return displayItem;
    }

    private void giveItemToPlayer(ItemStack baseItem, int amount) {
        // Guards against a zero stored count, so nothing is given and nothing is removed.
        if (amount <= 0) return;

        ItemStack giveItem = baseItem.clone();
        giveItem.setAmount(amount);

        // hasSpace needs either an empty slot or one similar stack that can take the whole amount.
        if (!hasSpace(player, giveItem)) {
            Lang.send(player, "Storage GUI.Inventory Full");
            return;
        }

        player.getInventory().addItem(giveItem);
        // The storage is reduced only after the item has been added to the inventory.
        storage.removeItem(baseItem, amount);

        // Refresh
        refreshAndReopen();
    }

    /**
     * Fill player's inventory with the specified item (respects max stack size)
     */
    private void fillPlayerInventory(ItemStack baseItem, int totalAmount) {
        int given = 0;
        int maxStack = baseItem.getMaxStackSize();
        int remaining = totalAmount;

        // Gives whole stacks until the amount is used up or space runs out; for example 150 stored
        // of a 64-stack item gives 64, 64 and then 22 if there is room.
        while (remaining > 0) {
            int toGive = Math.min(remaining, maxStack);
            ItemStack giveItem = baseItem.clone();
            giveItem.setAmount(toGive);

            if (!hasSpace(player, giveItem)) {
                break; // Stop when inventory is full
            }

            player.getInventory().addItem(giveItem);
            given += toGive;
            remaining -= toGive;
        }

        // The storage is changed once for the total given and the menu is rebuilt once; if nothing
        // fit, the player gets the full-inventory message.
        if (given > 0) {
            storage.removeItem(baseItem, given);
            refreshAndReopen();
        } else {
            Lang.send(player, "Storage GUI.Inventory Full");
        }
    }

    private void sellStoredItem(ItemStack baseItem, int amount, ShopManager shopManager) {
        Map<ItemStack, BigInteger> toSell = Map.of(baseItem, BigInteger.valueOf(amount));
        Map<ItemStack, BigInteger> leftovers = sellChest.sellItems(toSell);

        // Calculate how much we actually sold
        BigInteger leftoverAmount = leftovers.getOrDefault(baseItem, BigInteger.ZERO);
        // Leftovers are the part sellItems did not sell; for example selling 64 with 4 left over
        // gives sold = 60, and only that much is removed.
        int sold = amount - leftoverAmount.intValue();

        // If nothing sold, the storage, the menu and the chat stay unchanged.
        if (sold > 0) {
            storage.removeItem(baseItem, sold);
            refreshAndReopen();

            Lang.send(player, "Storage GUI.Sold Items", new MiniMessagePlaceholder("amount", String.valueOf(sold)));
        }
    }

    private boolean hasSpace(Player player, ItemStack item) {
        // firstEmpty returns -1 when no slot is empty, so only then are similar stacks checked.
        return player.getInventory().firstEmpty() != -1 || canStack(player, item);
    }

    private boolean canStack(Player player, ItemStack item) {
        for (ItemStack invItem : player.getInventory().getContents()) {
            if (invItem != null && invItem.isSimilar(item)) {
                // isSimilar ignores stack size, so a match counts only if it can take the whole
                // item without going over its max stack size.
                if (invItem.getAmount() + item.getAmount() <= invItem.getMaxStackSize()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Add navigation buttons (prev, page info, next)
     */
    private void addNavigationButtons(int maxPages) {
        // Previous page button
        if (currentPage > 0) {
            ItemStack prevItem = new ItemStack(Material.ARROW);
            AdventureUtils.formatItemName(prevItem, Lang.getString("GUI.Previous Page"));
            AdventureUtils.formatItemLore(prevItem, Lang.getString("GUI.Previous Page Lore"));

            gui.addItem(new GuiItem(prevItem, (event, holder, item) -> {
                // The handler changes the page, rebuilds and shows the new Gui; the old Gui's
                // items are not reused.
                currentPage--;
                createGui();
                gui.show(player);
            }, 3, rows - 1));
        }

        // Page info
        ItemStack info = new ItemStack(Material.PAPER);
        AdventureUtils.formatItemName(info, Lang.getString("Storage GUI.Page Info"),
                new MiniMessagePlaceholder("page", String.valueOf(currentPage + 1)),
                new MiniMessagePlaceholder("max_pages", String.valueOf(maxPages)));
                
        gui.addItem(new GuiItem(info, (event, holder, item) -> {}, 4, rows - 1));

        // Next page button
        if (currentPage < maxPages - 1) {
            ItemStack nextItem = new ItemStack(Material.ARROW);
            AdventureUtils.formatItemName(nextItem, Lang.getString("GUI.Next Page"));
            AdventureUtils.formatItemLore(nextItem, Lang.getString("GUI.Next Page Lore"));

            gui.addItem(new GuiItem(nextItem, (event, holder, item) -> {
                currentPage++;
                createGui();
                gui.show(player);
            }, 5, rows - 1));
        }
    }

    /**
     * Add back button to return to parent GUI
     */
    private void addBackButton() {
        ItemStack backItem = new ItemStack(Material.ARROW);
        AdventureUtils.formatItemName(backItem, Lang.getString("GUI.Back Button Name"));
        AdventureUtils.formatItemLore(backItem, Lang.getString("GUI.Back Lore"));

        gui.addItem(new GuiItem(backItem, (event, holder, item) -> {
            // With no parent menu a new SellChestGui is opened for the same chest.
            if (parentGui != null) {
                parentGui.show(player);
            } else {
                // Fallback to main GUI if no parent
                new SellChestGui(player, sellChest).open();
            }
        }, 0, rows - 1));
    }

    /**
     * Refresh items and reopen GUI
     */
    private void refreshAndReopen() {
        refreshItems();
        // Keeps the page valid after items leave; for example 29 items at 28 per page on page 1,
        // minus one, gives (28 - 1) / 28 = 0, so the view moves to page 0, and an empty list gives
        // -1 / 28 = 0.
        currentPage = Math.min(currentPage, Math.max(0, (allItems.size() - 1) / itemsPerPage));
        createGui();
        gui.show(player);
    }

    public void open() {
        // Shows the Gui built in the constructor or by the latest rebuild.
        gui.show(player);
    }
}
