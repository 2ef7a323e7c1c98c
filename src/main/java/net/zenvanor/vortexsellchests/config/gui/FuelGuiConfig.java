/*
 * Holds the fuel GUI settings loaded from gui/fuel. getGui returns the first case-insensitive id
 * match or null. On null, GuiConfigManager falls back to the entry with id default_fuel.
 */
package net.zenvanor.vortexsellchests.config.gui;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import net.zenvanor.vinject.annotation.yaml.YamlCollection;
import net.zenvanor.vinject.annotation.yaml.YamlDirectory;
import net.zenvanor.vortexsellchests.config.chest.FuelGuiSettings;

@YamlDirectory(dir = "gui/fuel", target = FuelGuiSettings.class)
public class FuelGuiConfig {
    @YamlCollection
    @Getter
    private List<FuelGuiSettings> guis = new ArrayList<>();

    public FuelGuiSettings getGui(String id) {
        return guis.stream().filter(g -> g.getId().equalsIgnoreCase(id)).findFirst().orElse(null);
    }
}
