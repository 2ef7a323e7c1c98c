/*
 * Holds the stored items of one sell chest as rows loaded by chest id, kept in a copy-on-write
 * list, and writes each change straight back through the item repository. Adding matches items
 * with isSimilar, clips the amount to the entry's per-type and type-count limits, and returns how
 * much was accepted. Removing lowers or deletes the matching row. The owning chest must be set
 * with setSellChest before open does anything.
 */
package net.zenvanor.vortexsellchests.sellchest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.zenvanor.vortexsellchests.api.chest.SellChest;
import net.zenvanor.vortexsellchests.api.chest.SellChestEntry;
import net.zenvanor.vortexsellchests.api.chest.SellChestStorage;
import net.zenvanor.vortexsellchests.database.entity.StorageItem;
import net.zenvanor.vortexsellchests.database.repository.StorageItemRepository;
import net.zenvanor.vortexsellchests.gui.StorageChestGui;
import net.zenvanor.vortexsellchests.gui.StorageGui;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SellChestStorageImpl implements SellChestStorage {

    private final List<StorageItem> items;
    private final SellChestEntry entry;
    private final Long sellChestId;
    /**
     * Not final because it is set after construction; open returns early while it is null.
     */
    private SellChest sellChest;

    public SellChestStorageImpl(SellChestEntry entry, Long sellChestId) {
        this.items = new CopyOnWriteArrayList<>();
        this.entry = entry;
        this.sellChestId = sellChestId;
        
        // Load from DB
        this.items.addAll(StorageItemRepository.getInstance().findAllByChestId(sellChestId));
    }
    
    public void setSellChest(SellChest sellChest) {
        this.sellChest = sellChest;
    }

    @Override
    public Map<ItemStack, Integer> getItems() {
        // Rebuilt on every call; rows whose stack cannot be rebuilt are left out, and each key
        // maps to that row's stored count.
        Map<ItemStack, Integer> map = new HashMap<>();
        for (StorageItem item : items) {
            ItemStack is = item.toItemStack();
            if (is != null) {
                map.put(is, item.getAmount());
            }
        }
        return map;
    }

    @Override
    public int addItem(ItemStack itemStack) {
        return addItem(itemStack, itemStack.getAmount());
    }

    @Override
    public int addItem(ItemStack item, int amount) {
        // Normalize search item
        ItemStack searchItem = item.clone();
        // The stored template keeps amount 1, so the quantity lives only in the row's amount
        // field.
        searchItem.setAmount(1);
        
        StorageItem existingItem = items.stream()
                .filter(si -> {
                    ItemStack siStack = si.toItemStack();
                    return siStack != null && siStack.isSimilar(searchItem);
                })
                .findFirst()
                .orElse(null);

        if (existingItem != null) {
            // Check max items per type
            long currentAmount = existingItem.getAmount();
            long maxPerType = this.entry.getStorageOptions().getMaxItemsPerType();
            
            // A non-positive limit means unlimited
            if (maxPerType > 0 && currentAmount >= maxPerType) {
                 return 0;
            }
            
            int toAdd = amount;
            if (maxPerType > 0 && (currentAmount + amount) > maxPerType) {
                toAdd = (int)(maxPerType - currentAmount);
            }
            
            existingItem.setAmount((int) (currentAmount + toAdd));
            StorageItemRepository.getInstance().save(existingItem);
            return toAdd;
            
        } else {
            // New item type
            // Check max types
            int maxTypes = this.entry.getStorageOptions().getMaxItemTypes();
            // Example: with a type limit of 5 and 5 rows already stored, a new kind of item is
            // refused and 0 is returned.
            if (maxTypes > 0 && items.size() >= maxTypes) {
                 return 0;
            }
            
            // Check max items per type (for the new item)
            long maxPerType = this.entry.getStorageOptions().getMaxItemsPerType();
            // For example, adding 100 with a per-type limit of 64 stores and returns 64; with no
            // limit, all 100 go in.
            int toAdd = maxPerType > 0 ? (int) Math.min(amount, maxPerType) : amount;
            
            StorageItem newItem = StorageItem.fromItemStack(this.sellChestId, searchItem);
            newItem.setAmount(toAdd);
            items.add(newItem);
            StorageItemRepository.getInstance().save(newItem);
            return toAdd;
        }
    }

    @Override
    public void removeItem(ItemStack item, int amount) {
        ItemStack searchItem = item.clone();
        searchItem.setAmount(1);
        
        StorageItem existingItem = items.stream()
                .filter(si -> {
                    ItemStack siStack = si.toItemStack();
                    return siStack != null && siStack.isSimilar(searchItem);
                })
                .findFirst()
                .orElse(null);
        
        if (existingItem != null) {
            // Removing more than is stored drops the row: 10 stored minus 15 gives -5, so the row
            // leaves the list and is deleted. An item with no matching row is ignored.
            existingItem.setAmount(existingItem.getAmount() - amount);
            if (existingItem.getAmount() <= 0) {
                items.remove(existingItem);
                StorageItemRepository.getInstance().delete(existingItem);
            } else {
                StorageItemRepository.getInstance().save(existingItem);
            }
        }
    }

    @Override
    public long getMaxItemCount() {
        return this.entry.getStorageOptions().getMaxItems();
    }

    @Override
    public void open(Player player) {
        if (sellChest == null) return;
        
        // Non-storage chests without a fixed layout get StorageGui; storage chests, and any chest
        // whose storage GUI uses a fixed layout, get StorageChestGui.
        boolean useCustomGui = entry.getGuiOptions().getStorageGuiConfig().isFixedLayout();
        
        if (!entry.isStorageChest() && !useCustomGui) {
            new StorageGui(player, sellChest).open();
        } else {
            new StorageChestGui(player, sellChest).open();
        }
    }
}
