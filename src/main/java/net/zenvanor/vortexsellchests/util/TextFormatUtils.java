package net.zenvanor.vortexsellchests.util;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.zenvanor.vinject.di.DependencyRepository;
import net.zenvanor.vortexsellchests.config.MainConfig;
import net.zenvanor.vortexsellchests.core.spi.BukkitAdventureBridges;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Utility for formatting text, such as item names, numbers, and currency.
 */
public class TextFormatUtils {

	/**
	 * Formats a material name into a capitalized string.
	 *
	 * @param material material
	 * @return Formatted name
	 */
	public static String getCapitalizedName(Material material) {
		if (material == null) return "Unknown";
		// DIAMOND_SWORD becomes "Diamond Sword".
		return Arrays.stream(material.name().split("_"))
				.map(s -> s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase())
				.collect(Collectors.joining(" "));
	}

	/**
	 * Gets the name of an item stack, preferring the item name from its meta, and uses 
	 * capitalized form of the material as fallback.
	 *
	 * @param item item stack
	 * @return Item name
	 */
	public static String getItemName(ItemStack item) {
		if (item == null) return "Unknown";
		ItemMeta meta = item.getItemMeta();
		// The meta item name wins over the material name. It is flattened to plain text, so
		// formatting is dropped.
		if (meta != null && BukkitAdventureBridges.get().hasItemName(meta)) {
			Component c = BukkitAdventureBridges.get().getItemName(meta);
			if (c != null) {
				return PlainTextComponentSerializer.plainText().serialize(c);
			}
		}
		return getCapitalizedName(item.getType());
	}
	
	/**
     * Formats a number using the configured number format.
     * 
     * @param number The number to format
     * @return Formatted string
     */
    public static String formatNumber(Number number) {
        MainConfig config = DependencyRepository.getInstance().getDependency(MainConfig.class);
        // Falls back to this pattern when no MainConfig is registered. 1234.567 becomes
        // "1,234.57".
        String pattern = config != null ? config.getNumberFormat() : "#,###.##";
        // An invalid pattern throws IllegalArgumentException. Separators follow the JVM default
        // locale.
        DecimalFormat df = new DecimalFormat(pattern);
        return df.format(number);
    }

    /**
     * Formats a monetary amount using the configured currency symbol and number format.
     * 
     * @param amount The amount to format
     * @return Formatted currency string (e.g. "$1,234.5")
     */
    public static String formatMoney(Number amount) {
        MainConfig config = DependencyRepository.getInstance().getDependency(MainConfig.class);
        // The symbol is prepended with no space, so 1234.5 becomes "$1,234.5" under the defaults.
        String symbol = config != null ? config.getCurrencySymbol() : "$";
        return symbol + formatNumber(amount);
    }
	
}
