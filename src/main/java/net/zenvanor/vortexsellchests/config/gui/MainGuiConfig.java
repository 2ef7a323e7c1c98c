/*
 * Holds the main GUI settings loaded from gui/main. GuiConfigManager strips any namespace and path
 * from a reference and then calls getGui, which returns the first case-insensitive id match or
 * null.
 */
package net.zenvanor.vortexsellchests.config.gui;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import net.zenvanor.vinject.annotation.yaml.YamlCollection;
import net.zenvanor.vinject.annotation.yaml.YamlDirectory;
import net.zenvanor.vortexsellchests.config.chest.MainGuiSettings;

@YamlDirectory(dir = "gui/main", target = MainGuiSettings.class)
public class MainGuiConfig {
    @YamlCollection
    @Getter
    private List<MainGuiSettings> guis = new ArrayList<>();

    public MainGuiSettings getGui(String id) {
        return guis.stream().filter(g -> g.getId().equalsIgnoreCase(id)).findFirst().orElse(null);
    }
}
