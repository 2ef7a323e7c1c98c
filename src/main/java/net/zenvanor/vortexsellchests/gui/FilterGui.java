/*
 * Builds the filter menu for one sell chest from its FilterGuiConfigImpl and Lang strings, and
 * each filter button opens a FilterSubGui for the SELL, STASH, DESTROY or IGNORE action. The
 * constructor builds the Gui straight away, so open can be called at any time afterward. Clicking
 * the mode toggle flips whitelist mode and calls refresh, which builds a new Gui and shows it
 * again so the labels match the new state. Collector chests get only the destroy and ignore
 * buttons, plus the optional back button.
 */
package net.zenvanor.vortexsellchests.gui;

import java.util.ArrayList;
import java.util.List;

import net.zenvanor.vortexsellchests.api.chest.FilterAction;
import net.zenvanor.vortexsellchests.api.chest.SellChest;
import net.zenvanor.vortexsellchests.config.chest.FilterGuiConfigImpl;
import net.zenvanor.vortexsellchests.config.chest.GuiItemSettings;
import net.zenvanor.vortexsellchests.core.gui.Gui;
import net.zenvanor.vortexsellchests.core.gui.GuiItem;
import net.zenvanor.vortexsellchests.core.text.AdventureUtils;
import net.zenvanor.vortexsellchests.core.text.lang.Lang;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class FilterGui {

    private final Player player;
    private final SellChest sellChest;
    /**
     * Not final because createGui assigns a new Gui on every refresh.
     */
    private Gui gui;
    private final FilterGuiConfigImpl config;

    public FilterGui(Player player, SellChest sellChest) {
        this.player = player;
        this.sellChest = sellChest;
        // The cast requires the chest's filter config to be a FilterGuiConfigImpl; any other
        // implementation throws ClassCastException here.
        this.config = (FilterGuiConfigImpl) sellChest.getData().getGuiOptions().getFilterGuiConfig();
        createGui();
    }

    private void createGui() {
        gui = new Gui(config.getTitle(), config.getRows());

        // Fill the border with the configured material
        Material border = Material.matchMaterial(config.getBorderMaterial());
        // matchMaterial returns null for an unknown name, so a bad border setting falls back to a
        // gray pane.
        Material borderMat = border != null ? border : Material.GRAY_STAINED_GLASS_PANE;
        gui.fillBorder(borderMat);

        // Fill every slot with a blank filler item when the empty indicator is enabled
        if (config.showEmptyIndicator()) {
            // The filler reuses the border material with a blank name. It is added before the
            // buttons, which are added afterward at their own coordinates.
            ItemStack fillerItem = new ItemStack(borderMat);
            AdventureUtils.formatItemName(fillerItem, " ");
            // Turns each linear index into column i % 9 and row i / 9; for example i = 13 gives
            // column 4, row 1.
            for (int i = 0; i < config.getRows() * 9; i++) {
                gui.addItem(new GuiItem(fillerItem, (event, holder, guiItem) -> {}, i % 9, i / 9));
            }
        }

        // Whitelist/Blacklist mode toggle
        if (!sellChest.getData().isCollectorChest()) {
            GuiItemSettings modeSettings = config.getModeToggleItem();
            // The fallback material depends on the current mode, white wool for whitelist and
            // black wool for blacklist.
            Material modeDefaultMat = sellChest.isWhitelistEnabled() ? Material.WHITE_WOOL : Material.BLACK_WOOL;
            String modeString = sellChest.isWhitelistEnabled() 
                    ? Lang.getString("GUI.Whitelist") 
                    : Lang.getString("GUI.Blacklist");
            String defaultModeName = Lang.getString("Filter GUI.Mode Toggle") + ": " + modeString;
            List<String> defaultModeLore = List.of(
                Lang.getString("Filter GUI.Click To Toggle"),
                Lang.getString("Filter GUI.Current Mode").replace("<mode>", modeString)
            );
            // Passing modeString lets a configured name or lore use the <mode> placeholder.
            ItemStack modeItem = createConfigurableItem(modeSettings, modeDefaultMat, defaultModeName, defaultModeLore, modeString);
            // Slots are linear indexes, split into column slot % 9 and row slot / 9.
            int slot = modeSettings.getSlot();
            gui.addItem(new GuiItem(modeItem, (event, holder, item) -> {
                // Toggling alone would leave the old label on screen; refresh rebuilds the menu so
                // it shows the new mode.
                sellChest.toggleWhitelistMode();
                refresh();
            }, slot % 9, slot / 9));

            // Sell filter
            GuiItemSettings sellSettings = config.getSellFilterItem();
            List<String> sellLore = new ArrayList<>();
            String sellLoreLine = Lang.getString("Filter GUI.Main Filter Lore");
            // Lang may return null, so the line is added only when present; an empty list later
            // skips lore formatting.
            if (sellLoreLine != null) sellLore.add(sellLoreLine);
            
            ItemStack sellItem = createConfigurableItem(sellSettings, Material.GOLD_INGOT, Lang.getString("Filter GUI.Main Filter"), sellLore, null);
            slot = sellSettings.getSlot();
            // Passing this gives the sub menu the parent menu it was opened from.
            gui.addItem(new GuiItem(sellItem, (event, holder, item) -> new FilterSubGui(player, sellChest, this, FilterAction.SELL).open(), slot % 9, slot / 9));

            // Stash filter
            GuiItemSettings stashSettings = config.getStorageFilterItem();
            List<String> stashLore = new ArrayList<>();
            String stashLoreLine = Lang.getString("Filter GUI.Storage Filter Lore");
            if (stashLoreLine != null) stashLore.add(stashLoreLine);

            ItemStack stashItem = createConfigurableItem(stashSettings, Material.CHEST, Lang.getString("Filter GUI.Storage Filter"), stashLore, null);
            int slotStash = stashSettings.getSlot();
            gui.addItem(new GuiItem(stashItem, (event, holder, item) -> new FilterSubGui(player, sellChest, this, FilterAction.STASH).open(), slotStash % 9, slotStash / 9));

            // Destroy filter
            GuiItemSettings destroySettings = config.getDestroyFilterItem();
            List<String> destroyLore = new ArrayList<>();
            String destroyLoreLine = Lang.getString("Filter GUI.Destroy Filter Lore");
            if (destroyLoreLine != null) destroyLore.add(destroyLoreLine);

            ItemStack destroyItem = createConfigurableItem(destroySettings, Material.LAVA_BUCKET, Lang.getString("Filter GUI.Destroy Filter"), destroyLore, null);
            int slotDestroy = destroySettings.getSlot();
            gui.addItem(new GuiItem(destroyItem, (event, holder, item) -> new FilterSubGui(player, sellChest, this, FilterAction.DESTROY).open(), slotDestroy % 9, slotDestroy / 9));

            // Ignore filter
            GuiItemSettings ignoreSettings = config.getIgnoreFilterItem();
            List<String> ignoreLore = new ArrayList<>();
            String ignoreLoreLine = Lang.getString("Filter GUI.Ignore Filter Lore");
            if (ignoreLoreLine != null) ignoreLore.add(ignoreLoreLine);

            ItemStack ignoreItem = createConfigurableItem(ignoreSettings, Material.BARRIER, Lang.getString("Filter GUI.Ignore Filter"), ignoreLore, null);
            int slotIgnore = ignoreSettings.getSlot();
            gui.addItem(new GuiItem(ignoreItem, (event, holder, item) -> new FilterSubGui(player, sellChest, this, FilterAction.IGNORE).open(), slotIgnore % 9, slotIgnore / 9));
        } else {
            // Collector chests only get the destroy and ignore filters
            GuiItemSettings destroySettings = config.getDestroyFilterItem();
            List<String> destroyLore = new ArrayList<>();
            String destroyLoreLine = Lang.getString("Filter GUI.Destroy Filter Lore");
            if (destroyLoreLine != null) destroyLore.add(destroyLoreLine);

            ItemStack destroyItem = createConfigurableItem(destroySettings, Material.LAVA_BUCKET, Lang.getString("Filter GUI.Destroy Filter"), destroyLore, null);
            int slotDestroy = destroySettings.getSlot();
            
            // Shift the default slot when no x position is set
            if (destroySettings.getX() == -1 && destroySettings.getSlot() == 14) {
                slotDestroy = 12;
            }
            gui.addItem(new GuiItem(destroyItem, (event, holder, item) -> new FilterSubGui(player, sellChest, this, FilterAction.DESTROY).open(), slotDestroy % 9, slotDestroy / 9));

            GuiItemSettings ignoreSettings = config.getIgnoreFilterItem();
            List<String> ignoreLore = new ArrayList<>();
            String ignoreLoreLine = Lang.getString("Filter GUI.Ignore Filter Lore");
            if (ignoreLoreLine != null) ignoreLore.add(ignoreLoreLine);

            ItemStack ignoreItem = createConfigurableItem(ignoreSettings, Material.BARRIER, Lang.getString("Filter GUI.Ignore Filter"), ignoreLore, null);
            int slotIgnore = ignoreSettings.getSlot();
            // In the same case the ignore button moves from slot 16 to slot 14 (column 5, row 1).
            if (ignoreSettings.getX() == -1 && ignoreSettings.getSlot() == 16) {
                slotIgnore = 14;
            }
            gui.addItem(new GuiItem(ignoreItem, (event, holder, item) -> new FilterSubGui(player, sellChest, this, FilterAction.IGNORE).open(), slotIgnore % 9, slotIgnore / 9));
        }

        // Back button
        if (config.showBackButton()) {
            GuiItemSettings backSettings = config.getBackButton();
            List<String> backLore = new ArrayList<>();
            String backLoreLine = Lang.getString("GUI.Back Lore");
            if (backLoreLine != null) backLore.add(backLoreLine);

            ItemStack backItem = createConfigurableItem(backSettings, Material.ARROW, Lang.getString("GUI.Back Button Name"), backLore, null);
            int slotBack = backSettings.getSlot();
            // The back button builds a new SellChestGui rather than returning to an existing one.
            gui.addItem(new GuiItem(backItem, (event, holder, item) -> new SellChestGui(player, sellChest).open(), slotBack % 9, slotBack / 9));
        }
    }

    /**
     * Each configured value wins only when it is present: a material name that matchMaterial
     * cannot resolve keeps defaultMaterial, and a null name or lore falls back to the default. A
     * null modeString turns off <mode> substitution.
     */
    private ItemStack createConfigurableItem(GuiItemSettings settings, Material defaultMaterial, String defaultName, List<String> defaultLore, String modeString) {
        Material material = defaultMaterial;
        if (settings.getMaterial() != null) {
            Material match = Material.matchMaterial(settings.getMaterial());
            if (match != null) {
                material = match;
            }
        }

        ItemStack itemStack = new ItemStack(material);
        
        String name = settings.getName() != null ? settings.getName() : defaultName;
        // A null configured name falls back to defaultName, which may itself be null, so the
        // replace is guarded.
        if (modeString != null && name != null) {
            name = name.replace("<mode>", modeString);
        }
        AdventureUtils.formatItemName(itemStack, name);

        // The lore is copied into a new ArrayList so that lore.set below can run even when the
        // source is an immutable List.of, and so the settings' own list is not changed.
        List<String> lore = settings.getLore() != null ? new ArrayList<>(settings.getLore()) : new ArrayList<>(defaultLore);
        
        if (modeString != null) {
            for (int i = 0; i < lore.size(); i++) {
                // Null lore lines are left as they are rather than substituted.
                if (lore.get(i) != null) {
                    lore.set(i, lore.get(i).replace("<mode>", modeString));
                }
            }
        }
        
        // Empty lore leaves the item without lore.
        if (!lore.isEmpty()) {
            AdventureUtils.formatItemLore(itemStack, lore);
        }

        return itemStack;
    }


    /**
     * Sets the display name and, only when loreLine is non-null, replaces the lore with that
     * single line.
     */
    private void setName(ItemStack item, String name, String loreLine) {
        AdventureUtils.formatItemName(item, name);
        if (loreLine != null) {
            AdventureUtils.formatItemLore(item, List.of(loreLine));
        }
    }

    public void open() {
        gui.show(player);
    }

    /**
     * Rebuilds from the current config and chest state, so a changed mode or changed settings
     * appear on screen; the previous Gui instance is dropped.
     */
    public void refresh() {
        createGui();
        gui.show(player);
    }
}
