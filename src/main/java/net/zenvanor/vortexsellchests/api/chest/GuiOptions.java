/*
 * Layout settings for the three chest menus (filter, storage and upgrade), each with its own row
 * count, title, border material and button switches. Optional settings have default methods, so an
 * implementation only has to override the values it changes.
 */
package net.zenvanor.vortexsellchests.api.chest;

import java.util.Collections;
import java.util.List;

public interface GuiOptions {
    FilterGuiConfig getFilterGuiConfig();
    StorageGuiConfig getStorageGuiConfig();
    UpgradeGuiConfig getUpgradeGuiConfig();

    interface FilterGuiConfig {
        int getRows();
        int getItemsPerPage();
        String getTitle();
        String getBorderMaterial();
        boolean showNavigation();
        boolean showAddButton();
        boolean showBackButton();
        boolean showEmptyIndicator();

        /**
         * The filter area defaults to X 1 to 7 on row Y 1. That is a single row of seven cells,
         * from (1,1) through (7,1).
         */
        default int getFilterStartX() { return 1; }

        default int getFilterStartY() { return 1; }

        default int getFilterEndX() { return 7; }

        default int getFilterEndY() { return 1; }
    }

    interface StorageGuiConfig {
        int getRows();
        int getItemsPerPage();
        String getTitle();
        String getBorderMaterial();
        boolean showNavigation();
        boolean showBackButton();
        boolean showEmptyIndicator();

        /**
         * A fixed layout is off by default, and the fillable rows and locked material below only
         * have these defaults until overridden.
         */
        default boolean isFixedLayout() { return false; }
        default int getFillableRows() { return 1; }
        default String getLockedMaterial() { return "PURPLE_STAINED_GLASS_PANE"; }

        /**
         * Both lore lists default to an empty list rather than null, so callers can iterate them
         * without a null check.
         */
        default List<String> getItemLoreLines() { return Collections.emptyList(); }
        default List<String> getInfoLoreLines() { return Collections.emptyList(); }
    }

    interface UpgradeGuiConfig {
        int getRows();
        String getTitle();
        String getBorderMaterial();
        boolean showBackButton();
        boolean showDecorations();
        /**
         * Each position is returned as a raw int array.
         */
        int[] getCurrentTierPosition();
        int[] getNextTierPosition();
        int[] getUpgradeButtonPosition();
        String getFillerMaterial();
    }
}
