package org.melvalia.grid.cache.dr;

/**
 * Filter of the entries sent to remote data centers.
 */
public interface CacheDrEntryFilter<K, V> {
    /**
     * @param entry Entry.
     * @return {@code True} if the entry is to be replicated.
     */
    public boolean accept(CacheDrEntry<K, V> entry);
}
