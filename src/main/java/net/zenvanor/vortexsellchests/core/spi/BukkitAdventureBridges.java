package net.zenvanor.vortexsellchests.core.spi;

import net.kyori.adventure.text.Component;
import net.zenvanor.vortexsellchests.core.text.AdventureUtils;

import org.bukkit.inventory.meta.ItemMeta;

/**
 * Reads Adventure values through the server's legacy text API.
 */
public final class BukkitAdventureBridges {

    private static final BukkitAdventureBridges INSTANCE = new BukkitAdventureBridges();

    private BukkitAdventureBridges() {
    }

    /**
     * @return the bridge
     */
    public static BukkitAdventureBridges get() {
        return INSTANCE;
    }

    /**
     * @return whether the meta has an item name
     */
    public boolean hasItemName(ItemMeta meta) {
        return meta.hasItemName();
    }

    /**
     * @return the meta's item name as a component
     */
    public Component getItemName(ItemMeta meta) {
        return AdventureUtils.fromLegacy(meta.getItemName());
    }
}
