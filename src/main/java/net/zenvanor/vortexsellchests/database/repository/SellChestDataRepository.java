/*
 * Repository for sell chest records, reached through the shared DependencyRepository. Its two
 * finders look chests up by owner string, and optionally also by world name.
 */
package net.zenvanor.vortexsellchests.database.repository;

import java.util.List;

import net.zenvanor.vinject.annotation.component.Repository;
import net.zenvanor.vinject.database.repository.CrudRepository;
import net.zenvanor.vinject.di.DependencyRepository;
import net.zenvanor.vortexsellchests.database.entity.SellChestData;

@Repository
public interface SellChestDataRepository extends CrudRepository<SellChestData, Long> {

    static SellChestDataRepository getInstance() {
        return DependencyRepository.getInstance().getDependency(SellChestDataRepository.class);
    }

    List<SellChestData> findAllByOwner(String owner);

    /**
     * Narrows findAllByOwner to the chests whose world value also matches.
     */
    List<SellChestData> findAllByOwnerAndWorld(String owner, String world);
    
}
