/*
 * Builds and drives a six-row chest menu that shows a sell chest's stored item types and lets the
 * player deposit, withdraw and sell them. The constructor reads limits and layout options from the
 * chest's config, snapshots the storage into storedItems and builds a Gui. Each stored type
 * occupies one slot inside a 7-column bordered area, and its click handler moves items between
 * storage, the player's inventory and the chest's sell routine. Every change that alters storage
 * calls refreshAndReopen, which rebuilds the snapshot and a fresh Gui and shows it, so handlers
 * always act on a newly built menu.
 */
package net.zenvanor.vortexsellchests.gui;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.zenvanor.vortexsellchests.api.chest.SellChest;
import net.zenvanor.vortexsellchests.api.chest.SellChestStorage;
import net.zenvanor.vortexsellchests.config.chest.StorageGuiConfigImpl;
import net.zenvanor.vortexsellchests.core.gui.Gui;
import net.zenvanor.vortexsellchests.core.gui.GuiItem;
import net.zenvanor.vortexsellchests.core.text.AdventureUtils;
import net.zenvanor.vortexsellchests.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexsellchests.core.text.lang.Lang;
import net.zenvanor.vortexsellchests.util.StorageChestInventoryUtils;
import net.zenvanor.vortexsellchests.util.TextFormatUtils;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Storage GUI: bordered 6-row layout with the storage area in the center;
 * player inventory below (click items from inventory into the storage).
 */
public class StorageChestGui {

    /**
     * Menu height in rows; raw slots 0 to ROWS*9-1 (0–53) belong to this menu, higher ones to the
     * player's inventory.
     */
    private static final int ROWS = 6;

    private final Player player;
    private final SellChest sellChest;
    private final SellChestStorage storage;
    private final Gui parentGui;
    private final StorageGuiConfigImpl config;
    /**
     * Clamped to 1–4 rows, the space between the top border row and the bottom control row.
     */
    private final int fillableRows;
    /**
     * Cap on distinct item types shown and accepted as new types, e.g. 3 fillable rows give 21
     * slots.
     */
    private final int maxSlots;
    /**
     * Per-type limit from the chest's storage options; a value of zero or below is shown as "∞"
     * and does not cap left-click withdrawals.
     */
    private final long maxPerStack;

    private final Material borderMaterial;
    private final Material lockedMaterial;
    private final String title;
    private final List<String> itemLoreTemplate;
    private final List<String> infoLoreTemplate;

    /**
     * Snapshot of storage entries in the map's iteration order, trimmed to maxSlots; list position
     * i maps to a slot through slotPosition(i).
     */
    private List<Map.Entry<ItemStack, Integer>> storedItems;
    /**
     * Replaced by a new instance on each rebuild, so open() shows the latest one.
     */
    private Gui gui;

    public StorageChestGui(Player player, SellChest sellChest) {
        this(player, sellChest, null);
    }

    public StorageChestGui(Player player, SellChest sellChest, Gui parentGui) {
        this.player = player;
        this.sellChest = sellChest;
        this.storage = sellChest.getStorage();
        this.parentGui = parentGui;

        this.config = (StorageGuiConfigImpl) sellChest.getData().getGuiOptions().getStorageGuiConfig();

        // Example: a configured value of 6 becomes 4 and 0 becomes 1, so maxSlots is always
        // between 7 and 28.
        this.fillableRows = Math.max(1, Math.min(4, config.getFillableRows()));
        this.maxSlots = fillableRows * 7;
        this.maxPerStack = sellChest.getData().getStorageOptions().getMaxItemsPerType();

        this.title = config.getTitle();
        // matchMaterial returns null for an unknown name, so invalid config falls back to the
        // stained glass defaults.
        Material border = Material.matchMaterial(config.getBorderMaterial());
        this.borderMaterial = border != null ? border : Material.BLUE_STAINED_GLASS_PANE;
        Material locked = Material.matchMaterial(config.getLockedMaterial());
        this.lockedMaterial = locked != null ? locked : Material.PURPLE_STAINED_GLASS_PANE;
        this.itemLoreTemplate = resolveItemLoreTemplate(config.getItemLoreLines());
        this.infoLoreTemplate = resolveInfoLoreTemplate(config.getInfoLoreLines());

        // The snapshot must exist before createGui, because placing stored items and placeholder
        // text read storedItems.
        refreshItems();
        createGui();
    }

    /**
     * A non-empty configured list is used unchanged; otherwise a default list of localized lines
     * is built, with each key's built-in default text.
     */
    private List<String> resolveItemLoreTemplate(List<String> configured) {
        if (configured != null && !configured.isEmpty()) {
            return configured;
        }
        return List.of(
                Lang.getString("Storage Chest GUI.Stored Amount", "<gray>Stored: <value-color><current>/<max>"),
                "",
                Lang.getString("Storage Chest GUI.Price Per Item", "<gray>Price (1x): <value-color>$<price-per-item>"),
                Lang.getString("Storage Chest GUI.Price Per Stack", "<gray>Price (Stack): <value-color>$<price-per-stack>"),
                Lang.getString("Storage Chest GUI.Price Total", "<gray>Price (Total): <value-color>$<price-total>"),
                "",
                Lang.getString("Storage Chest GUI.Lore Left Click", "<gray>Left Click: Take items"),
                Lang.getString("Storage Chest GUI.Lore Shift Left Click", "<value-color>Shift + Left-Click <gray>to fill inventory"),
                Lang.getString("Storage Chest GUI.Lore Right Click", "<gray>Right Click: Sell one stack"),
                Lang.getString("Storage Chest GUI.Lore Shift Right Click", "<value-color>Shift + Right-Click <gray>to sell all"));
    }

    private List<String> resolveInfoLoreTemplate(List<String> configured) {
        if (configured != null && !configured.isEmpty()) {
            return configured;
        }
        return List.of(
                Lang.getString("Storage Chest GUI.Info Max Per Item", "<gray>Max per item: <value-color><max>"),
                Lang.getString("Storage Chest GUI.Info Slots", "<gray>Storage slots: <value-color><slots>"),
                Lang.getString("Storage Chest GUI.Info Rows", "<gray>Fillable rows: <value-color><fillable-rows>"));
    }

    private void refreshItems() {
        // Copies the entries so later storage changes do not alter the displayed order until the
        // next refresh.
        storedItems = new ArrayList<>(storage.getItems().entrySet());
        if (storedItems.size() > maxSlots) {
            // Entries past maxSlots have no slot and are neither shown nor clickable.
            storedItems = storedItems.subList(0, maxSlots);
        }
    }

    private void createGui() {
        // Order matters: layout first, then stored items over the fillable positions, then the
        // info book and optional back button into the slots fillLayout left free.
        gui = new Gui(title, ROWS);

        fillLayout();
        placeStoredItems();
        addInfoBook();

        // When the back button is disabled, the bottom-left slot stays empty since fillLayout
        // skips it.
        if (config.showBackButton()) {
            addBackButton();
        }

        setupDepositHandler();
    }

    private void fillLayout() {
        ItemStack borderItem = pane(borderMaterial);
        ItemStack lockedItem = pane(lockedMaterial);

        for (int y = 0; y < ROWS; y++) {
            for (int x = 0; x < 9; x++) {
                // These two slots are left to addInfoBook and addBackButton.
                if (isInfoSlot(x, y) || isBackSlot(x, y)) {
                    continue;
                }

                if (isBorder(x, y)) {
                    gui.addItem(new GuiItem(borderItem, (event, holder, item) -> {}, x, y));
                } else if (isLockedFillableArea(x, y)) {
                    gui.addItem(new GuiItem(lockedItem, (event, holder, item) -> {}, x, y));
                } else if (isFillableSlot(x, y)) {
                    // Captured per slot so the handler knows whether a stored item occupies that
                    // index.
                    int slotIndex = slotIndex(x, y);
                    gui.addItem(new GuiItem(pane(Material.AIR), (event, holder, item) -> handleFillableClick(event, slotIndex), x, y));
                }
            }
        }
    }

    private void placeStoredItems() {
        // slotPosition returns null only past row 4, which the maxSlots trim already prevents.
        for (int i = 0; i < storedItems.size(); i++) {
            int[] pos = slotPosition(i);
            if (pos == null) {
                continue;
            }

            Map.Entry<ItemStack, Integer> entry = storedItems.get(i);
            ItemStack baseItem = entry.getKey();
            int amount = entry.getValue();

            ItemStack displayItem = createDisplayItem(baseItem, amount);

            // The amount is looked up from storage at click time instead of using the snapshot
            // value, so the handler sees the current count.
            gui.addItem(new GuiItem(displayItem, (event, holder, item) ->
                    handleStoredItemClick(event, baseItem, storage.getItems().getOrDefault(baseItem, 0)), pos[0], pos[1]));
        }
    }

    private void addInfoBook() {
        ItemStack info = new ItemStack(Material.BOOK);
        AdventureUtils.formatItemName(info, Lang.getString("Storage Chest GUI.Info Title", "<bold><#137FFF>Storage Info</bold>"));

        List<String> lore = new ArrayList<>();
        for (String line : infoLoreTemplate) {
            // The info book has no item, so only count and limit placeholders are filled and price
            // tags stay as written.
            lore.add(applyPlaceholders(line, null, 0));
        }

        AdventureUtils.formatItemLore(info, lore);
        gui.addItem(new GuiItem(info, (event, holder, item) -> {}, 4, 5));
    }

    private void addBackButton() {
        ItemStack backItem = new ItemStack(Material.ARROW);
        AdventureUtils.formatItemName(backItem, Lang.getString("GUI.Back Button Name"));
        AdventureUtils.formatItemLore(backItem, Lang.getString("GUI.Back Lore"));

        // Returns to the parent menu when one was given, otherwise opens a new SellChestGui for
        // the same chest.
        gui.addItem(new GuiItem(backItem, (event, holder, item) -> {
            if (parentGui != null) {
                parentGui.show(player);
            } else {
                new SellChestGui(player, sellChest).open();
            }
        }, 0, 5));
    }

    private void setupDepositHandler() {
        gui.setOnBottomClick(event -> {
            // Clicks in this menu's own slots are handled by the slot items, so only raw slots of
            // 54 and up are treated as deposits.
            if (event.getRawSlot() < ROWS * 9) {
                return;
            }

            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || clicked.getType() == Material.AIR) {
                return;
            }

            // Cancelled before depositing so the click does not move the stack; a clone is passed
            // because the deposit works from a copy.
            event.setCancelled(true);
            depositFromPlayerStack(clicked.clone(), true);
        });
    }

    /**
     * Clicking an empty fillable slot while holding a stack deposits the cursor stack; an empty
     * cursor does nothing.
     */
    private void handleFillableClick(InventoryClickEvent event, int slotIndex) {
        event.setCancelled(true);

        // Indices below the list size hold a stored item, which has its own handler.
        if (slotIndex < storedItems.size()) {
            return;
        }

        ItemStack cursor = event.getCursor();
        if (cursor != null && cursor.getType() != Material.AIR) {
            // Only the accepted amount is taken from the cursor, e.g. holding 64 with 40 accepted
            // leaves 24; a result of 0 clears the cursor.
            cursor.setAmount(cursor.getAmount() - depositFromPlayerStack(cursor.clone(), false));
            event.getView().setCursor(cursor.getAmount() > 0 ? cursor : null);
            return;
        }

    }

    /**
     * Returns how many items storage accepted, which may be below the stack amount; 0 when a new
     * type would exceed maxSlots.
     */
    private int depositFromPlayerStack(ItemStack stack, boolean fromInventory) {
        ItemStack depositItem = stack.clone();
        // A single-unit copy is used as the storage key so the count lives only in toDeposit.
        depositItem.setAmount(1);

        int toDeposit = stack.getAmount();
        boolean hasType = findStoredAmount(depositItem) > 0;
        // A type already stored can still be added when all slots are used; only new types are
        // refused.
        if (!hasType && storedItems.size() >= maxSlots) {
            return 0;
        }

        int added = storage.addItem(depositItem, toDeposit);
        if (added > 0) {
            if (fromInventory) {
                // For inventory deposits the accepted amount is removed by matching items across
                // the inventory, starting from slot 0, not only from the clicked slot.
                removeFromPlayer(stack, added);
            }
            // Rebuild happens only when something was stored, so a refused deposit leaves the menu
            // as it was.
            refreshAndReopen();
        }
        return added;
    }

    /**
     * Removes up to amount items similar to reference, emptying slots that reach zero; if fewer
     * are found, the rest is left unremoved.
     */
    private void removeFromPlayer(ItemStack reference, int amount) {
        int remaining = amount;
        ItemStack probe = reference.clone();
        probe.setAmount(1);

        for (int i = 0; i < player.getInventory().getSize() && remaining > 0; i++) {
            ItemStack slot = player.getInventory().getItem(i);
            if (slot == null || !slot.isSimilar(probe)) {
                continue;
            }

            int remove = Math.min(remaining, slot.getAmount());
            slot.setAmount(slot.getAmount() - remove);
            if (slot.getAmount() <= 0) {
                player.getInventory().setItem(i, null);
            }
            remaining -= remove;
        }
    }

    /**
     * Left click withdraws (shift fills the inventory), right click sells one stack (shift sells
     * all).
     */
    private void handleStoredItemClick(InventoryClickEvent event, ItemStack baseItem, int amount) {
        event.setCancelled(true);

        if (event.isLeftClick()) {
            if (event.isShiftClick()) {
                fillPlayerInventory(baseItem, amount);
            } else {
                // A non-positive limit means unlimited storage
                int withdraw = maxPerStack > 0 ? (int) Math.min(amount, maxPerStack) : amount;
                withdraw = Math.min(withdraw, StorageChestInventoryUtils.getMaxFitAmount(player, baseItem));
                if (withdraw <= 0) {
                    Lang.send(player, "Storage GUI.Inventory Full");
                    return;
                }
                giveItemToPlayer(baseItem, withdraw);
            }
            return;
        }

        if (event.isRightClick()) {
            // Example: 150 stored with a max stack of 64 sells 64 on a plain right click and 150
            // with shift.
            int sellAmount = event.isShiftClick() ? amount : Math.min(amount, baseItem.getMaxStackSize());
            sellStoredItem(baseItem, sellAmount);
        }
    }

    /**
     * Gives items in max-stack chunks and stops at the first chunk the inventory cannot fully
     * hold; storage is reduced once by the total actually given.
     */
    private void giveItemToPlayer(ItemStack baseItem, int amount) {
        if (amount <= 0) {
            return;
        }

        int given = 0;
        int maxStack = baseItem.getMaxStackSize();
        int remaining = amount;

        // Example: 100 items with max stack 64 try a 64 chunk, then 36, stopping early if either
        // does not fit.
        while (remaining > 0) {
            int toGive = Math.min(remaining, maxStack);
            ItemStack stack = baseItem.clone();
            stack.setAmount(toGive);

            if (StorageChestInventoryUtils.getMaxFitAmount(player, stack) < toGive) {
                break;
            }

            player.getInventory().addItem(stack);
            given += toGive;
            remaining -= toGive;
        }

        if (given > 0) {
            storage.removeItem(baseItem, given);
            refreshAndReopen();
        } else {
            Lang.send(player, "Storage GUI.Inventory Full");
        }
    }

    /**
     * Same chunked transfer as giveItemToPlayer but for the full stored amount; with nothing
     * given, including an amount of 0, it reports a full inventory.
     */
    private void fillPlayerInventory(ItemStack baseItem, int totalAmount) {
        int given = 0;
        int maxStack = baseItem.getMaxStackSize();
        int remaining = totalAmount;

        while (remaining > 0) {
            int toGive = Math.min(remaining, maxStack);
            ItemStack giveItem = baseItem.clone();
            giveItem.setAmount(toGive);

            if (StorageChestInventoryUtils.getMaxFitAmount(player, giveItem) < toGive) {
                break;
            }

            player.getInventory().addItem(giveItem);
            given += toGive;
            remaining -= toGive;
        }

        if (given > 0) {
            storage.removeItem(baseItem, given);
            refreshAndReopen();
        } else {
            Lang.send(player, "Storage GUI.Inventory Full");
        }
    }

    /**
     * The chest's sell routine returns what it could not sell; only the sold difference is taken
     * from storage and announced.
     */
    private void sellStoredItem(ItemStack baseItem, int amount) {
        Map<ItemStack, BigInteger> toSell = Map.of(baseItem, BigInteger.valueOf(amount));
        Map<ItemStack, BigInteger> leftovers = sellChest.sellItems(toSell);

        BigInteger leftoverAmount = leftovers.getOrDefault(baseItem, BigInteger.ZERO);
        // Example: 64 requested with 14 left over removes 50 and reports 50.
        int sold = amount - leftoverAmount.intValue();

        if (sold > 0) {
            storage.removeItem(baseItem, sold);
            refreshAndReopen();
            Lang.send(player, "Storage GUI.Sold Items", new MiniMessagePlaceholder("amount", String.valueOf(sold)));
        }
    }

    /**
     * Builds a single-unit copy carrying its existing lore, a blank separator and the filled
     * template lines.
     */
    private ItemStack createDisplayItem(ItemStack itemStack, int amount) {
        ItemStack displayItem = itemStack.clone();
        displayItem.setAmount(1);

        List<String> lore = new ArrayList<>();
        if (displayItem.hasItemMeta() && displayItem.getItemMeta().hasLore()) {
            lore.addAll(displayItem.getItemMeta().getLore());
        }

        lore.add("");
        for (String line : itemLoreTemplate) {
            lore.add(applyPlaceholders(line, displayItem, amount));
        }

        // String replacement in applyPlaceholders runs first, so tags it already replaced, such as
        // <max>, are no longer present for these placeholders.
        AdventureUtils.formatItemLore(displayItem, lore,
                new MiniMessagePlaceholder("item_name", TextFormatUtils.getCapitalizedName(displayItem.getType())),
                new MiniMessagePlaceholder("amount", String.format(Locale.ROOT, "%,d", amount)),
                new MiniMessagePlaceholder("current", String.format(Locale.ROOT, "%,d", amount)),
                new MiniMessagePlaceholder("max", String.format(Locale.ROOT, "%,d", maxPerStack)));

        return displayItem;
    }

    private String applyPlaceholders(String line, ItemStack item, int amount) {
        // Shared limit text for <max>, <max-stack> and <max-amount>.
        String maxDisplay = maxPerStack > 0 ? String.format(Locale.ROOT, "%,d", maxPerStack) : "∞";

        String result = line
                .replace("<current>", String.format(Locale.ROOT, "%,d", amount))
                .replace("<current-amount>", String.format(Locale.ROOT, "%,d", amount))
                .replace("<max>", maxDisplay)
                .replace("<max-stack>", maxDisplay)
                .replace("<max-amount>", maxDisplay)
                .replace("<slots>", String.valueOf(maxSlots))
                .replace("<fillable-rows>", String.valueOf(fillableRows));

        // Without an item (the info book) no price lookup is made.
        if (item == null) {
            return result;
        }

        BigDecimal unitPrice = sellChest.calculateValue(item, BigInteger.ONE);
        // A null unit price means the item has no value, so all three price tags become "N/A".
        if (unitPrice != null) {
            // One stack is the smaller of the stored amount and the max stack size, e.g. 10 stored
            // gives 10 and 200 stored gives 64.
            int stackSize = Math.min(amount, Math.max(item.getMaxStackSize(), 1));
            BigDecimal stackPrice = sellChest.calculateValue(item, BigInteger.valueOf(stackSize));
            BigDecimal totalPrice = sellChest.calculateValue(item, BigInteger.valueOf(amount));

            result = result
                    .replace("<price-per-item>", String.format(Locale.ROOT, "%.2f", unitPrice))
                    .replace("<price-per-stack>", stackPrice != null ? String.format(Locale.ROOT, "%.2f", stackPrice) : "0.00")
                    .replace("<price-total>", totalPrice != null ? String.format(Locale.ROOT, "%.2f", totalPrice) : "0.00");
        } else {
            result = result
                    .replace("<price-per-item>", "N/A")
                    .replace("<price-per-stack>", "N/A")
                    .replace("<price-total>", "N/A");
        }

        return result;
    }

    /**
     * Searches only the current snapshot, matching by isSimilar on a single-unit copy; returns 0
     * when the type is absent.
     */
    private int findStoredAmount(ItemStack baseItem) {
        ItemStack probe = baseItem.clone();
        probe.setAmount(1);

        for (Map.Entry<ItemStack, Integer> entry : storedItems) {
            if (entry.getKey().isSimilar(probe)) {
                return entry.getValue();
            }
        }

        return 0;
    }

    /**
     * The single-space name hides the material's default name on filler panes.
     */
    private static ItemStack pane(Material material) {
        ItemStack item = new ItemStack(material);
        AdventureUtils.formatItemName(item, " ");
        return item;
    }

    /**
     * Row 0 is fully border; row 5 is border except columns 0 (back) and 4 (info); rows 1–4 have
     * border at columns 0 and 8.
     */
    private static boolean isBorder(int x, int y) {
        if (y == 0) {
            return true;
        }
        if (y == 5) {
            return x != 0 && x != 4;
        }
        return x == 0 || x == 8;
    }

    private static boolean isInfoSlot(int x, int y) {
        return y == 5 && x == 4;
    }

    private static boolean isBackSlot(int x, int y) {
        return y == 5 && x == 0;
    }

    /**
     * Slot is inside the border and within the configured fillable row count (center 7 columns).
     */
    private boolean isFillableSlot(int x, int y) {
        return y >= 1 && y <= fillableRows && x >= 1 && x <= 7;
    }

    /**
     * Strip inside the border (columns 1–7) but below the configured fillable rows — shown as locked glass.
     */
    private boolean isLockedFillableArea(int x, int y) {
        if (y <= 0 || y >= 5) {
            return false;
        }
        if (x < 1 || x > 7) {
            return false;
        }
        return y > fillableRows;
    }

    /**
     * Inverse of slotPosition, e.g. (3, 2) gives 7 + 2 = 9.
     */
    private static int slotIndex(int x, int y) {
        return (y - 1) * 7 + (x - 1);
    }

    /**
     * Maps a list index to column and row inside the border, e.g. 8 gives (2, 2); indices that
     * would reach row 5 return null.
     */
    private static int[] slotPosition(int index) {
        if (index < 0) {
            return null;
        }
        int y = (index / 7) + 1;
        int x = (index % 7) + 1;
        if (y > 4) {
            return null;
        }
        return new int[]{x, y};
    }

    /**
     * Rebuilds the snapshot and menu, then shows the new menu to the player.
     */
    private void refreshAndReopen() {
        refreshItems();
        createGui();
        gui.show(player);
    }

    public void open() {
        gui.show(player);
    }
}
