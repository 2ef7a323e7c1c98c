// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Concrete and read straight from a stream, unlike Bukkit's abstract FileConfiguration, which is
 * loaded through YamlConfiguration.
 */
public class FileConfiguration {
    private final Map<?, ?> root;

    /** Reads YAML from the stream; a null stream gives an empty configuration. */
    public FileConfiguration(InputStream in) {
        Object data = in == null ? null : new Yaml().load(in);
        root = data instanceof Map<?, ?> m ? m : Map.of();
    }

    public Object get(String path) { return get(path, null); }

    public Object get(String path, Object def) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> m) || !m.containsKey(part)) return def;
            node = m.get(part);
        }
        return node;
    }

    public boolean contains(String path) { return get(path) != null; }

    public String getString(String path, String def) {
        Object v = get(path);
        return v == null ? def : v.toString();
    }
}
