/*
 * Repository for the items stored in a chest, fetched from the shared DependencyRepository.
 * Lookups go by chest id, which must not be null.
 */
package net.zenvanor.vortexsellchests.database.repository;

import java.util.List;

import net.zenvanor.vinject.annotation.component.Repository;
import net.zenvanor.vinject.database.repository.CrudRepository;
import net.zenvanor.vinject.di.DependencyRepository;
import net.zenvanor.vortexsellchests.database.entity.StorageItem;

import org.jetbrains.annotations.NotNull;

@Repository
public interface StorageItemRepository extends CrudRepository<StorageItem, Long> {
    
    static StorageItemRepository getInstance() {
        return DependencyRepository.getInstance().getDependency(StorageItemRepository.class);
    }
    
    List<StorageItem> findAllByChestId(@NotNull Long chestId);
    
}
