// Stand-in for EssentialsX's API: prices from the worth.yml of Essentials' data folder.
package com.earth2me.essentials;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.Yaml;

public class Worth {
    private final Map<?, ?> prices;

    public Worth(File dataFolder) {
        try (InputStream in = Files.newInputStream(new File(dataFolder, "worth.yml").toPath())) {
            Map<?, ?> root = new Yaml().load(in);
            prices = root != null && root.get("worth") instanceof Map<?, ?> m ? m : Map.of();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The price of one item, or null when it has none. */
    public BigDecimal getPrice(IEssentials ess, ItemStack stack) {
        String name = stack.getType().name().toLowerCase(Locale.ROOT);
        Object v = prices.get(name);
        if (v == null) v = prices.get(name.replace("_", ""));
        return v instanceof Number n ? new BigDecimal(n.toString()) : null;
    }
}
