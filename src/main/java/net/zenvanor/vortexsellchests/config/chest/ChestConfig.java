/*
 * Collects every sell chest definition loaded from YAML files in the chests directory into a
 * single list and offers lookup of one definition by its id.
 */
package net.zenvanor.vortexsellchests.config.chest;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import net.zenvanor.vinject.annotation.yaml.YamlCollection;
import net.zenvanor.vinject.annotation.yaml.YamlDirectory;
import net.zenvanor.vortexsellchests.core.vinject.annotation.RegisterReloadHook;

@YamlDirectory(dir = "chests", target = SellChestConfigEntry.class)
@RegisterReloadHook
@Getter
public class ChestConfig {

    @YamlCollection
    private List<SellChestConfigEntry> chests = new ArrayList<>();

    /**
     * Scans the list in order, matches the id ignoring case, so "Basic" finds "basic", returns the
     * first hit and returns null when nothing matches or the list is empty.
     */
    public SellChestConfigEntry getChest(String id) {
        return chests.stream()
                .filter(c -> c.getId().equalsIgnoreCase(id))
                .findFirst()
                .orElse(null);
    }

}
