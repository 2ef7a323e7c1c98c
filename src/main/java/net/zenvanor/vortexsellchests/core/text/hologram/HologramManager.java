package net.zenvanor.vortexsellchests.core.text.hologram;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Keeps the shown holograms by id and ticks their timed placeholders.
 */
public final class HologramManager {

    private static final Map<String, Hologram> HOLOGRAMS = new LinkedHashMap<>();

    private HologramManager() {
    }

    /**
     * @return the hologram of this id, or null
     */
    public static Hologram getHologram(String id) {
        return HOLOGRAMS.get(id);
    }

    /**
     * Shows the hologram, replacing one of the same id.
     */
    public static void createHologram(Hologram hologram) {
        Hologram old = HOLOGRAMS.put(hologram.getId(), hologram);
        if (old != null && old != hologram) {
            old.hide();
        }
        hologram.show();
    }

    /**
     * Takes the hologram away.
     */
    public static void removeHologram(Hologram hologram) {
        HOLOGRAMS.remove(hologram.getId(), hologram);
        hologram.hide();
    }

    /**
     * Starts the task that ticks every hologram every tick.
     */
    public static void start(Plugin plugin) {
        Bukkit.getScheduler().runTaskTimer(plugin, () -> new ArrayList<>(HOLOGRAMS.values()).forEach(Hologram::tick), 1L, 1L);
    }

    /**
     * Removes every hologram.
     */
    public static void removeAll() {
        HOLOGRAMS.values().forEach(Hologram::hide);
        HOLOGRAMS.clear();
    }
}
