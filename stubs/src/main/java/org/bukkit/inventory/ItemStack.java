// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }
    public ItemMeta getItemMeta() { return type.isAir() ? null : meta == null ? new ItemMeta() : meta.clone(); }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        // Always true here, since one meta class serves every material; Bukkit returns false when
        // the meta does not fit the item's type.
        return true;
    }

    private ItemMeta meta() { return meta == null ? new ItemMeta() : meta; }

    public boolean isSimilar(ItemStack o) { return o != null && o.type == type && o.meta().equals(meta()); }

    @Override public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }
    @Override public int hashCode() { return Objects.hash(type, amount, meta()); }
    @Override public String toString() { return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}"; }

    @Override
    public ItemStack clone() {
        ItemStack s = new ItemStack(type, amount);
        s.setItemMeta(meta);
        return s;
    }

    /** Paper's byte form; here a plain stream of type, amount, names, lore and data container. */
    public byte[] serializeAsBytes() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            ItemMeta m = meta();
            out.writeUTF(type.name());
            out.writeInt(amount);
            out.writeUTF(m.hasDisplayName() ? "+" + m.getDisplayName() : "-");
            out.writeUTF(m.hasItemName() ? "+" + m.getItemName() : "-");
            List<String> lore = m.hasLore() ? m.getLore() : List.of();
            out.writeInt(lore.size());
            for (String line : lore) out.writeUTF(line);
            byte[] pdc = m.getPersistentDataContainer().serializeToBytes();
            out.writeInt(pdc.length);
            out.write(pdc);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads only the stream that serializeAsBytes writes here, so bytes from a Paper server do not
     * load.
     */
    public static ItemStack deserializeBytes(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            ItemStack s = new ItemStack(Material.valueOf(in.readUTF()), in.readInt());
            ItemMeta m = new ItemMeta();
            String name = in.readUTF();
            String itemName = in.readUTF();
            if (name.startsWith("+")) m.setDisplayName(name.substring(1));
            if (itemName.startsWith("+")) m.setItemName(itemName.substring(1));
            List<String> lore = new ArrayList<>();
            for (int n = in.readInt(); n > 0; n--) lore.add(in.readUTF());
            if (!lore.isEmpty()) m.setLore(lore);
            m.getPersistentDataContainer().readFromBytes(in.readNBytes(in.readInt()), true);
            if (!m.isEmpty()) s.meta = m;
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
