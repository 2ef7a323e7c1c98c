/*
 * Handles placement, breaking and right-clicking of sell chests, plus a once-a-second sweep that
 * collects loose items around them. Placing an item tagged with a sell chest id registers a chest
 * at that block and can set the block's facing one tick later. Breaking or opening a registered
 * chest is limited to its owner or holders of the bypass permission. The sweep starts in the
 * constructor and visits each active chest that has fuel or does not use fuel. For every item in
 * nearby loaded chunks it picks a filter action and fires ChestCollectItemEvent, then destroys,
 * stashes or queues the item. Queued items are sold together at the end, and anything unsold is
 * stashed or dropped at the chest.
 */
package net.zenvanor.vortexsellchests.listener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.zenvanor.vortexsellchests.api.VortexSellChestsApi;
import net.zenvanor.vortexsellchests.api.chest.FilterAction;
import net.zenvanor.vortexsellchests.api.chest.SellChest;
import net.zenvanor.vortexsellchests.api.chest.SellChestEntry;
import net.zenvanor.vortexsellchests.api.event.ChestCollectItemEvent;
import net.zenvanor.vortexsellchests.config.MainConfig;
import net.zenvanor.vortexsellchests.core.VortexPlugin;
import net.zenvanor.vortexsellchests.core.hooks.internal.types.StackerHook;
import net.zenvanor.vortexsellchests.core.hooks.plugin.HookManager;
import net.zenvanor.vortexsellchests.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexsellchests.core.text.lang.Lang;
import net.zenvanor.vortexsellchests.core.vinject.annotation.RegisterListener;
import net.zenvanor.vortexsellchests.gui.SellChestGui;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.MultipleFacing;
import org.bukkit.block.data.Rotatable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;

@RegisterListener
public class SellChestListener implements Listener {

    /**
     * Read by the sweep to decide whether to write debug log lines.
     */
    private final MainConfig mainConfig;

    public SellChestListener(MainConfig mainConfig) {
        this.mainConfig = mainConfig;
        
        // Start item collection task
        int collectionFrequency = 20; // Every 1 second
        // Delay 0 and period 20 ticks: the first sweep runs on the next tick and then once a
        // second, on the main server thread.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (SellChest sellChest : VortexSellChestsApi.getSellChestManager().getAllActiveChests()) {
                    // Same fuel rule as instant collection: a chest that does not use fuel always
                    // runs.
                    boolean canRun = sellChest.hasFuel() || !sellChest.getData().useFuel();

                    // Only the skipped case is logged, and only in debug mode.
                    if (mainConfig.isDebug() && !canRun) {
                        VortexPlugin.getInstance().getLogger().info("[Debug] Skipping chest at " + sellChest.getLocation() + " because it has no fuel.");
                    }
                    
                    if (canRun) {
                        collectItems(sellChest);
                    }
                }
            }
        }.runTaskTimer(VortexPlugin.getInstance(), 0, collectionFrequency);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onBlockPlace(BlockPlaceEvent event) {
        ItemStack itemInHand = event.getItemInHand();
        ItemMeta itemMeta = itemInHand.getItemMeta();
        // Items without meta cannot carry the tag, so ordinary block placement returns here.
        if (itemMeta == null) return;

        PersistentDataContainer data = itemMeta.getPersistentDataContainer();
        // Only items whose container holds the sell chest key as a string are treated as sell
        // chests.
        if (data.has(VortexSellChestsApi.getSellChestNamespacedKey(), PersistentDataType.STRING)) {
            Player player = event.getPlayer();
            Block block = event.getBlock();
            
            String sellChestId = data.get(VortexSellChestsApi.getSellChestNamespacedKey(), PersistentDataType.STRING);
            // The tag's id is looked up among the configured chest types. An unknown id leaves a
            // plain placed block with no chest registered.
            SellChestEntry sellChest = VortexSellChestsApi.getSellChestManager().getSellChestData(sellChestId);
            
            if (sellChest != null) {
                // Handle rotation if specified, ignore otherwise
                String rotation = sellChest.getRotation();
                // A null or empty rotation leaves the block facing the way the player placed it.
                if (rotation != null && !rotation.isEmpty()) {
                    Location loc = block.getLocation();
                    // Location and type are captured now so the delayed task can check the block
                    // is still the same kind.
                    Material mat = block.getType();
                    
                    // Schedule on next tick to ensure block is placed
                    Bukkit.getScheduler().runTask(VortexPlugin.getInstance(), () -> {
                        // The block is fetched again at run time because it may have changed since
                        // placement.
                        Block currentBlock = loc.getBlock();
                        // If the block was replaced or broken before the task ran, it is left
                        // alone.
                        if (currentBlock.getType() != mat) return;
                        
                        try {
                            BlockData blockData = currentBlock.getBlockData();
                            // BlockFace.valueOf is case-sensitive, so upper-casing with a fixed
                            // locale turns e.g. "north" into NORTH. An unknown name throws
                            // IllegalArgumentException, which the catch below logs.
                            BlockFace face = BlockFace.valueOf(rotation.toUpperCase(Locale.ENGLISH));
                            
                            // Directional, Rotatable and MultipleFacing are tried in that order.
                            // Block data of any other kind is left unchanged with no warning.
                            if (blockData instanceof Directional directional) {
                                directional.setFacing(face);
                                currentBlock.setBlockData(directional);
                            } else if (blockData instanceof Rotatable rotatable) {
                                rotatable.setRotation(face);
                                currentBlock.setBlockData(rotatable);
                            } else if (blockData instanceof MultipleFacing facing) {
                                // For MultipleFacing, we only want one face set to true based on the rotation
                                // First, clear all faces
                                for (BlockFace bf : BlockFace.values()) {
                                    // setFace throws for faces this block does not allow, so those
                                    // are skipped and the loop can clear the rest.
                                    try {
                                        facing.setFace(bf, false);
                                    } catch (IllegalArgumentException ignored) {}
                                }
                                // Then set the one we want
                                facing.setFace(face, true);
                                // If the chosen face is not allowed, setFace above throws and this
                                // line is never reached, so the cleared faces are never written to
                                // the block.
                                currentBlock.setBlockData(facing);
                            }
                        } catch (Exception e) {
                            // Invalid rotation or unsupported block data
                            VortexPlugin.getInstance().getLogger().warning("Invalid rotation '" + rotation + "' for sell chest " + sellChestId);
                        }
                    });
                }
                
                // Register the sell chest
                VortexSellChestsApi.getSellChestManager().createSellChest(sellChest, block.getLocation(), player);
                // Registration happens in the placement tick, before the rotation task, so the
                // chest exists even if rotation fails.
                Lang.send(player, "Sell Chest.Created", new MiniMessagePlaceholder("name", sellChest.getName()));
            }
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        // Looked up by exact block location; null means an ordinary block, and the break proceeds
        // untouched.
        SellChest sellChest = VortexSellChestsApi.getSellChestManager().getSellChest(block.getLocation());
        
        if (sellChest != null) {
            Player player = event.getPlayer();
            // Someone who is neither the owner nor a bypass holder has the break cancelled and is
            // told the owner's name, or "Unknown" when the server has no name for that id.
            if (!sellChest.getOwner().equals(player.getUniqueId()) && !player.hasPermission("vortexsellchest.admin.bypass")) {
                event.setCancelled(true);
                Lang.send(player, "Sell Chest.Not Owner", new MiniMessagePlaceholder("owner",
                        Objects.requireNonNullElseGet(Bukkit.getOfflinePlayer(sellChest.getOwner()).getName(), () -> "Unknown")));
                return;
            }
            
            // Remove the sell chest
            VortexSellChestsApi.getSellChestManager().removeSellChest(sellChest);
            // The block's own drops are suppressed, so the configured chest item below is the only
            // drop.
            event.setDropItems(false);
            
            // Drop the sell chest item
            ItemStack item = sellChest.getData().getItem();
            // One copy is dropped whatever amount the configured item holds.
            if (item != null) {
                item.setAmount(1);
                block.getWorld().dropItemNaturally(block.getLocation(), item);
            }

            Lang.send(player, "Sell Chest.Removed", new MiniMessagePlaceholder("name", sellChest.getData().getName()));
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        // Only right-clicks on a block matter; left-clicks and clicks in the air pass through.
        if (block == null || event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        
        SellChest sellChest = VortexSellChestsApi.getSellChestManager().getSellChest(block.getLocation());
        if (sellChest != null) {
            // Cancelled before the hand check, so the interaction is blocked for both hands but
            // the GUI opens only for the main hand, once per click.
            event.setCancelled(true);
            if (event.getHand() != EquipmentSlot.HAND) return;
            Player player = event.getPlayer();
            
            // Check if player is the owner
            if (!sellChest.getOwner().equals(player.getUniqueId()) && !player.hasPermission("vortexsellchest.admin.bypass")) {
                // A non-owner only gets the message; the event stays cancelled, so the block
                // itself cannot be used either.
                Lang.send(player, "Sell Chest.Not Owner", new MiniMessagePlaceholder("owner",
                        Objects.requireNonNullElseGet(Bukkit.getOfflinePlayer(sellChest.getOwner()).getName(), () -> "Unknown")));
                return;
            }
            
            // Open the GUI
            SellChestGui sellChestGui = new SellChestGui(player, sellChest);
            // A new GUI is built for each open, bound to this player and chest.
            sellChestGui.open();
        }
    }

    /**
     * Scans loaded chunks in the chest's square radius, picks an action for every live item
     * entity, then sells the queued SELL items in one batch. Items that cannot be stashed or sold
     * are dropped at the chest.
     */
    private void collectItems(SellChest sellChest) {
        Location location = sellChest.getLocation();
        World world = location.getWorld();
        // A chest in an unloaded world is skipped for this sweep.
        if (world == null) return;

        int chunkRadius = sellChest.getData().getChunkRadius();
        int chunkX = location.getBlockX() >> 4;
        int chunkZ = location.getBlockZ() >> 4;
        // SELL items from all scanned chunks pile up here. ItemStack equality includes the amount,
        // so only stacks matching in type, meta and amount share a key.
        Map<ItemStack, BigInteger> itemsToSell = new HashMap<>();
        // Read once per sweep and used for both counting and shrinking items.
        StackerHook stackerHook = HookManager.getEnabledStackerHook();

        // Effective radius is 1 less than the configured chunk radius
        int effectiveRadius = Math.max(0, chunkRadius - 1);
        // Same square as instant collection: radius 3 scans 5x5 = 25 chunks centred on the chest's
        // chunk, and radius 0 or 1 scans only that chunk.
        for (int x = chunkX - effectiveRadius; x <= chunkX + effectiveRadius; x++) {
            for (int z = chunkZ - effectiveRadius; z <= chunkZ + effectiveRadius; z++) {
                // Skip if chunk is not loaded
                if (!world.isChunkLoaded(x, z)) continue;

                // Reached only for loaded chunks, so the sweep never loads a chunk.
                Chunk chunk = world.getChunkAt(x, z);
                for (Entity entity : chunk.getEntities()) {
                    // Dead entities, including ones removed earlier, are skipped so they are not
                    // counted twice.
                    if (entity instanceof Item item && !item.isDead()) {
                        ItemStack itemStack = item.getItemStack();

                        if (mainConfig.isDebug()) {
                            VortexPlugin.getInstance().getLogger().info("[Debug] Checking item: " + itemStack.getType() + " at " + item.getLocation());
                        }

                        // Determine action based on whitelist/blacklist
                        FilterAction action = sellChest.getActionForItem(itemStack);
                        if (mainConfig.isDebug()) {
                            VortexPlugin.getInstance().getLogger().info("[Debug] Initial action from filter: " + action);
                        }

                        // Fallback order when no filter rule matches: unpriced items are destroyed
                        // if auto-destroy is on. Otherwise whitelist non-collector chests skip the
                        // item, collector chests stash it, and others sell it if auto-sell is on
                        // and it has a price. Failing that, it is stashed when storage is enabled,
                        // or left on the ground.
                        if (action == null) {
                            if (sellChest.isAutoDestroyNonSellableEnabled()) {
                                // Check if item can be sold
                                BigDecimal value = sellChest.calculateValue(itemStack, BigInteger.ONE);
                                if (mainConfig.isDebug()) {
                                    VortexPlugin.getInstance().getLogger().info("[Debug] Auto-destroy enabled. Item value: " + value);
                                }
                                if (value == null) {
                                    action = FilterAction.DESTROY;
                                }
                            }

                            if (action == null) {
                                if (sellChest.isWhitelistEnabled() && !sellChest.getData().isCollectorChest()) {
                                    if (mainConfig.isDebug()) {
                                        VortexPlugin.getInstance().getLogger().info("[Debug] Whitelist enabled and not collector. Skipping.");
                                    }
                                    continue;
                                }

                                // If it's a collector chest, default to STASH if no rules match
                                if (sellChest.getData().isCollectorChest()) {
                                    action = FilterAction.STASH;
                                } else {
                                    // Auto-Sell
                                    boolean autoSell = sellChest.isAutoSellEnabled();
                                    BigDecimal val = sellChest.calculateValue(itemStack, BigInteger.ONE);
                                    
                                    if (mainConfig.isDebug()) {
                                        VortexPlugin.getInstance().getLogger().info("[Debug] Auto-sell: " + autoSell + ", Value: " + val);
                                    }

                                    // E.g. auto-sell on but no price for this item: it is stashed
                                    // when storage is enabled, otherwise left where it lies.
                                    if (autoSell && val != null) {
                                        action = FilterAction.SELL;
                                    } else {
                                        // Default to STASH if storage is enabled for auto-sell chests too
                                        action = sellChest.getData().getStorageOptions().isEnabled() ? FilterAction.STASH : null;
                                    }
                                }
                            }

                            // No rule applies, so the item stays on the ground for a later sweep.
                            if (action == null) {
                                if (mainConfig.isDebug()) {
                                    VortexPlugin.getInstance().getLogger().info("[Debug] Still no action. Skipping.");
                                }
                                continue;
                            }
                        }

                        if (mainConfig.isDebug()) {
                            VortexPlugin.getInstance().getLogger().info("[Debug] Final action for item " + itemStack.getType() + ": " + action);
                        }

                        BigInteger amount;
                        if (stackerHook != null) {
                            // The stacker's count can exceed the stack amount shown on the entity.
                            amount = stackerHook.getRealAmount(item);
                        } else {
                            amount = BigInteger.valueOf(itemStack.getAmount());
                        }

                        // Call ChestCollectItemEvent
                        ChestCollectItemEvent event = new ChestCollectItemEvent(sellChest, itemStack, amount);
                        // Other listeners may cancel collection, leaving the item on the ground,
                        // or change the amount.
                        Bukkit.getPluginManager().callEvent(event);

                        if (event.isCancelled()) {
                            continue;
                        }

                        // The event's amount drives the action from here on, and the entity itself
                        // still holds its original count.
                        amount = event.getAmount();

                        switch (action) {
                            case DESTROY:
                                // The whole entity is removed and the event's amount is counted as
                                // destroyed.
                                sellChest.addDestroyedItem(amount);
                                entity.remove();
                                break;

                            case STASH:
                                int amountInt = amount.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
                                // Same capped stash as instant collection. When nothing fits, the
                                // item is left on the ground untouched.
                                int added = sellChest.getStorage().addItem(itemStack, amountInt);
                                if (added > 0) {
                                    sellChest.addCollectedItems(BigInteger.valueOf(added));
                                    BigInteger remaining = amount.subtract(BigInteger.valueOf(added));
                                    if (remaining.compareTo(BigInteger.ZERO) <= 0) {
                                        entity.remove();
                                    } else {
                                        // Partial fit, e.g. 100 with 40 stored: the entity is
                                        // shrunk to 60 for the next sweep.
                                        updateItemAmount(item, itemStack, remaining, stackerHook);
                                    }
                                }
                                break;

                            case SELL:
                                // Aggregate items to sell
                                itemsToSell.put(itemStack, itemsToSell.getOrDefault(itemStack, BigInteger.ZERO).add(amount));
                                entity.remove();
                                break;
                        }
                    }
                }
            }
        }

        // An empty map means no SELL items were found in this sweep.
        if (!itemsToSell.isEmpty()) {
            // Process selling
            if (sellChest.isAutoSellEnabled()) {
                // The whole batch is sold in one call. Leftovers are stashed when storage is
                // enabled, and the rest is dropped at the chest.
                Map<ItemStack, BigInteger> leftovers = sellChest.sellItems(itemsToSell);
                if (!leftovers.isEmpty()) {
                    // Handle leftovers (items with no price - drop them or stash them)
                    leftovers.forEach((stack, amount) -> {
                        BigInteger remainingToDrop = amount;
                        if (sellChest.getData().getStorageOptions().isEnabled()) {
                            // Capped to int because storage takes an int count.
                            int toStash = amount.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
                            int added = sellChest.getStorage().addItem(stack, toStash);
                            if (added > 0) {
                                sellChest.addCollectedItems(BigInteger.valueOf(added));
                                remainingToDrop = amount.subtract(BigInteger.valueOf(added));
                            }
                        }

                        if (remainingToDrop.compareTo(BigInteger.ZERO) > 0) {
                            int dropAmount = remainingToDrop.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
                            // Drops go out in max-stack-size pieces; e.g. 150 of a 64-stack item
                            // drops 64, 64 and 22.
                            while (dropAmount > 0) {
                                int toDrop = Math.min(dropAmount, stack.getMaxStackSize());
                                ItemStack dropStack = stack.clone();
                                dropStack.setAmount(toDrop);
                                world.dropItemNaturally(location, dropStack);
                                dropAmount -= toDrop;
                            }
                        }
                    });
                }
            } else {
                // Stash if space available
                itemsToSell.forEach((stack, amount) -> {
                    // With auto-sell off, queued items go to storage and overflow is dropped at
                    // the chest.
                    ItemStack stashStack = stack.clone();
                    int stashAmount = amount.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
                    int added = sellChest.getStorage().addItem(stashStack, stashAmount);
                    if (added > 0) {
                        sellChest.addCollectedItems(BigInteger.valueOf(added));
                    }
                    
                    // Compared against the capped amount, so an amount above Integer.MAX_VALUE is
                    // never fully stashed or dropped.
                    if (added < stashAmount) {
                        // Drop excess if stash is full
                        int remainingAmount = stashAmount - added;
                        // Drops the excess in max-stack-size pieces at the chest location.
                        while (remainingAmount > 0) {
                            int toDrop = Math.min(remainingAmount, stack.getMaxStackSize());
                            ItemStack dropStack = stack.clone();
                            dropStack.setAmount(toDrop);
                            world.dropItemNaturally(location, dropStack);
                            remainingAmount -= toDrop;
                        }
                    }
                });
            }
        }
    }

    /**
     * Update item amount after partial collection
     */
    private void updateItemAmount(Item item, ItemStack itemStack, BigInteger remaining, StackerHook stackerHook) {
        // A stacker hook rebuilds the entity at the remaining count. Without one, e.g. 10
        // remaining of a 16-stack item sets the amount to 10, and a remainder above 16 is capped
        // at 16.
        if (stackerHook != null) {
            stackerHook.createStackedItem(item, remaining);
        } else {
            int safeAmount = remaining.min(BigInteger.valueOf(itemStack.getMaxStackSize())).intValue();
            // A non-positive remainder leaves nothing, so the entity is removed.
            if (safeAmount <= 0) {
                item.remove();
            } else {
                itemStack.setAmount(safeAmount);
                item.setItemStack(itemStack);
            }
        }
    }
}
