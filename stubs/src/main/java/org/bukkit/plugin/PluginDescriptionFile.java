// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> map;

    /**
     * Nothing is checked here; Bukkit throws InvalidDescriptionException when name, main or
     * version is missing.
     */
    public PluginDescriptionFile(InputStream stream) { map = new Yaml().load(stream); }

    public String getName() { return (String) map.get("name"); }
    public String getMain() { return (String) map.get("main"); }
    public String getVersion() { return String.valueOf(map.get("version")); }
    public String getFullName() { return getName() + " v" + getVersion(); }

    @SuppressWarnings("unchecked")
    public List<String> getSoftDepend() { return (List<String>) map.getOrDefault("softdepend", List.of()); }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() { return (Map<String, Map<String, Object>>) map.getOrDefault("commands", Map.of()); }
}
