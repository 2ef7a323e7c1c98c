/*
 * Keeps the per-chest filter items and converts between stored FilteredItem rows and ItemStacks.
 * The add, remove and clear helpers each reload the chest's rows with findAllBySellChestId before
 * changing them through CrudRepository save and delete.
 */
package net.zenvanor.vortexsellchests.database.repository;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.zenvanor.vinject.annotation.component.Repository;
import net.zenvanor.vinject.database.repository.CrudRepository;
import net.zenvanor.vinject.di.DependencyRepository;
import net.zenvanor.vortexsellchests.database.entity.FilteredItem;

import org.bukkit.inventory.ItemStack;

@Repository
public interface FilteredItemRepository extends CrudRepository<FilteredItem, Long> {
    
    static FilteredItemRepository getInstance() {
        return DependencyRepository.getInstance().getDependency(FilteredItemRepository.class);
    }
    
    List<FilteredItem> findAllBySellChestId(Long sellChestId);
    
    /**
     * Equal ItemStacks collapse into one element of the returned Set.
     */
    default Set<ItemStack> getItemStacksBySellChestId(Long sellChestId) {
        return findAllBySellChestId(sellChestId).stream()
                .map(FilteredItem::toItemStack)
                .collect(Collectors.toSet());
    }

    default FilteredItem addItem(Long sellChestId, ItemStack itemStack) {
        FilteredItem filteredItem = FilteredItem.fromItemStack(sellChestId, itemStack);
        return save(filteredItem);
    }

    /**
     * isSimilar ignores amount, so a stack of any size matches, and only the first match is
     * deleted because the loop breaks after it.
     */
    default void removeItem(Long sellChestId, ItemStack itemStack) {
        List<FilteredItem> items = findAllBySellChestId(sellChestId);
        for (FilteredItem item : items) {
            if (item.toItemStack().isSimilar(itemStack)) {
                delete(item);
                break;
            }
        }
    }

    /**
     * Deletes the rows one by one; an empty list leaves nothing to delete.
     */
    default void clearItems(Long sellChestId) {
        List<FilteredItem> items = findAllBySellChestId(sellChestId);
        for (FilteredItem item : items) {
            delete(item);
        }
    }

}
