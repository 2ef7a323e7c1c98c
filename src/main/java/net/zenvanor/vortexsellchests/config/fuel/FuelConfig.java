/*
 * Exposes the fuel entries loaded from the fuels YAML directory as FuelConfigEntry items, and as a
 * registered reload hook, onReload asks the ConfigurationContainer singleton to reload this class.
 */
package net.zenvanor.vortexsellchests.config.fuel;

import java.util.ArrayList;
import java.util.List;

import net.zenvanor.vinject.annotation.yaml.YamlCollection;
import net.zenvanor.vinject.annotation.yaml.YamlDirectory;
import net.zenvanor.vinject.di.ConfigurationContainer;
import net.zenvanor.vortexsellchests.core.hooks.internal.ReloadHook;
import net.zenvanor.vortexsellchests.core.vinject.annotation.RegisterReloadHook;

@YamlDirectory(dir = "fuels", target = FuelConfigEntry.class)
@RegisterReloadHook
public class FuelConfig implements ReloadHook {
    /**
     * Starts empty so getFuels has a list to return before any YAML has been loaded.
     */
    @YamlCollection
    private List<FuelConfigEntry> fuels = new ArrayList<>();

    public List<FuelConfigEntry> getFuels() {
        return fuels;
    }

    @Override
    public void onReload() {
        ConfigurationContainer.getInstance().reloadConfig(FuelConfig.class);
    }
}
