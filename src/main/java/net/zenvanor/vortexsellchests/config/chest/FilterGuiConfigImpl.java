/*
 * Holds the settings for a paged filter-editing inventory screen, read from the YAML keys named by
 * @Key, with the in-code defaults kept for any key the file leaves out. The outer class answers
 * GuiOptions.FilterGuiConfig queries, mostly by returning its fields directly. The four
 * filter-area bounds come from the nested FilterSlotsSettings, which also turns a running index
 * into a slot number on a nine-column grid. A second nested class, InfoItemSettings, groups the
 * options for the help item.
 */
package net.zenvanor.vortexsellchests.config.chest;

import java.util.Arrays;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

import net.zenvanor.vinject.annotation.yaml.Key;
import net.zenvanor.vinject.annotation.yaml.YamlId;
import net.zenvanor.vinject.annotation.yaml.YamlItem;
import net.zenvanor.vortexsellchests.api.chest.GuiOptions;

@YamlItem
@Data
public class FilterGuiConfigImpl implements GuiOptions.FilterGuiConfig {
    
    @YamlId
    private String id;
    
    @Key("Title")
    private String title = "Filter Settings";
    
    /**
     * Row count; with the nine-column numbering used by getSlot, the default 3 rows cover slots 0
     * to 26.
     */
    @Key("Rows")
    private int rows = 3;
    
    @Key("Items Per Page")
    private int itemsPerPage = 21;
    
    @Key("Border Material")
    private String borderMaterial = "GRAY_STAINED_GLASS_PANE";
    
    @Key("Show Navigation")
    private boolean showNavigation = true;
    
    @Key("Show Add Button")
    private boolean showAddButton = true;
    
    @Key("Show Back Button")
    private boolean showBackButton = true;
    
    @Key("Show Empty Indicator")
    private boolean showEmptyIndicator = true;
    
    /**
     * Each GuiItemSettings default passes a number first and a material name second. The mode
     * toggle passes a null material, so what it shows is decided by GuiItemSettings and its users.
     */
    @Key("Mode Toggle Item")
    private GuiItemSettings modeToggleItem = new GuiItemSettings(10, null, null, null, null);

    @Key("Sell Filter Item")
    private GuiItemSettings sellFilterItem = new GuiItemSettings(12, "GOLD_INGOT", null, null, null);
    
    @Key("Storage Filter Item")
    private GuiItemSettings storageFilterItem = new GuiItemSettings(13, "CHEST", null, null, null);
    
    @Key("Destroy Filter Item")
    private GuiItemSettings destroyFilterItem = new GuiItemSettings(14, "LAVA_BUCKET", null, null, null);
    
    @Key("Ignore Filter Item")
    private GuiItemSettings ignoreFilterItem = new GuiItemSettings(16, "BARRIER", null, null, null);
    
    @Key("Back Button")
    private GuiItemSettings backButton = new GuiItemSettings(22, "ARROW", null, null, null);
    
    @Key("Filter Slots")
    private FilterSlotsSettings filterSlots = new FilterSlotsSettings();
    
    @Key("Info Item")
    private InfoItemSettings infoItem = new InfoItemSettings();

    @YamlItem
    @NoArgsConstructor
    @Data
    public static class FilterSlotsSettings {
        @Key("Start X")
        private int startX = 1;  // Column 1 (0-indexed)
        @Key("Start Y") 
        private int startY = 1;  // Row 1 (0-indexed)
        @Key("End X")
        private int endX = 7;    // Column 7 (0-indexed)
        @Key("End Y")
        private int endY = 1;    // Row 1 (single row = 7 slots)
        
        /**
         * Counts the cells in the inclusive rectangle; with the defaults, (7 - 1 + 1) * (1 - 1 +
         * 1) = 7. An end value below its start gives zero or a negative count.
         */
        public int getTotalSlots() {
            return (endX - startX + 1) * (endY - startY + 1);
        }
        
        /**
         * Walks the rectangle row by row: index modulo width picks the column, index divided by
         * width picks the row, and the result is row * 9 + column. With the defaults, index 3
         * gives 1 * 9 + 4 = 13, while index 7 wraps to 2 * 9 + 1 = 19, which lies below the
         * one-row area. Callers therefore keep index under getTotalSlots().
         */
        public int getSlot(int index) {
            int width = endX - startX + 1;
            // Keeps the division and modulo below from throwing ArithmeticException on a zero
            // width; a negative width also returns slot 0.
            if (width <= 0) return 0;
            int localX = index % width;
            int localY = index / width;
            return (startY + localY) * 9 + (startX + localX);
        }
    }
    
    @YamlItem
    @NoArgsConstructor
    @Data
    public static class InfoItemSettings {
        @Key("Enabled")
        private boolean enabled = true;
        @Key("X")
        private int x = 5;
        @Key("Y")
        private int y = 1;
        @Key("Material")
        private String material = "BOOK";
        @Key("Name")
        private String name = "<yellow><bold>Filter Help";
        /**
         * The empty string puts a blank lore line between the two hints. Arrays.asList gives a
         * fixed-size list, so adding to or removing from the default throws. Replacing the whole
         * list through the setter works.
         */
        @Key("Lore")
        private List<String> lore = Arrays.asList(
            "<gray>Click items in your inventory",
            "<gray>to add them to this filter.",
            "",
            "<gray>Click items in the GUI",
            "<gray>to remove them from the filter."
        );
    }
    
    @Override
    public int getRows() { return rows; }
    
    @Override
    public int getItemsPerPage() { return itemsPerPage; }
    
    @Override
    public String getTitle() { return title; }
    
    @Override
    public String getBorderMaterial() { return borderMaterial; }

    @Override
    public boolean showNavigation() { return showNavigation; }

    @Override
    public boolean showAddButton() { return showAddButton; }

    @Override
    public boolean showBackButton() { return showBackButton; }

    @Override
    public boolean showEmptyIndicator() { return showEmptyIndicator; }

    /**
     * When filterSlots is null, each of these four getters falls back to the matching
     * FilterSlotsSettings default. The area then stays at columns 1 to 7 on row 1.
     */
    @Override
    public int getFilterStartX() { return filterSlots != null ? filterSlots.getStartX() : 1; }

    @Override
    public int getFilterStartY() { return filterSlots != null ? filterSlots.getStartY() : 1; }

    @Override
    public int getFilterEndX() { return filterSlots != null ? filterSlots.getEndX() : 7; }

    @Override
    public int getFilterEndY() { return filterSlots != null ? filterSlots.getEndY() : 1; }
    
    public InfoItemSettings getInfoItem() { return infoItem; }
    public void setInfoItem(InfoItemSettings infoItem) { this.infoItem = infoItem; }

    public void setRows(int rows) { this.rows = rows; }
    public void setItemsPerPage(int itemsPerPage) { this.itemsPerPage = itemsPerPage; }
    public void setTitle(String title) { this.title = title; }
    public void setBorderMaterial(String borderMaterial) { this.borderMaterial = borderMaterial; }
    public void setShowNavigation(boolean showNavigation) { this.showNavigation = showNavigation; }
    public void setShowAddButton(boolean showAddButton) { this.showAddButton = showAddButton; }
    public void setShowBackButton(boolean showBackButton) { this.showBackButton = showBackButton; }
    public void setShowEmptyIndicator(boolean showEmptyIndicator) { this.showEmptyIndicator = showEmptyIndicator; }
    public GuiItemSettings getModeToggleItem() { return modeToggleItem; }
    public void setModeToggleItem(GuiItemSettings modeToggleItem) { this.modeToggleItem = modeToggleItem; }
    public GuiItemSettings getSellFilterItem() { return sellFilterItem; }
    public void setSellFilterItem(GuiItemSettings sellFilterItem) { this.sellFilterItem = sellFilterItem; }
    public GuiItemSettings getStorageFilterItem() { return storageFilterItem; }
    public void setStorageFilterItem(GuiItemSettings storageFilterItem) { this.storageFilterItem = storageFilterItem; }
    public GuiItemSettings getDestroyFilterItem() { return destroyFilterItem; }
    public void setDestroyFilterItem(GuiItemSettings destroyFilterItem) { this.destroyFilterItem = destroyFilterItem; }
    public GuiItemSettings getIgnoreFilterItem() { return ignoreFilterItem; }
    public void setIgnoreFilterItem(GuiItemSettings ignoreFilterItem) { this.ignoreFilterItem = ignoreFilterItem; }
    public GuiItemSettings getBackButton() { return backButton; }
    public void setBackButton(GuiItemSettings backButton) { this.backButton = backButton; }
    public FilterSlotsSettings getFilterSlots() { return filterSlots; }
    public void setFilterSlots(FilterSlotsSettings filterSlots) { this.filterSlots = filterSlots; }
}
