/*
 * Holds the booster types read from every .yml under the boosters folder, one per top-level
 * section, and looks them up by id. onReload re-reads the folder through the shared
 * ConfigurationContainer.
 */
package net.zenvanor.vortexsellchests.booster.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import net.zenvanor.vinject.annotation.yaml.YamlCollection;
import net.zenvanor.vinject.annotation.yaml.YamlDirectory;
import net.zenvanor.vinject.di.ConfigurationContainer;
import net.zenvanor.vortexsellchests.core.hooks.internal.ReloadHook;
import net.zenvanor.vortexsellchests.core.vinject.annotation.RegisterReloadHook;

@YamlDirectory(dir = "boosters", target = BoosterConfigEntry.class)
@RegisterReloadHook
public class BoosterConfig implements ReloadHook {
    @YamlCollection
    @Getter
    private List<BoosterConfigEntry> boosters = new ArrayList<>();

    /**
     * @param id The booster type id (case ignored)
     * @return The booster type, or null if unknown
     */
    public BoosterConfigEntry getBooster(String id) {
        // A linear scan in which the first match wins when two types share an id ignoring case. A
        // null argument matches nothing.
        return boosters.stream().filter(b -> b.getId().equalsIgnoreCase(id)).findFirst().orElse(null);
    }

    public List<String> getBoosterIds() {
        return boosters.stream().map(BoosterConfigEntry::getId).toList();
    }

    @Override
    public void onReload() {
        // The container swaps in a new list, so a list taken earlier from getBoosters does not
        // show reloaded types.
        ConfigurationContainer.getInstance().reloadConfig(BoosterConfig.class);
    }
}
