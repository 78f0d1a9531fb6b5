/*
 * Single fixed key under which the utility cache holds the list of active state transfers; every
 * instance stands for the same entry.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import org.apache.ignite2.internal.processors.cache.GridCacheUtilityKey;
import org.apache.ignite2.internal.util.typedef.internal.S;

/**
 * Utility cache key of the list of active state transfers (incremental mode).
 */
public class CacheDrStateTransferListKey extends GridCacheUtilityKey<CacheDrStateTransferListKey> {
    /** */
    private static final long serialVersionUID = 0L;

    /** Instance. */
    public static final CacheDrStateTransferListKey INSTANCE = new CacheDrStateTransferListKey();

    /** {@inheritDoc} */
    @Override protected boolean equalsx(CacheDrStateTransferListKey that) {
        // Any two instances are equal, so a deserialized copy still matches INSTANCE.
        return true;
    }

    /** {@inheritDoc} */
    @Override public int hashCode() {
        // Derived from the class name alone, so every instance on every node hashes to the same
        // value.
        return CacheDrStateTransferListKey.class.getName().hashCode();
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(CacheDrStateTransferListKey.class, this);
    }
}
