/*
 * A serializable snapshot of one cache's replication sender counters: batches sent, acknowledged
 * and failed, and entries sent, acknowledged and filtered. They are copied once from GridDr at
 * construction, so the object can be shipped to a management client.
 */
package org.melvalia.grid.internal.visor.dr;

import java.io.Serializable;
import org.melvalia.grid.GridDr;
import org.melvalia.grid.cache.dr.CacheDrSenderMetrics;

/**
 * Sender metrics of a cache on a node.
 */
public class VisorDrSenderCacheMetrics implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Batches sent. */
    private final int batchesSent;

    /** Batches acked. */
    private final int batchesAcked;

    /** Batches failed. */
    private final int batchesFailed;

    /** Entries sent. */
    private final long entriesSent;

    /** Entries acked. */
    private final long entriesAcked;

    /** Entries filtered. */
    private final long entriesFiltered;

    /**
     * @param dr Data center replication facade.
     * @param cacheName Cache name.
     * @throws IllegalStateException If the cache does not send.
     */
    public VisorDrSenderCacheMetrics(GridDr dr, String cacheName) {
        // A null result is taken to mean that the cache is not a sender on this node.
        CacheDrSenderMetrics m = dr.senderCacheMetrics(cacheName);

        // Failing here means no object with all-zero counters is built for a cache that does not
        // send.
        if (m == null)
            throw new IllegalStateException("Cache is not a sender cache: " + cacheName);

        // There is no cast here, so the source's batch counters already fit in an int, unlike the
        // hub metrics, which narrow longs.
        batchesSent = m.batchesSent();
        batchesAcked = m.batchesAcked();
        batchesFailed = m.batchesFailed();
        // The entry counters stay long.
        entriesSent = m.entriesSent();
        entriesAcked = m.entriesAcked();
        // Each counter is read by its own call, so the six values are not guaranteed to come from
        // one instant.
        entriesFiltered = m.entriesFiltered();
    }

    /** @return Batches sent. */
    public int getBatchesSent() {
        return batchesSent;
    }

    /** @return Batches acked. */
    public int getBatchesAcked() {
        return batchesAcked;
    }

    /** @return Batches failed. */
    public int getBatchesFailed() {
        return batchesFailed;
    }

    /** @return Entries sent. */
    public long getEntriesSent() {
        return entriesSent;
    }

    /** @return Entries acked. */
    public long getEntriesAcked() {
        return entriesAcked;
    }

    /** @return Entries filtered. */
    public long getEntriesFiltered() {
        return entriesFiltered;
    }
}
