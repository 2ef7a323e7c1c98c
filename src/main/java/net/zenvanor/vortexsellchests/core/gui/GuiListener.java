package net.zenvanor.vortexsellchests.core.gui;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Cancels every click in a Gui's view and hands it to the Gui.
 */
public class GuiListener implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (event.getView().getTopInventory().getHolder() instanceof Gui gui) {
            event.setCancelled(true);
            gui.handleClick(event);
        }
    }
}
