package net.zenvanor.vortexsellchests.core.text.lang;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.zenvanor.vortexsellchests.core.text.AdventureUtils;
import net.zenvanor.vortexsellchests.core.text.MiniMessagePlaceholder;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * The language file: dotted keys name nested sections ({@code Sell Chest.Auto Sell.Enabled}).
 * Keys missing from the data folder's copy are read from the jar's.
 */
public final class Lang {

    public static final String FILE_NAME = "lang.yml";

    private static Map<?, ?> values = Map.of();
    private static Map<?, ?> defaults = Map.of();

    private Lang() {
    }

    /**
     * Copies the language file to the data folder when absent and reads it.
     */
    public static void load(JavaPlugin plugin) {
        File file = new File(plugin.getDataFolder(), FILE_NAME);
        try (InputStream resource = plugin.getResource(FILE_NAME)) {
            if (resource != null && !file.exists()) {
                plugin.saveResource(FILE_NAME, false);
            }
            defaults = read(resource);
            values = file.exists() ? read(new FileInputStream(file)) : Map.of();
        } catch (Exception e) {
            plugin.getLogger().warning("Could not read " + FILE_NAME + ": " + e.getMessage());
        }
    }

    /**
     * @return the text of the key, or the key itself when missing
     */
    public static String getString(String key) {
        return getString(key, key);
    }

    /**
     * @return the text of the key, or def when missing
     */
    public static String getString(String key, String def) {
        Object value = find(values, key);
        if (value == null) {
            value = find(defaults, key);
        }
        if (value == null || value instanceof Map) {
            return def;
        }
        if (value instanceof List<?> list) {
            return list.stream().map(String::valueOf).collect(Collectors.joining("\n"));
        }
        return String.valueOf(value);
    }

    /**
     * Sends the text of the key to the sender; an empty text sends nothing.
     */
    public static void send(CommandSender sender, String key, MiniMessagePlaceholder... placeholders) {
        String text = getString(key);
        if (!text.isEmpty()) {
            AdventureUtils.sendMessage(AdventureUtils.formatComponent(text, placeholders), sender);
        }
    }

    private static Object find(Map<?, ?> root, String key) {
        Object node = root;
        for (String part : key.split("\\.")) {
            if (!(node instanceof Map<?, ?> section)) {
                return null;
            }
            node = section.get(part);
        }
        return node;
    }

    private static Map<?, ?> read(InputStream in) throws Exception {
        if (in == null) {
            return Map.of();
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Yaml().load(reader) instanceof Map<?, ?> map ? map : Map.of();
        }
    }
}
