/*
 * A serializable snapshot of one cache's replication receiver conflict counters. They are copied
 * once from GridDr at construction, so the object can travel to a management client without the
 * live metrics source.
 */
package org.melvalia.grid.internal.visor.dr;

import java.io.Serializable;
import org.melvalia.grid.GridDr;
import org.melvalia.grid.cache.dr.CacheDrReceiverMetrics;

/**
 * Receiver metrics of a cache on a node.
 */
public class VisorDrReceiverCacheMetrics implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Conflict merge. */
    private final long conflictMerge;

    /** Conflict new. */
    private final long conflictNew;

    /** Conflict old. */
    private final long conflictOld;

    /**
     * @param dr Data center replication facade.
     * @param cacheName Cache name.
     * @throws IllegalStateException If the cache does not receive.
     */
    public VisorDrReceiverCacheMetrics(GridDr dr, String cacheName) {
        // A null result is taken to mean that the cache is not a receiver on this node.
        CacheDrReceiverMetrics m = dr.receiverCacheMetrics(cacheName);

        // Failing here means no object with all-zero counters is built for a cache that does not
        // receive.
        if (m == null)
            throw new IllegalStateException("Cache is not a receiver cache: " + cacheName);

        // The values are copied once. Counts that change later are not reflected in this object.
        conflictMerge = m.conflictMerge();
        conflictNew = m.conflictNew();
        conflictOld = m.conflictOld();
    }

    /** @return Conflict merge. */
    public long getConflictMerge() {
        return conflictMerge;
    }

    /** @return Conflict new. */
    public long getConflictNew() {
        return conflictNew;
    }

    /** @return Conflict old. */
    public long getConflictOld() {
        return conflictOld;
    }
}
