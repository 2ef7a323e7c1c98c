// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;


public interface Plugin {
    String getName();
    File getDataFolder();
    Logger getLogger();
    boolean isEnabled();
    PluginDescriptionFile getDescription();
}
