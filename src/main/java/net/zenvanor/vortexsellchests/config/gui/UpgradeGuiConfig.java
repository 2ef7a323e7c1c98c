/*
 * Holds the upgrade GUI definitions loaded from gui/upgrade. getGui walks the list in order and
 * returns the first entry whose id equals the argument ignoring case, or null when nothing
 * matches.
 */
package net.zenvanor.vortexsellchests.config.gui;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import net.zenvanor.vinject.annotation.yaml.YamlCollection;
import net.zenvanor.vinject.annotation.yaml.YamlDirectory;
import net.zenvanor.vortexsellchests.config.chest.UpgradeGuiConfigImpl;

@YamlDirectory(dir = "gui/upgrade", target = UpgradeGuiConfigImpl.class)
public class UpgradeGuiConfig {
    @YamlCollection
    @Getter
    private List<UpgradeGuiConfigImpl> guis = new ArrayList<>();

    public UpgradeGuiConfigImpl getGui(String id) {
        return guis.stream().filter(g -> g.getId().equalsIgnoreCase(id)).findFirst().orElse(null);
    }
}
