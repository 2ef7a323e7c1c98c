/*
 * Maps one fuel YAML item onto fields, with Lombok @Data adding accessors, and turns the raw Time
 * text into seconds and the Material, Name and Lore keys into a fresh ItemStack on each call.
 */
package net.zenvanor.vortexsellchests.config.fuel;

import java.util.List;

import lombok.Data;

import net.zenvanor.vinject.annotation.yaml.Key;
import net.zenvanor.vinject.annotation.yaml.YamlId;
import net.zenvanor.vinject.annotation.yaml.YamlItem;
import net.zenvanor.vortexsellchests.core.text.AdventureUtils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

@Data
@YamlItem
public class FuelConfigEntry {
    @YamlId
    private String id;
    @Key("Time")
    private String timeRaw;
    @Key("Material")
    private String material;
    @Key("Name")
    private String name;
    @Key("Lore")
    private List<String> lore;

    public long getTime() {
        return parseTime(this.timeRaw);
    }

    public void setTime(String time) {
        this.timeRaw = time;
    }

    /**
     * Lowercases the text and strips spaces, then reads the last character as the unit. For
     * example, "2 H" becomes "2h", which gives 2 * 3600 = 7200 seconds, and a bare number counts
     * as seconds. Null or unparsable text gives 0.
     */
    private long parseTime(String input) {
        if (input == null) return 0;
        input = input.toLowerCase().replace(" ", "");
        try {
            if (input.endsWith("d")) return Long.parseLong(input.replace("d", "")) * 86400L;
            if (input.endsWith("h")) return Long.parseLong(input.replace("h", "")) * 3600L;
            if (input.endsWith("m")) return Long.parseLong(input.replace("m", "")) * 60L;
            if (input.endsWith("s")) return Long.parseLong(input.replace("s", ""));
            return Long.parseLong(input);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public ItemStack getItemStack() {
        // Returns null when no material is set or Material.matchMaterial finds no match. Name and
        // lore are applied only when they are present, and lore only when it is non-empty.
        if (material == null) return null;
        Material mat = Material.matchMaterial(material);
        if (mat == null) return null;

        ItemStack item = new ItemStack(mat);

        if (name != null) {
            AdventureUtils.formatItemName(item, name);
        }

        if (lore != null && !lore.isEmpty()) {
            AdventureUtils.formatItemLore(item, lore);
        }

        return item;
    }
}
