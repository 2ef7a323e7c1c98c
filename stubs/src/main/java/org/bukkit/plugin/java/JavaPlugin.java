// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;
    private FileConfiguration config;

    public JavaPlugin() {
    }

    /** Set by the stand-in server's loader before onLoad: description, data folder and the plugin.yml commands. */
    @SuppressWarnings("unchecked")
    public final void initStandIn(PluginDescriptionFile description, File dataFolder) {
        this.description = description;
        this.dataFolder = dataFolder;
        // A plain named logger; Bukkit gives each plugin a PluginLogger that puts the plugin's
        // name before every message.
        this.logger = Logger.getLogger(description.getName());
        description.getCommands().forEach((name, spec) -> {
            Map<String, Object> s = spec == null ? Map.of() : spec;
            PluginCommand c = new PluginCommand(name, this);
            Object aliases = s.getOrDefault("aliases", List.of());
            c.setAliases(aliases instanceof List<?> l ? (List<String>) l : List.of(aliases.toString()));
            c.setUsage(String.valueOf(s.getOrDefault("usage", "")));
            c.setPermission((String) s.get("permission"));
            commands.put(name.toLowerCase(), c);
        });
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Turns the plugin on or off, calling onEnable/onDisable; a throw while enabling leaves it disabled. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        try {
            if (enabled) onEnable();
            else onDisable();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while " + (enabled ? "enabling " : "disabling ") + description.getFullName(), t);
            if (enabled) Bukkit.getPluginManager().disablePlugin(this);
        }
    }

    @Override public final String getName() { return description.getName(); }
    @Override public final File getDataFolder() { return dataFolder; }
    @Override public Logger getLogger() { return logger; }
    @Override public final boolean isEnabled() { return enabled; }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase()); }
    public Map<String, PluginCommand> getCommands() { return commands; }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        File file = new File(dataFolder, "config.yml");
        // The bundled config.yml is read only when the data folder has none; Bukkit always loads
        // the file and uses the bundled one as defaults, so missing keys fall back to it.
        try (InputStream in = file.exists() ? Files.newInputStream(file.toPath()) : getResource("config.yml")) {
            config = new FileConfiguration(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public InputStream getResource(String name) { return getClass().getClassLoader().getResourceAsStream(name); }

    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            // Returns silently here; Bukkit logs a warning that the file already exists.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
