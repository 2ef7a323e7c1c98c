/*
 * Settings of the fuel menu as nested YAML items: the menu frame, an info item, a rectangle of
 * fuel slots, any number of keyed purchase buttons and a back button. Positions are 1-based X/Y on
 * a 9-wide inventory. FuelSlotsSettings turns a 0-based fuel index into a raw 0-based inventory
 * slot, row by row.
 */
package net.zenvanor.vortexsellchests.config.chest;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import net.zenvanor.vinject.annotation.yaml.Key;
import net.zenvanor.vinject.annotation.yaml.YamlId;
import net.zenvanor.vinject.annotation.yaml.YamlItem;

/**
 * The fuel menu. All X/Y positions here are 1-based (column 1-9, row 1-6).
 */
@Data
@YamlItem
public class FuelGuiSettings {
    @YamlId
    private String id;

    @Key("Title")
    private String title = "Fuel";

    /**
     * The default of 3 rows gives a 27-slot inventory.
     */
    @Key("Rows")
    private int rows = 3;

    @Key("Filler")
    private String filler;

    @Key("Border Material")
    private String borderMaterial = "GRAY_STAINED_GLASS_PANE";

    @Key("Info Item")
    private InfoItemSettings infoItem = new InfoItemSettings();

    @Key("Fuel Slots")
    private FuelSlotsSettings fuelSlots = new FuelSlotsSettings();

    /**
     * LinkedHashMap keeps the buttons in insertion order. The map starts empty, so there is no
     * purchase button unless one is configured.
     */
    @Key("Purchase Buttons")
    private Map<String, PurchaseButtonSettings> purchaseButtons = new LinkedHashMap<>();

    @Key("Back Button")
    private BackButtonSettings backButton = new BackButtonSettings();

    @Data
    @YamlItem
    public static class InfoItemSettings {
        @Key("Enabled")
        private boolean enabled = true;
        @Key("Material")
        private String material = "CLOCK";
        /**
         * With the defaults, X 5 and Y 1 give raw slot 4, the middle of the top row.
         */
        @Key("X")
        private int x = 5;
        @Key("Y")
        private int y = 1;
        @Key("Name")
        private String name = "<yellow>Fuel: <fuel>";
        @Key("Lore")
        private List<String> lore;
    }

    /**
     * The area where the fuel items are shown, from (Start X, Start Y) to (End X, End Y), 1-based.
     */
    @Data
    @YamlItem
    public static class FuelSlotsSettings {
        @Key("Start X")
        private int startX = 2;
        @Key("Start Y")
        private int startY = 2;
        @Key("End X")
        private int endX = 4;
        @Key("End Y")
        private int endY = 2;

        /**
         * Width × height of the inclusive rectangle, with negative spans clamped to 0. The
         * defaults (2,2) to (4,2) give 3 × 1 = 3 slots.
         */
        public int getTotalSlots() {
            return Math.max(0, endX - startX + 1) * Math.max(0, endY - startY + 1);
        }

        /**
         * @param index The index of the fuel (0-based)
         * @return The raw inventory slot
         */
        public int getSlot(int index) {
            // Width is at least 1, which avoids division by zero when End X is below Start X. With
            // the defaults, index 2 gives row 2 - 1 + 0 = 1 and column 2 - 1 + 2 = 3, so slot 1 ×
            // 9 + 3 = 12. Callers keep the index below getTotalSlots to stay inside the rectangle.
            int width = Math.max(1, endX - startX + 1);
            return (startY - 1 + index / width) * 9 + (startX - 1 + index % width);
        }
    }

    @Data
    @YamlItem
    public static class PurchaseButtonSettings {
        @Key("Enabled")
        private boolean enabled = true;
        @Key("Material")
        private String material = "GOLD_INGOT";
        @Key("Name")
        private String name = "<gold>Buy Fuel";
        @Key("Lore")
        private List<String> lore;
        @Key("X")
        private int x = 7;
        @Key("Y")
        private int y = 2;
        /**
         * Given in seconds; the default 3600 is one hour.
         */
        @Key("Time Seconds")
        private long timeSeconds = 3600;
        @Key("Price")
        private double price = 100;
    }

    @Data
    @YamlItem
    public static class BackButtonSettings {
        @Key("Enabled")
        private boolean enabled = true;
        @Key("Material")
        private String material = "ARROW";
        @Key("Name")
        private String name = "<red>Back";
        @Key("Lore")
        private List<String> lore;
        @Key("X")
        private int x = 1;
        /**
         * Defaults to X 1 and Y 3, which gives raw slot 18, the first slot of the last row of a
         * 3-row menu.
         */
        @Key("Y")
        private int y = 3;
    }
}
