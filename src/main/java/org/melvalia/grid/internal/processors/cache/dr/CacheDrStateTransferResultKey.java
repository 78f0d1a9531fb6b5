/*
 * Identifies the result entry of one cache's state transfer in the utility cache by cache name and
 * transfer ID. It can be derived from the transfer's own key so both entries of one transfer carry
 * the same identity; target data centers travel along but are left out of equality and hashing.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import java.util.ArrayList;
import java.util.Collection;
import org.apache.ignite2.internal.processors.cache.GridCacheUtilityKey;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.lang.IgniteUuid;

/**
 * Utility cache key of the result of a full state transfer of a cache.
 */
public class CacheDrStateTransferResultKey extends GridCacheUtilityKey<CacheDrStateTransferResultKey> {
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
    public CacheDrStateTransferResultKey(String cacheName, IgniteUuid id, Collection<Byte> dataCenterIds) {
        this.cacheName = cacheName;
        this.id = id;
        // Copied, so the caller's collection can change afterwards without affecting the key.
        this.dataCenterIds = new ArrayList<>(dataCenterIds);
    }

    /**
     * @param key State transfer key.
     * @return Result key of the same transfer.
     */
    public static CacheDrStateTransferResultKey fromStateTransferKey(CacheDrStateTransferKey key) {
        // Takes cache name, ID and targets from the transfer key; the targets list is copied again
        // by the constructor, so the two keys do not share it.
        return new CacheDrStateTransferResultKey(key.cacheName(), key.id(), key.dataCenterIds());
    }

    /**
     * @return Cache name.
     */
    public String cacheName() {
        return cacheName;
    }

    /**
     * @return Transfer ID.
     */
    public IgniteUuid id() {
        return id;
    }

    /**
     * @return Target data center IDs.
     */
    public Collection<Byte> dataCenterIds() {
        return dataCenterIds;
    }

    /** {@inheritDoc} */
    @Override protected boolean equalsx(CacheDrStateTransferResultKey that) {
        // Target data centers are ignored: same cache name and ID means equal keys.
        return cacheName.equals(that.cacheName) && id.equals(that.id);
    }

    /** {@inheritDoc} */
    @Override public int hashCode() {
        // Same two fields as equalsx, so equal keys hash alike.
        return 31 * cacheName.hashCode() + id.hashCode();
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(CacheDrStateTransferResultKey.class, this);
    }
}
