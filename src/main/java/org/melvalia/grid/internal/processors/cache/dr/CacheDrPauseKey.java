/*
 * A utility-cache key that identifies a cache's pause info by cache name alone. Two keys built
 * separately for the same name compare equal through equalsx and hash alike.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import org.apache.ignite2.internal.processors.cache.GridCacheUtilityKey;
import org.apache.ignite2.internal.util.typedef.internal.S;

/**
 * Utility cache key of the replication pause info of a cache.
 */
public class CacheDrPauseKey extends GridCacheUtilityKey<CacheDrPauseKey> {
    /** */
    private static final long serialVersionUID = 0L;

    /** Cache name. */
    private final String cacheName;

    /**
     * @param cacheName Cache name.
     */
    public CacheDrPauseKey(String cacheName) {
        this.cacheName = cacheName;
    }

    /**
     * @return Cache name.
     */
    public String cacheName() {
        return cacheName;
    }

    /** {@inheritDoc} */
    @Override protected boolean equalsx(CacheDrPauseKey that) {
        // cacheName is dereferenced directly, so a key built with a null name throws
        // NullPointerException here and in hashCode.
        return cacheName.equals(that.cacheName);
    }

    /** {@inheritDoc} */
    @Override public int hashCode() {
        return cacheName.hashCode();
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(CacheDrPauseKey.class, this);
    }
}
