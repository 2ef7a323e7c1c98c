/*
 * Declares a CRUD repository type annotated for caching with preload on, a static policy and
 * Integer.MAX_VALUE as maximum size.
 */
package net.zenvanor.vortexsellchests.core.vinject.database;

import net.zenvanor.vinject.annotation.database.EnableCaching;
import net.zenvanor.vinject.database.cache.CachePolicy;
import net.zenvanor.vinject.database.repository.CrudRepository;

@EnableCaching(
    preload = true,
    policy = CachePolicy.STATIC,
    maxSize = Integer.MAX_VALUE
)
public interface PreloadedCrudRepository<T, ID> extends CrudRepository<T, ID> {
}
