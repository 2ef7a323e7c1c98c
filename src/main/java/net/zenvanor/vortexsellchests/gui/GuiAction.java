package net.zenvanor.vortexsellchests.gui;

/**
 * Represents all possible actions in the sell chest GUI system.
 */
public enum GuiAction {
    /**
     * Constant order fixes ordinal values, so reordering changes any ordinal-based use.
     */
    BACK,
    OPEN_MAIN_MENU,
    TOGGLE_AUTO_SELL,
    TOGGLE_INSTANT_COLLECTION,
    OPEN_STORAGE,
    TOGGLE_FILTER,
    OPEN_FILTER,
    OPEN_FUEL,
    ADD_FUEL,
    UPGRADE,
    PICK_UP,
    TOGGLE_AUTO_DESTROY,
    NONE;
}
