/*
 * Keeps the in-memory set of placed sell chests in step with the database rows and the blocks in
 * the world. The constructor reads every stored row once and resolves each row's type against the
 * chest config. It logs or drops rows whose type is unknown, skips rows with invalid locations,
 * puts back the expected block where it differs, and wraps each remaining row with its config
 * entry. Creation and removal then change the database row, the block and the set together.
 * Lookups scan the set.
 */
package net.zenvanor.vortexsellchests.sellchest;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vortexsellchests.api.chest.SellChest;
import net.zenvanor.vortexsellchests.api.chest.SellChestEntry;
import net.zenvanor.vortexsellchests.api.chest.SellChestManager;
import net.zenvanor.vortexsellchests.config.MainConfig;
import net.zenvanor.vortexsellchests.config.chest.ChestConfig;
import net.zenvanor.vortexsellchests.core.VortexPlugin;
import net.zenvanor.vortexsellchests.database.entity.SellChestData;
import net.zenvanor.vortexsellchests.database.repository.SellChestDataRepository;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Component(registerSubclasses = SellChestManager.class)
public class SellChestManagerImpl implements SellChestManager {

    /**
     * Concurrent set holding wrappers for chests whose type resolved at load, plus any created
     * since; the getters hand out copies, never this set itself.
     */
    private final Set<SellChest> activeSellChests;
    private final ChestConfig chestConfig;
    private final SellChestDataRepository sellChestDataRepository;
    private final MainConfig mainConfig;

    public SellChestManagerImpl(SellChestDataRepository sellChestDataRepository, ChestConfig chestConfig, MainConfig mainConfig) {
        this.activeSellChests = ConcurrentHashMap.newKeySet();
        this.sellChestDataRepository = sellChestDataRepository;
        this.chestConfig = chestConfig;
        this.mainConfig = mainConfig;

        // Load active sell chests from database
        Iterable<SellChestData> sellChestDataList = sellChestDataRepository.findAll();
        if (sellChestDataList != null) {
            for (SellChestData sellChestData : sellChestDataList) {
                SellChestEntry entry = getSellChestData(sellChestData.getType());
                if (entry == null) {
                    // For an unknown type, WARN only logs and REMOVE logs and deletes the row. Any
                    // other action skips the row silently. In every case the row never enters the
                    // active set.
                    MainConfig.InvalidChestAction action = mainConfig.getInvalidChestAction();
                    if (action == MainConfig.InvalidChestAction.WARN || action == MainConfig.InvalidChestAction.REMOVE) {
                        VortexPlugin.getInstance().getLogger().warning("Sell chest in DB (ID: " + sellChestData.getId() + ") has unknown type '" + sellChestData.getType() + "'.");
                    }
                    if (action == MainConfig.InvalidChestAction.REMOVE) {
                        sellChestDataRepository.delete(sellChestData);
                        VortexPlugin.getInstance().getLogger().warning("Removed unknown sell chest (ID: " + sellChestData.getId() + ") from database.");
                    }
                    continue;
                }
                if (!sellChestData.isLocationValid()) {
                    VortexPlugin.getInstance().getLogger().warning("Sell chest " + sellChestData.getId() + " has invalid location at World: " + sellChestData.getWorld() + " X: " + sellChestData.getX() + " Y: " + sellChestData.getY() + " Z: " + sellChestData.getZ());
                    continue;
                }
                
                // If the world is not loaded, getWorld returns null: block restoration is skipped,
                // but the chest is still registered below with this row.
                Location loc = new Location(Bukkit.getWorld(sellChestData.getWorld()), sellChestData.getX(), sellChestData.getY(), sellChestData.getZ());
                if (loc.getWorld() != null) {
                    // The chunk is loaded first so that the block type read and set below act on
                    // real world data.
                    if (!loc.getChunk().isLoaded()) {
                        loc.getChunk().load();
                    }
                    Material expected = entry.getChestMaterial();
                    if (loc.getBlock().getType() != expected) {
                        VortexPlugin.getInstance().getLogger().info("Restoring sell chest block at " + loc + " to " + expected);
                        loc.getBlock().setType(expected);
                    }
                }
                this.activeSellChests.add(new SellChestImpl(entry, sellChestData));
            }
        }
    }

    @Override
    public @NotNull Set<SellChestEntry> getAllSellChestData() {
        return new HashSet<>(chestConfig.getChests());
    }

    @Override
    public @Nullable SellChestEntry getSellChestData(@NotNull String id) {
        return chestConfig.getChest(id);
    }

    @Override
    public @Nullable SellChest getSellChest(@NotNull Location location) {
        // Linear scan over all active chests using Location.equals, which compares world, the
        // double coordinates, yaw and pitch, so the argument must match the chest's stored
        // location exactly.
        return activeSellChests.stream()
                .filter(sellChest -> sellChest.getLocation().equals(location))
                .findFirst()
                .orElse(null);
    }

    @Override
    public void createSellChest(@NotNull SellChestEntry entry, @NotNull Location location, Player owner) {
        SellChestData sellChestData = new SellChestData();
        // owner must be non-null here.
        sellChestData.setOwner(owner.getUniqueId().toString());
        sellChestData.setType(entry.getId());
        // The int casts truncate toward zero, so a location at x = -3.5 is stored as -3; passing
        // block coordinates keeps the stored values exact.
        sellChestData.setX((int)location.getX());
        sellChestData.setY((int)location.getY());
        sellChestData.setZ((int)location.getZ());
        sellChestData.setWorld(location.getWorld().getName());
        
        // Collector chests start without auto-sell; auto-destroy default comes from config
        sellChestData.setAutoSell(!entry.isCollectorChest()); 
        sellChestData.setAutoDestroyNonSellable(mainConfig.isAutoDestroyNonSellableDefault());
        // The comparison ignores case, so "whitelist" also enables it; any other default mode, or
        // null, leaves whitelist off.
        sellChestData.setWhitelist("WHITELIST".equalsIgnoreCase(entry.getFilterOptions().getDefaultMode()));

        SellChestDataRepository.getInstance().save(sellChestData);

        SellChestImpl sellChest = new SellChestImpl(entry, sellChestData);
        
        // Place the block
        location.getBlock().setType(entry.getChestMaterial());
        
        activeSellChests.add(sellChest);
    }

    @Override
    public void removeSellChest(SellChest sellChest) {
        // Only SellChestImpl instances are accepted; any other SellChest implementation throws
        // ClassCastException here.
        SellChestImpl sellChestImpl = (SellChestImpl) sellChest;
        Location location = sellChest.getLocation();
        
        // Remove the block
        location.getBlock().setType(Material.AIR);
        
        SellChestDataRepository.getInstance().delete(sellChestImpl.getDatabaseEntity());
        sellChestImpl.remove();
        activeSellChests.remove(sellChest);
    }

    @Override
    public @NotNull Set<SellChest> getAllActiveChests() {
        return new HashSet<>(activeSellChests);
    }

    @Override
    public int pruneDatabase() {
        Iterable<SellChestData> allData = sellChestDataRepository.findAll();
        int removedCount = 0;
        if (allData != null) {
            for (SellChestData data : allData) {
                if (getSellChestData(data.getType()) == null) {
                    sellChestDataRepository.delete(data);
                    removedCount++;
                    VortexPlugin.getInstance().getLogger().info("Pruned unknown sell chest (ID: " + data.getId() + ", Type: " + data.getType() + ") from database.");
                }
            }
        }
        return removedCount;
    }
}
