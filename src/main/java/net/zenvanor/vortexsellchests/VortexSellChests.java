/*
 * Plugin entry point built on VortexPlugin, with @Root pointing the injection framework at the
 * net.zenvanor package, createInstance set to false, and a template dependency on VortexCore. The
 * economy hook is set up before components load; the database and then the feature manager are set
 * up at plugin load. Enable and disable add no work of their own.
 */
package net.zenvanor.vortexsellchests;

import net.zenvanor.vinject.annotation.component.Root;
import net.zenvanor.vinject.annotation.template.TemplateDependency;
import net.zenvanor.vortexsellchests.core.VortexPlugin;
import net.zenvanor.vortexsellchests.core.hooks.plugin.vault.EconomyHook;
import net.zenvanor.vortexsellchests.util.FeatureManager;

import org.jetbrains.annotations.Nullable;

@Root(
        packageName = "net.zenvanor",
        createInstance = false,
        templateDependencies = @TemplateDependency(
                groupId = "net.zenvanor",
                artifactId = "VortexCore",
                version = "3.0.0"
        )
)
public final class VortexSellChests extends VortexPlugin {

    @Override
    protected void verifyLicense() throws IllegalStateException {
    }

    @Override
    public void onPreComponentLoad() {
        // Runs before any injected component loads, so the economy hook is in place by the time
        // components are created.
        EconomyHook.init();
    }

    @Override
    public void onPluginLoad() {
        initDatabase();
        // The feature manager receives this plugin instance once the database has been initialised
        // on the line above.
        FeatureManager.init(this);
    }

    @Override
    protected void onPluginEnable() {

    }

    @Override
    protected void onPluginDisable() {

    }

    @Override
    protected @Nullable Integer getBstatsPluginId() {
        return 29101;
    }
}
