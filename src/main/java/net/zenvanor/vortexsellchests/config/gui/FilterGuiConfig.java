/*
 * Holds the filter GUI definitions loaded from gui/filter. getGui scans them in list order and
 * returns the first whose id matches ignoring case, so earlier entries win on duplicate ids, or
 * null when none match.
 */
package net.zenvanor.vortexsellchests.config.gui;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import net.zenvanor.vinject.annotation.yaml.YamlCollection;
import net.zenvanor.vinject.annotation.yaml.YamlDirectory;
import net.zenvanor.vortexsellchests.config.chest.FilterGuiConfigImpl;

@YamlDirectory(dir = "gui/filter", target = FilterGuiConfigImpl.class)
public class FilterGuiConfig {
    @YamlCollection
    @Getter
    private List<FilterGuiConfigImpl> guis = new ArrayList<>();

    public FilterGuiConfigImpl getGui(String id) {
        return guis.stream().filter(g -> g.getId().equalsIgnoreCase(id)).findFirst().orElse(null);
    }
}
