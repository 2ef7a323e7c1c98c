/*
 * Collects a dropped item the moment it spawns, when instant collection is enabled in the main
 * config. The item's real count comes from the stacker hook when one is set, and from the stack
 * amount otherwise. Active sell chests are checked in turn. Each chest in the same world and chunk
 * range applies its filter action to the item: destroy, stash or sell. The spawn is cancelled once
 * nothing is left. A partial stash or sale shrinks the spawning item through updateItemAmount and
 * carries the remainder on to later chests. The two injected fields can also be supplied through
 * the setters.
 */
package net.zenvanor.vortexsellchests.listener;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vortexsellchests.api.chest.FilterAction;
import net.zenvanor.vortexsellchests.api.chest.SellChest;
import net.zenvanor.vortexsellchests.api.chest.SellChestManager;
import net.zenvanor.vortexsellchests.config.MainConfig;
import net.zenvanor.vortexsellchests.core.hooks.internal.types.StackerHook;
import net.zenvanor.vortexsellchests.core.hooks.plugin.HookManager;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Listener for instant item collection when items spawn
 */
@Component
public class ItemSpawnListener implements Listener {

    /**
     * Supplies the active chests scanned on every spawn.
     */
    @Inject
    private SellChestManager sellChestManager;

    /**
     * The handler returns early while this is null, so spawns pass untouched until a config is
     * injected or set.
     */
    @Inject
    private MainConfig mainConfig;

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onItemSpawn(ItemSpawnEvent event) {
        // With no config or with instant collection off, the item spawns normally and no chest is
        // consulted.
        if (mainConfig == null || !mainConfig.getInstantCollection().isEnabled()) {
            return;
        }

        Item item = event.getEntity();
        ItemStack itemStack = item.getItemStack();
        Location itemLocation = item.getLocation();
        // Only the chunk's X and Z are used, for the radius test against each chest.
        Chunk itemChunk = itemLocation.getChunk();

        // Get real amount if stacker hook is enabled
        BigInteger realAmount;
        // With a stacker hook, one entity can stand for more items than its stack shows, so the
        // count comes from the hook rather than the stack amount.
        StackerHook stackerHook = HookManager.getEnabledStackerHook();
        if (stackerHook != null) {
            realAmount = stackerHook.getRealAmount(item);
        } else {
            realAmount = BigInteger.valueOf(itemStack.getAmount());
        }

        // Get all active sell chests and check if this item should be collected
        for (SellChest sellChest : sellChestManager.getAllActiveChests()) {
            // Only check chests with instant collection enabled
            if (!sellChest.isInstantCollectionEnabled()) {
                continue;
            }

            // Skip if chest uses fuel and has no fuel
            if (sellChest.getData().useFuel() && !sellChest.hasFuel()) {
                // A chest that uses fuel and has none collects nothing; chests that do not use
                // fuel pass this check whatever their fuel.
                continue;
            }

            Location chestLocation = sellChest.getLocation();
            if (chestLocation == null || chestLocation.getWorld() == null) {
                // A chest without a location or world cannot be compared with the item, so it is
                // skipped.
                continue;
            }

            // Chunk coordinates are only comparable within one world.
            if (!chestLocation.getWorld().equals(itemLocation.getWorld())) {
                continue;
            }

            // Check if item is within chunk radius
            int chestChunkX = chestLocation.getBlockX() >> 4;
            // Shifting a block coordinate right by 4 divides by 16 rounding toward negative
            // infinity, giving the chunk coordinate; e.g. block X 31 gives chunk 1 and block X -1
            // gives chunk -1.
            int chestChunkZ = chestLocation.getBlockZ() >> 4;
            int itemChunkX = itemChunk.getX();
            int itemChunkZ = itemChunk.getZ();

            int radius = sellChest.getData().getChunkRadius();
            // Effective radius is 1 less than the configured chunk radius
            int effectiveRadius = Math.max(0, radius - 1);
            // The test is a square in chunk space: radius 3 gives effective radius 2, so chunks up
            // to 2 away on both axes pass (a 5x5 area), while radius 0 or 1 allows only the
            // chest's own chunk.
            if (Math.abs(chestChunkX - itemChunkX) > effectiveRadius ||
                Math.abs(chestChunkZ - itemChunkZ) > effectiveRadius) {
                continue; // Item is too far from this chest
            }

            // Get filter action for this item
            FilterAction action = sellChest.getActionForItem(itemStack);
            // No filter rule matched: a whitelist chest that is not a collector chest ignores the
            // item, and every other chest falls back to selling it.
            if (action == null) {
                if (sellChest.isWhitelistEnabled() && !sellChest.getData().isCollectorChest()) {
                    continue;
                }
                action = FilterAction.SELL;
            }

            switch (action) {
                case DESTROY:
                    // Destroy the item instantly
                    sellChest.addDestroyedItem(realAmount);
                    // Cancelling the spawn keeps the item out of the world. Returning stops later
                    // chests from counting it again.
                    event.setCancelled(true);
                    return;

                case STASH:
                    // Add to storage - stash ALL items that fit in the stash storage
                    int amountInt = realAmount.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
                    // The returned count is treated as how many were stored; it can be below the
                    // request.
                    int added = sellChest.getStorage().addItem(itemStack, amountInt);
                    if (added > 0) {
                        sellChest.addCollectedItems(BigInteger.valueOf(added));
                        BigInteger remaining = realAmount.subtract(BigInteger.valueOf(added));
                        // Everything fitted, so the item never appears.
                        if (remaining.compareTo(BigInteger.ZERO) <= 0) {
                            event.setCancelled(true);
                            return;
                        }
                        // Partial fit, e.g. 100 real with 40 stored: the item is rewritten to 60
                        // and the next chest works with 60.
                        updateItemAmount(item, itemStack, remaining, stackerHook);
                        realAmount = remaining;
                    }
                    // When nothing was stored, the item goes on unchanged to the next chest.
                    break;

                case SELL:
                    // Sell immediately (if auto-sell is enabled)
                    if (sellChest.isAutoSellEnabled()) {
                        // sellItems takes stack-to-count pairs and returns whatever it could not
                        // sell.
                        Map<ItemStack, BigInteger> itemsToSell = new HashMap<>();
                        itemsToSell.put(itemStack, realAmount);
                        Map<ItemStack, BigInteger> leftovers = sellChest.sellItems(itemsToSell);
                        // Empty leftovers mean the whole amount was sold, so the item is removed
                        // by cancelling the spawn.
                        if (leftovers.isEmpty()) {
                            // All items were sold successfully
                            event.setCancelled(true);
                            return;
                        }
                        // Some items had no valid prices (leftovers) - stash them if possible
                        for (Map.Entry<ItemStack, BigInteger> entry : leftovers.entrySet()) {
                            // Leftover amounts are stashed as far as storage allows, using the
                            // same int cap as the stash case.
                            BigInteger leftoverAmount = entry.getValue();
                            int leftoverInt = leftoverAmount.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
                            // Cloning hands storage a separate stack object from the map key.
                            ItemStack leftoverStack = entry.getKey().clone();
                            int addedLeftovers = sellChest.getStorage().addItem(leftoverStack, leftoverInt);
                            if (addedLeftovers > 0) {
                                sellChest.addCollectedItems(BigInteger.valueOf(addedLeftovers));
                            }
                            // Computed even when nothing was stored, so a leftover that did not
                            // fit at all keeps its full amount.
                            BigInteger remaining = leftoverAmount.subtract(BigInteger.valueOf(addedLeftovers));
                            if (remaining.compareTo(BigInteger.ZERO) <= 0) {
                                event.setCancelled(true);
                                return;
                            }
                            // The spawning item is shrunk to this leftover's remainder, and that
                            // amount carries on to the next chest.
                            updateItemAmount(item, itemStack, remaining, stackerHook);
                            realAmount = remaining;
                        }
                        break;
                    } else {
                        // Auto-sell disabled - try to stash ALL items
                        amountInt = realAmount.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
                        added = sellChest.getStorage().addItem(itemStack, amountInt);
                        if (added > 0) {
                            sellChest.addCollectedItems(BigInteger.valueOf(added));
                            BigInteger remaining = realAmount.subtract(BigInteger.valueOf(added));
                            if (remaining.compareTo(BigInteger.ZERO) <= 0) {
                                event.setCancelled(true);
                                return;
                            }
                            updateItemAmount(item, itemStack, remaining, stackerHook);
                            realAmount = remaining;
                        }
                        break;
                    }
            }
        }
    }

    /**
     * Update item amount after partial collection
     */
    private void updateItemAmount(Item item, ItemStack itemStack, BigInteger remaining, StackerHook stackerHook) {
        // A stacker hook rebuilds the stacked entity at the remaining count. Without one, the
        // plain stack is set directly.
        if (stackerHook != null) {
            stackerHook.createStackedItem(item, remaining);
        } else {
            // Without a stacker, one entity holds a single stack, so the remainder is capped at
            // the max stack size; e.g. 100 remaining of a 64-stack item sets the amount to 64.
            int safeAmount = remaining.min(BigInteger.valueOf(itemStack.getMaxStackSize())).intValue();
            if (safeAmount <= 0) {
                // A non-positive remainder leaves nothing to show, so the entity is removed.
                item.remove();
            } else {
                itemStack.setAmount(safeAmount);
                item.setItemStack(itemStack);
            }
        }
    }

    // Setters
    public void setSellChestManager(SellChestManager sellChestManager) {
        // Lets the manager and config be supplied without injection.
        this.sellChestManager = sellChestManager;
    }

    public void setMainConfig(MainConfig mainConfig) {
        this.mainConfig = mainConfig;
    }
}
