/*
 * Runtime model of one placed sell chest: it joins the persisted SellChestData row with the
 * configured SellChestEntry type, caches filter rules and stashed items loaded from repositories,
 * and owns a hologram whose placeholder lines are filled from the chest's stats. Selling goes
 * through sellItems, which prices each stack with calculateValue, deposits the batch total through
 * the economy hook and updates the counters. The add methods for sold, collected and destroyed
 * items each save the data entity at once and refresh the hologram. Sold and collected amounts
 * also go into in-memory timestamp maps that back the per-minute and per-hour rates. The
 * constructor loads the caches first, then creates and links the storage, then builds the hologram
 * from the entry's lines.
 */
package net.zenvanor.vortexsellchests.sellchest;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.zenvanor.vinject.di.DependencyRepository;
import net.zenvanor.vortexsellchests.api.VortexSellChestsApi;
import net.zenvanor.vortexsellchests.api.chest.FilterAction;
import net.zenvanor.vortexsellchests.api.chest.SellChest;
import net.zenvanor.vortexsellchests.api.chest.SellChestEntry;
import net.zenvanor.vortexsellchests.api.chest.SellChestStorage;
import net.zenvanor.vortexsellchests.api.event.ChestSellItemEvent;
import net.zenvanor.vortexsellchests.config.MainConfig;
import net.zenvanor.vortexsellchests.core.VortexPlugin;
import net.zenvanor.vortexsellchests.core.hooks.internal.types.ShopHook;
import net.zenvanor.vortexsellchests.core.hooks.plugin.vault.EconomyHook;
import net.zenvanor.vortexsellchests.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexsellchests.core.text.hologram.Hologram;
import net.zenvanor.vortexsellchests.core.text.hologram.HologramManager;
import net.zenvanor.vortexsellchests.core.text.lang.Lang;
import net.zenvanor.vortexsellchests.core.utils.TimeUtils;
import net.zenvanor.vortexsellchests.database.entity.FilteredItem;
import net.zenvanor.vortexsellchests.database.entity.SellChestData;
import net.zenvanor.vortexsellchests.database.entity.StorageItem;
import net.zenvanor.vortexsellchests.database.repository.FilteredItemRepository;
import net.zenvanor.vortexsellchests.database.repository.SellChestDataRepository;
import net.zenvanor.vortexsellchests.database.repository.StorageItemRepository;
import net.zenvanor.vortexsellchests.util.PlaceholderUtils;
import net.zenvanor.vortexsellchests.util.ShopManager;
import net.zenvanor.vortexsellchests.util.TextFormatUtils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Rotatable;
import org.bukkit.inventory.ItemStack;

/**
 * Holds no locks, and its HashMaps are not synchronized.
 */
public class SellChestImpl implements SellChest {

    /**
     * Not final because upgrade swaps in a new chest type; placeholders and multipliers read it on
     * every call, so they follow the new type.
     */
    private SellChestEntry entry;
    private final SellChestStorage storage;
    private final Location location;
    private final UUID owner;

    /**
     * The same entity instance is mutated by every setter and saved through
     * SellChestDataRepository, so one save persists every pending field change.
     */
    private final SellChestData data;
    private List<FilteredItem> filteredItems;
    /**
     * A LinkedHashMap keeps load and add order, so getActionForItem returns the first similar key
     * in that order.
     */
    private Map<ItemStack, FilterAction> filterMap;
    private List<StorageItem> stashedItems;
    /**
     * Snapshot rebuilt from the repository after each stash add or remove; equal stacks collapse
     * into one key, and the later amount wins.
     */
    private Map<ItemStack, Integer> stashedItemStacks;
    private Hologram hologram;

    /**
     * Key is a millisecond timestamp and value is the items counted at that moment; merge sums
     * calls that land in the same millisecond. These maps live only in memory, so rates start from
     * zero for each new instance.
     */
    private final Map<Long, BigInteger> soldItemsTimestamps = new HashMap<>();
    private final Map<Long, BigInteger> collectedItemsTimestamps = new HashMap<>();

    public SellChestImpl(SellChestEntry entry, SellChestData data) {
        this.entry = entry;
        this.location = data.getLocation();
        // UUID.fromString throws IllegalArgumentException if the stored owner string is not a
        // valid UUID, and construction then fails.
        this.owner = UUID.fromString(data.getOwner());
        this.data = data;
        loadFilteredItems();
        loadStashedItems();
        SellChestStorageImpl storageImpl = new SellChestStorageImpl(entry, data.getId());
        // The storage gets a back-reference to this chest before the chest exposes it through
        // getStorage.
        storageImpl.setSellChest(this);
        this.storage = storageImpl;
        // The hologram id is the data id, the same key setupHologram uses to find a stale copy;
        // offsets 0.5 centre it over the block and 1.2 lifts it above.
        this.hologram = new Hologram(data.getId().toString(), location.clone().add(0.5, 1.2, 0.5));
        setupHologram();
    }

    private void setupHologram() {
        // Clear any existing hologram with same ID from manager before creating new one
        Hologram existing = HologramManager.getHologram(data.getId().toString());
        // During upgrade the hologram found here is this chest's own, so it is unregistered and
        // then created again with the new lines.
        if (existing != null) {
            HologramManager.removeHologram(existing);
        }
        
        // Set the raw template lines (with placeholders)
        hologram.setLines(entry.getHologramLines());

        // The map goes from each placeholder name in the lines to its update interval; 0 means
        // none was given, and the config default then applies.
        Map<String, Integer> placeholders = PlaceholderUtils.parsePlaceholders(entry.getHologramLines());
        
        MainConfig mainConfig = DependencyRepository.getInstance().getDependency(MainConfig.class);
        // Without a config the map is empty, so an interval of 0 stays 0.
        Map<String, Integer> defaultIntervals = mainConfig != null ? mainConfig.getHologramUpdateIntervals() : new HashMap<>();

        for (Map.Entry<String, Integer> entry : placeholders.entrySet()) {
            String placeholder = entry.getKey();
            int updateInterval = entry.getValue();
            
            // Strips a trailing numeric suffix so variants share a default: "money-2" becomes
            // "money". "sold-per-hour" has no numeric suffix and is kept whole.
            String realPlaceholder = placeholder.matches(".*-\\d+") ? placeholder.substring(0, placeholder.lastIndexOf("-")) : placeholder;
            
            if (updateInterval == 0) {
                updateInterval = defaultIntervals.getOrDefault(realPlaceholder, 0);
            }
            
            // Skip placeholders this chest doesn't resolve
            String value = getPlaceholderValue(placeholder);
            
            // getPlaceholderValue returns the name unchanged for unknown names, so equality means
            // this chest cannot resolve it; the registered supplier recomputes the value on every
            // refresh.
            if (!value.equals(placeholder)) {
                hologram.registerPlaceholder(
                    () -> new MiniMessagePlaceholder(placeholder, getPlaceholderValue(placeholder)),
                    updateInterval
                );
            }
        }
        
        // Registration happens only after all placeholders are attached, so the first render
        // already has them.
        HologramManager.createHologram(hologram);
    }

    /**
     * Switches the chest to another type: persists the new type id, swaps the block material if it
     * differs, reapplies the configured facing and rebuilds the hologram.
     */
    public void upgrade(SellChestEntry entry) {
        this.entry = entry;
        data.setType(entry.getId());
        SellChestDataRepository.getInstance().save(data);
        
        // Update block
        Block block = location.getBlock();
        Material newMaterial = entry.getChestMaterial();
        // Rotation is only reapplied when the material actually changes; an unchanged block keeps
        // its current facing.
        if (block.getType() != newMaterial) {
            block.setType(newMaterial);
            
            // Restore rotation
            String rotation = entry.getRotation();
            if (rotation != null && !rotation.isEmpty()) {
                try {
                    BlockData blockData = block.getBlockData();
                    // Case-insensitive, so "north" becomes NORTH; an unknown name throws inside
                    // the try, and the block keeps the default state of the new material.
                    BlockFace face = BlockFace.valueOf(rotation.toUpperCase(Locale.ENGLISH));
                    
                    // Directional blocks take one of the face directions, and Rotatable blocks
                    // take a rotation. Block data that is neither is left as is.
                    if (blockData instanceof Directional directional) {
                        directional.setFacing(face);
                        block.setBlockData(directional);
                    } else if (blockData instanceof Rotatable rotatable) {
                        rotatable.setRotation(face);
                        block.setBlockData(rotatable);
                    }
                } catch (Exception ignored) {}
            }
        }

        // Update hologram
        setupHologram();
    }

    /**
     * Rows whose toItemStack returns null stay in filteredItems but get no entry in filterMap, so
     * they never match an item.
     */
    private void loadFilteredItems() {
        this.filteredItems = FilteredItemRepository.getInstance().findAllBySellChestId(data.getId());
        this.filterMap = new LinkedHashMap<>();
        for (FilteredItem item : filteredItems) {
            ItemStack is = item.toItemStack();
            if (is != null) {
                filterMap.put(is, item.getActionEnum());
            }
        }
    }

    /**
     * Reads the rows through the repository rather than the storage object, which is why add and
     * remove reload after delegating.
     */
    private void loadStashedItems() {
        this.stashedItems = StorageItemRepository.getInstance().findAllByChestId(data.getId());
        this.stashedItemStacks = new HashMap<>();
        for (StorageItem item : stashedItems) {
            ItemStack itemStack = item.toItemStack();
            if (itemStack != null) {
                stashedItemStacks.put(itemStack, item.getAmount());
            }
        }
    }

    /**
     * The storage does the write, and the reload refreshes the local snapshot from the repository.
     */
    public void addStashedItem(ItemStack item, int amount) {
        storage.addItem(item, amount);
        loadStashedItems();
    }

    public void removeStashedItem(ItemStack item) {
        // Removes as many units as the given stack's own amount.
        storage.removeItem(item, item.getAmount());
        loadStashedItems();
    }

    @Override
    public Map<ItemStack, Integer> getStashedItems() {
        // Answers from the storage, not from the local stashedItemStacks snapshot.
        return storage.getItems();
    }

    @Override
    public SellChestEntry getData() {
        return entry;
    }

    public SellChestData getDatabaseEntity() {
        return data;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public UUID getOwner() {
        return owner;
    }

    @Override
    public SellChestStorage getStorage() {
        return storage;
    }

    @Override
    public double getSellTime() {
        return entry.getSellTime();
    }

    @Override
    public BigDecimal getMoneyMade() {
        return data.getTotalMoneyEarned();
    }

    @Override
    public BigInteger getSoldItemsTotal() {
        return data.getSoldTotal();
    }

    @Override
    public BigInteger getCollectedItemsTotal() {
        return data.getCollectedTotal();
    }


    @Override
    public Map<ItemStack, BigInteger> sellItems(Map<ItemStack, BigInteger> items) {
        Map<ItemStack, BigInteger> leftoverItems = new HashMap<>();
        // AtomicReference is used because the forEach lambda cannot reassign local variables.
        AtomicReference<BigDecimal> totalSoldPrice = new AtomicReference<>(BigDecimal.ZERO);
        AtomicReference<BigInteger> totalSoldItems = new AtomicReference<>(BigInteger.ZERO);

        MainConfig mainConfig = DependencyRepository.getInstance().getDependency(MainConfig.class);
        boolean debug = mainConfig != null && mainConfig.isDebug();

        if (debug) {
            VortexPlugin.getInstance().getLogger().info("[Debug] Attempting to sell " + items.size() + " types of items.");
        }

        items.forEach((itemStack, amount) -> {
            // Try to calculate the price
            BigDecimal price = calculateValue(itemStack, amount);
            
            // A null price means unsellable, after the event. A sellable price of zero still adds
            // its amount to totalSoldItems.
            if (price != null) {
                // Item is sellable, add to total
                if (debug) {
                    VortexPlugin.getInstance().getLogger().info("[Debug] Item " + itemStack.getType() + " x" + amount + " sold for " + price);
                }
                totalSoldPrice.updateAndGet(v -> v.add(price));
                totalSoldItems.updateAndGet(v -> v.add(amount));
            } else {
                // Item is not sellable
                if (debug) {
                    VortexPlugin.getInstance().getLogger().info("[Debug] Item " + itemStack.getType() + " is NOT sellable.");
                }

                // A non-sellable stack is either destroyed and counted, or handed back; it is
                // never both.
                if (isAutoDestroyNonSellableEnabled()) {
                    // Destroy it
                    if (debug) {
                        VortexPlugin.getInstance().getLogger().info("[Debug] Auto-destroy enabled, destroying " + amount + " of " + itemStack.getType());
                    }
                    // Runs once per stack type, and each call saves the entity and refreshes the
                    // hologram.
                    addDestroyedItem(amount);
                } else {
                    // Return as leftovers
                    leftoverItems.put(itemStack, amount);
                }
            }
        });

        // Update stats
        if (totalSoldPrice.get().compareTo(BigDecimal.ZERO) > 0) {
            if (debug) {
                VortexPlugin.getInstance().getLogger().info("[Debug] Total money made in this batch: " + totalSoldPrice.get());
            }
            // The new money total is saved by the save inside addSoldItems on the next line; that
            // call must follow this one.
            data.setTotalMoneyEarned(data.getTotalMoneyEarned().add(totalSoldPrice.get()));
            addSoldItems(totalSoldItems.get());

            // Deposit money
            EconomyHook.access(economy -> {
                if (debug) {
                    VortexPlugin.getInstance().getLogger().info("[Debug] Depositing " + totalSoldPrice.get() + " to player " + owner);
                }
                // The BigDecimal total becomes a double for the economy API, so digits beyond
                // double precision are lost in the deposit, but not in the stored total.
                economy.depositPlayer(Bukkit.getOfflinePlayer(owner), totalSoldPrice.get().doubleValue());
            });
        }

        // Empty when everything sold or was destroyed.
        return leftoverItems;
    }

    @Override
    public boolean isAutoDestroyNonSellableEnabled() {
        return data.getAutoDestroyNonSellable();
    }

    @Override
    public void setAutoDestroyNonSellableEnabled(boolean enabled) {
        data.setAutoDestroyNonSellable(enabled);
        SellChestDataRepository.getInstance().save(data);
    }

    @Override
    public BigDecimal calculateValue(ItemStack itemStack, BigInteger amount) {
        ShopManager shopManager = DependencyRepository.getInstance().getDependency(ShopManager.class);
        MainConfig mainConfig = DependencyRepository.getInstance().getDependency(MainConfig.class);
        boolean debug = mainConfig != null && mainConfig.isDebug();
        
        BigDecimal price = BigDecimal.ZERO;
        boolean sellable = false;

        if (shopManager != null) {
            ShopHook hook = shopManager.getActiveHook();
            if (hook != null) {
                if (hook.canSell(itemStack)) {
                    sellable = true;
                    double unitPrice = hook.getPrice(itemStack, owner);
                    price = BigDecimal.valueOf(unitPrice).multiply(new BigDecimal(amount)).multiply(BigDecimal.valueOf(entry.getMultiplier()));
                    price = price.multiply(BigDecimal.valueOf(VortexSellChestsApi.getBoosterManager().getCombinedSellMultiplier(owner)));
                    
                    if (debug) {
                        VortexPlugin.getInstance().getLogger().info("[Debug] ShopHook found. Can sell: true, Unit Price: " + unitPrice + ", Multiplier: " + entry.getMultiplier() + ", Final Price: " + price);
                    }
                } else if (debug) {
                    VortexPlugin.getInstance().getLogger().info("[Debug] ShopHook found but cannot sell item: " + itemStack.getType());
                }
            } else if (debug) {
                VortexPlugin.getInstance().getLogger().info("[Debug] ShopHook is NULL.");
            }
        } else if (debug) {
             VortexPlugin.getInstance().getLogger().info("[Debug] ShopManager is NULL.");
        }

        // Fire event
        ChestSellItemEvent event = new ChestSellItemEvent(this, itemStack, amount, price, sellable);
        // callEvent runs listeners synchronously, so the event's price and sellable flag are final
        // when it returns.
        Bukkit.getPluginManager().callEvent(event);

        if (!event.isSellable()) {
            if (debug) {
                VortexPlugin.getInstance().getLogger().info("[Debug] Item is NOT sellable (after event).");
            }
            return null;
        }

        // Returns the price as the event holds it after the listeners, not the one computed above.
        return event.getPrice();
    }

    @Override
    public boolean isWhitelistEnabled() {
        return data.getWhitelist();
    }

    @Override
    public boolean hasFuel() {
        // Zero or negative counts as no fuel.
        return data.getFuelRemaining() > 0;
    }

    @Override
    public long getFuelRemaining() {
        return data.getFuelRemaining();
    }

    @Override
    public void addFuel(long seconds) {
        data.addFuel(seconds);
        // Unlike the item counters, fuel changes do not refresh the hologram here.
        SellChestDataRepository.getInstance().save(data);
    }

    @Override
    public boolean isAutoSellEnabled() {
        return data.getAutoSell();
    }

    @Override
    public void setAutoSellEnabled(boolean enabled) {
        data.setAutoSell(enabled);
        SellChestDataRepository.getInstance().save(data);
    }

    @Override
    public boolean isInstantCollectionEnabled() {
        // Checked in order: the global switch, then force-enable, then support by the chest type,
        // then the player's stored choice, then the config default.
        MainConfig mainConfig = DependencyRepository.getInstance().getDependency(MainConfig.class);
        
        // Feature must be enabled globally in config
        if (mainConfig == null || !mainConfig.getInstantCollection().isEnabled()) {
            return false;
        }
        
        // Global force override, regardless of entry support
        if (mainConfig.getInstantCollection().isForceEnabled()) {
            return true;
        }
        
        // Chest must support this feature
        if (!entry.isInstantCollectionSupported()) {
            return false;
        }
        
        // Check user preference or fall back to default state
        return data.getInstantCollection() != null 
                ? data.getInstantCollection() 
                : mainConfig.getInstantCollection().isDefaultState();
    }

    @Override
    public void setInstantCollectionEnabled(boolean enabled) {
        data.setInstantCollection(enabled);
        SellChestDataRepository.getInstance().save(data);
    }

    @Override
    public boolean toggleWhitelistMode() {
        // Flips and persists the mode in one step; the return value is the new mode, true meaning
        // whitelist.
        boolean newMode = !data.getWhitelist();
        data.setWhitelist(newMode);
        SellChestDataRepository.getInstance().save(data);
        return newMode;
    }

    @Override
    public boolean addFilteredItem(ItemStack item, FilterAction action) {
        // Rules are stored per single item, so the stack is cloned and set to amount 1 before the
        // limit check, the save and the map key.
        ItemStack searchItem = item.clone();
        searchItem.setAmount(1);

        // Counts the rules that already use the requested action, including this item's own rule
        // if it has one.
        long count = filterMap.values().stream().filter(a -> a == action).count();
        // The switch covers every FilterAction constant, so limit is always assigned.
        int limit = switch (action) {
            case SELL -> entry.getFilterOptions().getSellLimit();
            case STASH -> entry.getFilterOptions().getStashLimit();
            case DESTROY -> entry.getFilterOptions().getDestroyLimit();
            case IGNORE -> entry.getFilterOptions().getIgnoreLimit();
        };

        // A limit of 0 or less means unlimited. At the limit, the rule can still be saved again
        // under the same action. For example, with a stash limit of 5 and 5 stash rules, a new
        // item returns false, but an item already set to STASH goes through.
        if (limit > 0 && count >= limit && filterMap.get(searchItem) != action) {
            return false;
        }

        // Clears any earlier rule for this item first, so moving it from SELL to STASH leaves one
        // rule, not two.
        removeFilteredItem(searchItem);

        FilteredItem filteredItem = FilteredItem.fromItemStack(data.getId(), searchItem, action);
        FilteredItemRepository.getInstance().save(filteredItem);
        filteredItems.add(filteredItem);
        filterMap.put(searchItem, action);
        return true;
    }

    @Override
    public void removeFilteredItem(ItemStack item) {
        ItemStack searchItem = item.clone();
        searchItem.setAmount(1);
        FilteredItemRepository.getInstance().removeItem(data.getId(), searchItem);
        filteredItems.removeIf(filteredItem -> {
            ItemStack filteredItemStack = filteredItem.toItemStack();
            return filteredItemStack != null && filteredItemStack.isSimilar(searchItem);
        });
        filterMap.entrySet().removeIf(entry -> entry.getKey().isSimilar(searchItem));
    }

    @Override
    public void clearFilteredItems() {
        // Clears the database first, then both caches, so they stay in step.
        FilteredItemRepository.getInstance().clearItems(data.getId());
        filteredItems.clear();
        filterMap.clear();
    }

    @Override
    public FilterAction getActionForItem(ItemStack itemStack) {
        for (Map.Entry<ItemStack, FilterAction> entry : filterMap.entrySet()) {
            if (entry.getKey().isSimilar(itemStack)) {
                return entry.getValue();
            }
        }
        return null;
    }

    @Override
    public void addSoldItems(BigInteger amount) {
        data.setSoldTotal(data.getSoldTotal().add(amount));
        SellChestDataRepository.getInstance().save(data);
        
        // Track timestamp for rate calculation
        long currentTime = System.currentTimeMillis();
        // Uses the same clock as the rate methods, which count this amount for one minute and one
        // hour.
        soldItemsTimestamps.merge(currentTime, amount, BigInteger::add);
        
        // Clean up timestamps older than 1 hour
        cleanupOldTimestamps();
        
        // Update hologram
        updateHologram();
    }
    
    @Override
    public void addCollectedItems(BigInteger amount) {
        data.setCollectedTotal(data.getCollectedTotal().add(amount));
        SellChestDataRepository.getInstance().save(data);
        
        // Track timestamp for rate calculation
        long currentTime = System.currentTimeMillis();
        collectedItemsTimestamps.merge(currentTime, amount, BigInteger::add);
        
        // Clean up timestamps older than 1 hour
        cleanupOldTimestamps();
        
        // Update hologram
        updateHologram();
    }
    
    @Override
    public void addDestroyedItem(BigInteger amount) {
        data.setDestroyedTotal(data.getDestroyedTotal().add(amount));
        SellChestDataRepository.getInstance().save(data);
        
        // Update hologram
        updateHologram();
    }
    
    @Override
    public BigInteger getItemsDestroyed() {
        return data.getDestroyedTotal();
    }

    /**
     * Update the hologram text to reflect current stats
     */
    public void updateHologram() {
        if (hologram != null) {
            hologram.update();
        }
    }

    /**
     * Returns the same map instance the filter methods update, not a copy.
     */
    public Map<ItemStack, FilterAction> getFilterMap() {
        return filterMap;
    }

    /**
     * Removes this chest's hologram
     */
    public void remove() {
        if (hologram != null) {
            HologramManager.removeHologram(hologram);
        }
    }

    
    /**
     * Runs only from the sold and collected add methods, so idle maps keep stale entries until the
     * next add. The rate methods filter by time anyway.
     */
    private void cleanupOldTimestamps() {
        // 3,600,000 ms is one hour, the longest window any rate method reads.
        long oneHourAgo = System.currentTimeMillis() - (60 * 60 * 1000);
        soldItemsTimestamps.entrySet().removeIf(entry -> entry.getKey() < oneHourAgo);
        collectedItemsTimestamps.entrySet().removeIf(entry -> entry.getKey() < oneHourAgo);
    }
    
    @Override
    public int getSoldItemsPerMinute() {
        long oneMinuteAgo = System.currentTimeMillis() - (60 * 1000);
        return soldItemsTimestamps.entrySet().stream()
                .filter(entry -> entry.getKey() >= oneMinuteAgo)
                .map(Map.Entry::getValue)
                .reduce(BigInteger.ZERO, BigInteger::add).intValue();
    }
    
    @Override
    public int getSoldItemsPerHour() {
        long oneHourAgo = System.currentTimeMillis() - (60 * 60 * 1000);
        return soldItemsTimestamps.entrySet().stream()
                .filter(entry -> entry.getKey() >= oneHourAgo)
                .map(Map.Entry::getValue)
                .reduce(BigInteger.ZERO, BigInteger::add).intValue();
    }
    
    @Override
    public int getCollectedItemsPerMinute() {
        long oneMinuteAgo = System.currentTimeMillis() - (60 * 1000);
        return collectedItemsTimestamps.entrySet().stream()
                .filter(entry -> entry.getKey() >= oneMinuteAgo)
                .map(Map.Entry::getValue)
                .reduce(BigInteger.ZERO, BigInteger::add).intValue();
    }
    
    @Override
    public int getCollectedItemsPerHour() {
        long oneHourAgo = System.currentTimeMillis() - (60 * 60 * 1000);
        return collectedItemsTimestamps.entrySet().stream()
                .filter(entry -> entry.getKey() >= oneHourAgo)
                .map(Map.Entry::getValue)
                .reduce(BigInteger.ZERO, BigInteger::add).intValue();
    }

    /**
     * Strips the numeric suffix as setupHologram does, but the default branch returns the original
     * name, suffix included, which setupHologram takes as the sign of an unresolved name.
     */
    private String getPlaceholderValue(String placeholder) {
        String realPlaceholder = placeholder.matches(".*-\\d+") ? placeholder.substring(0, placeholder.lastIndexOf("-")) : placeholder;
        return switch (realPlaceholder) {
            // The chest name comes from the language file under the type id, with the entry's own
            // name as the fallback.
            case "type" -> Lang.getString("Chest Name." + entry.getId(), entry.getName());
            // getName can be null for a player the server has not seen, so "Unknown" is shown
            // then.
            case "owner" -> Objects.requireNonNullElseGet(Bukkit.getOfflinePlayer(owner).getName(), () -> "Unknown");
            // Fuel is shown as formatted time while positive, otherwise as the language
            // "Fuel.None" text.
            case "fuel" -> data.getFuelRemaining() > 0
                    ? TimeUtils.secondsToTime(data.getFuelRemaining())
                    : Lang.getString("Fuel.None", "<red>None");
            // Several names are aliases: "sold" and "sold-total" give the same value, as do the
            // pairs for collected, money and destroyed.
            case "sold", "sold-total" -> TextFormatUtils.formatNumber(data.getSoldTotal());
            case "sold-per-minute" -> TextFormatUtils.formatNumber(getSoldItemsPerMinute());
            case "sold-per-hour" -> TextFormatUtils.formatNumber(getSoldItemsPerHour());
            case "collected", "collected-total" -> TextFormatUtils.formatNumber(data.getCollectedTotal());
            case "collected-per-minute" -> TextFormatUtils.formatNumber(getCollectedItemsPerMinute());
            case "collected-per-hour" -> TextFormatUtils.formatNumber(getCollectedItemsPerHour());
            case "money", "earned-total" -> TextFormatUtils.formatMoney(data.getTotalMoneyEarned());
            case "destroyed", "destroyed-total" -> TextFormatUtils.formatNumber(data.getDestroyedTotal());
            default -> placeholder;
        };
    }
}
