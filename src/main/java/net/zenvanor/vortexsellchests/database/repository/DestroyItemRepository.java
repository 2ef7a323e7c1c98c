/*
 * Stores the items a sell chest should destroy and matches them against live stacks with
 * ItemStack.isSimilar, which ignores stack amount. Each default method reloads the chest's entries
 * through findBySellChestId and then scans them, using save and delete from
 * PreloadedCrudRepository to change the stored rows.
 */
package net.zenvanor.vortexsellchests.database.repository;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.zenvanor.vinject.annotation.component.Repository;
import net.zenvanor.vinject.di.DependencyRepository;
import net.zenvanor.vortexsellchests.core.vinject.database.PreloadedCrudRepository;
import net.zenvanor.vortexsellchests.database.entity.DestroyItem;

import org.bukkit.inventory.ItemStack;

@Repository
public interface DestroyItemRepository extends PreloadedCrudRepository<DestroyItem, Long> {

    /**
     * Looks the repository up in the shared DependencyRepository instead of holding a reference.
     */
    static DestroyItemRepository getInstance() {
        return DependencyRepository.getInstance().getDependency(DestroyItemRepository.class);
    }

    List<DestroyItem> findBySellChestId(Long sellChestId);

    /**
     * Gathering into a Set means two stored entries that convert to equal ItemStacks come back as
     * one element.
     */
    default Set<ItemStack> getItemStacksBySellChestId(Long sellChestId) {
        return findBySellChestId(sellChestId).stream()
                .map(DestroyItem::toItemStack)
                .collect(Collectors.toSet());
    }

    default DestroyItem addItem(Long sellChestId, ItemStack itemStack) {
        DestroyItem destroyItem = DestroyItem.fromItemStack(sellChestId, itemStack);
        return save(destroyItem);
    }

    /**
     * Deletes only the first entry similar to the given stack; the break leaves any later
     * duplicates stored.
     */
    default void removeItem(Long sellChestId, ItemStack itemStack) {
        List<DestroyItem> items = findBySellChestId(sellChestId);
        for (DestroyItem item : items) {
            if (item.toItemStack().isSimilar(itemStack)) {
                delete(item);
                break;
            }
        }
    }

    default void clearItems(Long sellChestId) {
        List<DestroyItem> items = findBySellChestId(sellChestId);
        for (DestroyItem item : items) {
            delete(item);
        }
    }

    /**
     * An empty entry list gives false, so a chest with no destroy entries never destroys anything.
     */
    default boolean shouldDestroy(Long sellChestId, ItemStack itemStack) {
        return findBySellChestId(sellChestId).stream()
                .anyMatch(item -> item.toItemStack().isSimilar(itemStack));
    }

}
