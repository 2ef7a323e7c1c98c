/*
 * Holds the storage GUI definitions loaded from gui/storage. getGui walks the list in order and
 * returns the first entry whose id equals the argument ignoring case, or null when nothing
 * matches.
 */
package net.zenvanor.vortexsellchests.config.gui;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import net.zenvanor.vinject.annotation.yaml.YamlCollection;
import net.zenvanor.vinject.annotation.yaml.YamlDirectory;
import net.zenvanor.vortexsellchests.config.chest.StorageGuiConfigImpl;

@YamlDirectory(dir = "gui/storage", target = StorageGuiConfigImpl.class)
public class StorageGuiConfig {
    @YamlCollection
    @Getter
    private List<StorageGuiConfigImpl> guis = new ArrayList<>();

    public StorageGuiConfigImpl getGui(String id) {
        return guis.stream().filter(g -> g.getId().equalsIgnoreCase(id)).findFirst().orElse(null);
    }
}
