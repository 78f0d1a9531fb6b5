/*
 * A utility-cache key naming one stopped sender hub per pair of cache name and hub node ID. It is
 * marked internal through GridCacheInternal. Equality and hashing cover both fields and accept
 * nulls, so keys built separately from the same pair locate the same utility-cache entry.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;
import org.apache.ignite2.internal.processors.cache.GridCacheInternal;
import org.apache.ignite2.internal.util.typedef.internal.S;

/**
 * Utility cache key: a sender hub stopped on an error, per cache and hub node.
 */
public class CacheDrSenderHubStopKey implements GridCacheInternal, Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** */
    private final String cacheName;

    /** */
    private final UUID nodeId;

    /**
     * @param cacheName Cache name.
     * @param nodeId Sender hub node ID.
     */
    public CacheDrSenderHubStopKey(String cacheName, UUID nodeId) {
        this.cacheName = cacheName;
        this.nodeId = nodeId;
    }

    /** @return Cache name. */
    public String cacheName() {
        return cacheName;
    }

    /** @return Sender hub node ID. */
    public UUID nodeId() {
        return nodeId;
    }

    /** {@inheritDoc} */
    @Override public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) returns false without a cast.
        if (!(o instanceof CacheDrSenderHubStopKey))
            return false;

        CacheDrSenderHubStopKey k = (CacheDrSenderHubStopKey)o;

        // Both parts must match: the same cache with a different hub node, or the reverse, is a
        // different key.
        return Objects.equals(cacheName, k.cacheName) && Objects.equals(nodeId, k.nodeId);
    }

    /** {@inheritDoc} */
    @Override public int hashCode() {
        // Objects.hash over the same two fields keeps hashCode consistent with equals and
        // tolerates null fields.
        return Objects.hash(cacheName, nodeId);
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(CacheDrSenderHubStopKey.class, this);
    }
}
