package net.zenvanor.vinject.database.repository;

import java.util.List;

/**
 * A repository of entities; a {@code @Repository} interface extending it gets a database proxy.
 * Derived finders {@code find[All]By<Prop>[And<Prop>...]} may be declared as well.
 *
 * @param <T>  the entity type
 * @param <ID> the id type
 */
public interface CrudRepository<T, ID> {

    /**
     * Inserts the entity when its id is null, else updates it.
     *
     * @return the entity, with its id set
     */
    T save(T entity);

    /**
     * Deletes the entity's row by its id.
     */
    void delete(T entity);

    /**
     * @return every stored entity
     */
    List<T> findAll();
}
