// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.persistence.PersistentDataContainer;

/**
 * A concrete class holding only names, lore and a data container, where Bukkit's ItemMeta is an
 * interface with enchantments, flags and more, and subtypes for kinds of items.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private String itemName;
    private List<String> lore;
    private PersistentDataContainer pdc = new PersistentDataContainer();

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public boolean hasItemName() { return itemName != null; }
    public String getItemName() { return itemName; }
    public void setItemName(String name) { itemName = name; }
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    public PersistentDataContainer getPersistentDataContainer() { return pdc; }
    public boolean isEmpty() { return displayName == null && itemName == null && !hasLore() && pdc.isEmpty(); }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta m = (ItemMeta) super.clone();
            m.setLore(lore);
            m.pdc = pdc.copy();
            return m;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(displayName, m.displayName) && Objects.equals(itemName, m.itemName)
                && Objects.equals(hasLore() ? lore : null, m.hasLore() ? m.lore : null) && pdc.equals(m.pdc);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, itemName, hasLore() ? lore : null, pdc); }

    @Override
    public String toString() { return "ItemMeta{name=" + displayName + ",itemName=" + itemName + ",lore=" + lore + ",pdc=" + pdc + "}"; }
}
