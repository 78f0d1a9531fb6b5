/*
 * Presents a raw versioned cache entry to the replication entry filter as a typed key and value.
 * The stored cache objects are unwrapped through the cache object context on each call, while TTL,
 * expire time and data center ID pass straight through from the entry.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import org.apache.ignite2.internal.processors.cache.CacheObject;
import org.apache.ignite2.internal.processors.cache.CacheObjectContext;
import org.apache.ignite2.internal.processors.cache.version.GridCacheRawVersionedEntry;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.melvalia.grid.cache.dr.CacheDrEntry;

/**
 * Entry passed to the replication entry filter.
 */
public class CacheDrEntryImpl<K, V> implements CacheDrEntry<K, V> {
    /** Entry. */
    private final GridCacheRawVersionedEntry entry;

    /** Cache object context. */
    private final CacheObjectContext ctx;

    /**
     * @param entry Unmarshalled entry.
     * @param ctx Cache object context.
     */
    public CacheDrEntryImpl(GridCacheRawVersionedEntry entry, CacheObjectContext ctx) {
        this.entry = entry;
        this.ctx = ctx;
    }

    /** {@inheritDoc} */
    @Override public K key() {
        // Unwrapped afresh on every call, with the same context and flag that value() uses.
        return entry.getKey().value(ctx, false);
    }

    /** {@inheritDoc} */
    @Override public V value() {
        CacheObject val = entry.getValue();

        // The entry may carry no value; in that case null is returned as is instead of being
        // unwrapped.
        return val == null ? null : val.value(ctx, false);
    }

    /** {@inheritDoc} */
    @Override public long ttl() {
        return entry.ttl();
    }

    /** {@inheritDoc} */
    @Override public long expireTime() {
        return entry.expireTime();
    }

    /** {@inheritDoc} */
    @Override public byte dataCenterId() {
        return entry.dataCenterId();
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(CacheDrEntryImpl.class, this);
    }
}
