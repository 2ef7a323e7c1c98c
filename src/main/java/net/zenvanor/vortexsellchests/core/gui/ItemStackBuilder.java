package net.zenvanor.vortexsellchests.core.gui;

import java.util.List;

import net.zenvanor.vortexsellchests.core.text.AdventureUtils;
import net.zenvanor.vortexsellchests.core.text.MiniMessagePlaceholder;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Builds an item from a type, a MiniMessage name and lore.
 */
public class ItemStackBuilder {

    private Material type = Material.AIR;
    private String displayName;
    private MiniMessagePlaceholder[] placeholders = new MiniMessagePlaceholder[0];
    private List<String> lore;

    public ItemStackBuilder setType(Material type) {
        this.type = type;
        return this;
    }

    /**
     * Sets the name; its placeholders apply to the lore too.
     */
    public ItemStackBuilder setDisplayName(String displayName, MiniMessagePlaceholder... placeholders) {
        this.displayName = displayName;
        this.placeholders = placeholders;
        return this;
    }

    public ItemStackBuilder setLore(List<String> lore) {
        this.lore = lore;
        return this;
    }

    /**
     * @return a new item
     */
    public ItemStack build() {
        ItemStack item = new ItemStack(type);
        AdventureUtils.formatItemName(item, displayName, placeholders);
        AdventureUtils.formatItemLore(item, lore, placeholders);
        return item;
    }
}
