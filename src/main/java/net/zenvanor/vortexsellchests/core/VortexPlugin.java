/*
 * Drives the Bukkit lifecycle for a subclass. onLoad publishes the static instance. onEnable
 * checks the license, then sets up language, hooks, the vinject repository, commands, the GUI
 * listener with its update task, and holograms. onDisable shuts these down. Subclasses plug in
 * through the abstract license check and the empty hook methods, each called at a fixed step. The
 * repository field also records whether enable got far enough to build components, and onDisable
 * branches on it.
 */
package net.zenvanor.vortexsellchests.core;

import java.io.File;
import java.util.logging.Level;

import lombok.Getter;

import net.zenvanor.vinject.database.Database;
import net.zenvanor.vinject.di.DependencyRepository;
import net.zenvanor.vortexsellchests.core.command.CommandHandler;
import net.zenvanor.vortexsellchests.core.command.annotation.Command;
import net.zenvanor.vortexsellchests.core.command.annotation.Resolver;
import net.zenvanor.vortexsellchests.core.gui.Gui;
import net.zenvanor.vortexsellchests.core.gui.GuiListener;
import net.zenvanor.vortexsellchests.core.hooks.plugin.HookManager;
import net.zenvanor.vortexsellchests.core.text.hologram.HologramManager;
import net.zenvanor.vortexsellchests.core.text.lang.Lang;
import net.zenvanor.vortexsellchests.core.utils.PluginInitState;
import net.zenvanor.vortexsellchests.core.vinject.annotation.Api;
import net.zenvanor.vortexsellchests.core.vinject.annotation.RegisterListener;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the maker's plugins: runs the lifecycle (license, language file, hooks, vinject components, commands,
 * GUIs, holograms) and calls the plugin's hooks at their places.
 */
public abstract class VortexPlugin extends JavaPlugin {

    /**
     * Set in onLoad, so it is null before the server loads the plugin; HookManager.init and
     * CommandHandler read it through getInstance.
     */
    @Getter
    private static VortexPlugin instance;
    /**
     * Moves NOT_INITIALIZED, ON_LOAD, ON_ENABLE, ON_DISABLE as each lifecycle method starts.
     */
    @Getter
    private static PluginInitState initState = PluginInitState.NOT_INITIALIZED;
    /**
     * Stays null until onEnable passes the license check and reaches the repository setup, and is
     * null again after onDisable.
     */
    private DependencyRepository repository;

    @Override
    public void onLoad() {
        instance = this;
        initState = PluginInitState.ON_LOAD;
        onPluginLoad();
    }

    @Override
    public void onEnable() {
        initState = PluginInitState.ON_ENABLE;
        // A failed check returns before anything is built; disablePlugin then runs onDisable,
        // which finds repository null and takes the else branch.
        try {
            verifyLicense();
        } catch (IllegalStateException e) {
            getLogger().log(Level.SEVERE, "License check failed: " + e.getMessage());
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        onPreComponentLoad();
        Lang.load(this);
        // HookManager.init reads getInstance, which works here only because onLoad set the
        // instance earlier.
        HookManager.init();

        repository = new DependencyRepository(this);
        repository.register(this, getClass(), VortexPlugin.class, JavaPlugin.class, Plugin.class);
        repository.addManagedAnnotation(Command.class);
        repository.addManagedAnnotation(Resolver.class);
        repository.addManagedAnnotation(RegisterListener.class);
        repository.addStaticInjectionAnnotation(Api.class);
        repository.start();

        // Runs after start because registerAll reads the scanned classes and their instances from
        // the repository.
        CommandHandler.registerAll(this, repository);
        Bukkit.getPluginManager().registerEvents(new GuiListener(), this);
        // Delay and period are in ticks; at 20 ticks per second the open menus are first refreshed
        // after one second and then every second.
        Bukkit.getScheduler().runTaskTimer(this, Gui::updateOpen, 20L, 20L);
        HologramManager.start(this);
        onPluginEnable();
    }

    @Override
    public void onDisable() {
        initState = PluginInitState.ON_DISABLE;
        // A null repository means enable stopped early, so the subclass disable hook is skipped
        // and only the database is closed.
        if (repository != null) {
            onPluginDisable();
            repository.shutdown();
            // Cleared so a repeated onDisable does not shut the repository down twice.
            repository = null;
        } else {
            Database.close();
        }
        Bukkit.getScheduler().cancelTasks(this);
        HologramManager.removeAll();
    }

    /**
     * Opens the SQLite database {@code database.db} in the data folder.
     */
    protected void initDatabase() {
        Database.open(new File(getDataFolder(), "database.db"));
    }

    /**
     * Checks the license; a throw disables the plugin.
     */
    protected abstract void verifyLicense() throws IllegalStateException;

    /**
     * Called in onEnable before the components are made.
     */
    public void onPreComponentLoad() {
    }

    /**
     * Called in onLoad.
     */
    public void onPluginLoad() {
    }

    /**
     * Called at the end of onEnable.
     */
    protected void onPluginEnable() {
    }

    /**
     * Called first in onDisable.
     */
    protected void onPluginDisable() {
    }

    /**
     * @return the plugin's bStats id; nothing sends bStats
     */
    protected @Nullable Integer getBstatsPluginId() {
        return null;
    }
}
