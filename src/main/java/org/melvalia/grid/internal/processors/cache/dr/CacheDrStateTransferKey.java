/*
 * Identifies one cache's full state transfer in the utility cache by cache name and transfer ID,
 * and is also what callers receive as a CacheDrStateTransfer. The target data center IDs travel
 * with the key but play no part in equality or hashing.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import java.util.ArrayList;
import java.util.Collection;
import org.apache.ignite2.internal.processors.cache.GridCacheUtilityKey;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.lang.IgniteUuid;
import org.melvalia.grid.cache.dr.CacheDrStateTransfer;

/**
 * Utility cache key of a full state transfer of a cache.
 */
public class CacheDrStateTransferKey extends GridCacheUtilityKey<CacheDrStateTransferKey>
    implements CacheDrStateTransfer {
    /** */
    private static final long serialVersionUID = 0L;

    /** Cache name. */
    private final String cacheName;

    /** Transfer ID. */
    private final IgniteUuid id;

    /** Target data center IDs. */
    private final Collection<Byte> dataCenterIds;

    /**
     * @param cacheName Cache name.
     * @param id Transfer ID.
     * @param dataCenterIds Target data center IDs.
     */
    public CacheDrStateTransferKey(String cacheName, IgniteUuid id, Collection<Byte> dataCenterIds) {
        this.cacheName = cacheName;
        this.id = id;
        // Copied, so later changes to the caller's collection do not alter the key;
        // dataCenterIds() hands out this internal list itself.
        this.dataCenterIds = new ArrayList<>(dataCenterIds);
    }

    /**
     * @return Cache name.
     */
    public String cacheName() {
        return cacheName;
    }

    /** {@inheritDoc} */
    @Override public IgniteUuid id() {
        return id;
    }

    /** {@inheritDoc} */
    @Override public Collection<Byte> dataCenterIds() {
        return dataCenterIds;
    }

    /** {@inheritDoc} */
    @Override protected boolean equalsx(CacheDrStateTransferKey that) {
        // Target data centers are ignored: two keys for the same cache and transfer ID but
        // different targets are equal.
        return cacheName.equals(that.cacheName) && id.equals(that.id);
    }

    /** {@inheritDoc} */
    @Override public int hashCode() {
        // Built from the same two fields as equalsx, so equal keys hash alike.
        return 31 * cacheName.hashCode() + id.hashCode();
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(CacheDrStateTransferKey.class, this);
    }
}
