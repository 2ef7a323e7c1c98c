package net.zenvanor.vinject.database.cache;

/**
 * How a cached repository keeps its entries.
 */
public enum CachePolicy {
    /** Entries stay until removed. */
    STATIC,
    /** The least recently used entries go first. */
    LRU
}
