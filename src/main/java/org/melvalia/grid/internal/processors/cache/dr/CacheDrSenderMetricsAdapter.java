/*
 * Sender-side counters and status for a replicated cache: batches and entries sent and
 * acknowledged, failed batches, filtered entries, the backup queue size and the current
 * replication status. Package-private callbacks update the atomic counters and volatile fields as
 * batches move. Getters read them without locks. copy() builds a detached snapshot. The status
 * starts as ACTIVE and changes only through onStopStateChanged.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.melvalia.grid.cache.dr.CacheDrPauseReason;
import org.melvalia.grid.cache.dr.CacheDrSenderMetrics;
import org.melvalia.grid.cache.dr.CacheDrStatus;
import org.jetbrains.annotations.Nullable;

/**
 * Sender metrics of a replicated cache.
 */
public class CacheDrSenderMetricsAdapter implements CacheDrSenderMetrics, Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Batches sent. */
    private final AtomicInteger batchesSent = new AtomicInteger();

    /** Entries sent. */
    private final AtomicLong entriesSent = new AtomicLong();

    /** Batches acknowledged. */
    private final AtomicInteger batchesAcked = new AtomicInteger();

    /** Entries acknowledged. */
    private final AtomicLong entriesAcked = new AtomicLong();

    /** Batches failed. */
    private final AtomicInteger batchesFailed = new AtomicInteger();

    /** Entries filtered. */
    private final AtomicLong entriesFiltered = new AtomicLong();

    /** Backup queue size. */
    private volatile int backupQueueSize;

    /** Status. */
    private volatile CacheDrStatus status = CacheDrStatus.ACTIVE;

    /** {@inheritDoc} */
    @Override public int batchesSent() {
        return batchesSent.get();
    }

    /** {@inheritDoc} */
    @Override public long entriesSent() {
        return entriesSent.get();
    }

    /** {@inheritDoc} */
    @Override public int batchesAcked() {
        return batchesAcked.get();
    }

    /** {@inheritDoc} */
    @Override public long entriesAcked() {
        return entriesAcked.get();
    }

    /** {@inheritDoc} */
    @Override public int batchesFailed() {
        return batchesFailed.get();
    }

    /** {@inheritDoc} */
    @Override public long entriesFiltered() {
        return entriesFiltered.get();
    }

    /** {@inheritDoc} */
    @Override public int backupQueueSize() {
        return backupQueueSize;
    }

    /** {@inheritDoc} */
    @Override public CacheDrStatus status() {
        return status;
    }

    /**
     * @param backupQueueSize Backup queue size.
     */
    void backupQueueSize(int backupQueueSize) {
        // Overwrites rather than accumulates: the caller passes the current queue size each time,
        // and readers see it through the volatile field.
        this.backupQueueSize = backupQueueSize;
    }

    /**
     * @param entries Entries in the sent batch.
     */
    void onBatchSent(int entries) {
        // The batch and entry counters are bumped separately, so a concurrent reader may briefly
        // see the batch counted before its entries are added.
        batchesSent.incrementAndGet();
        entriesSent.addAndGet(entries);
    }

    /**
     * @param entries Entries in the acknowledged batch.
     */
    void onBatchAcked(int entries) {
        // Same two-step update as onBatchSent. Acknowledged totals are kept apart from sent
        // totals, so their difference shows what is still unconfirmed.
        batchesAcked.incrementAndGet();
        entriesAcked.addAndGet(entries);
    }

    /**
     * @param entries Entries in the failed batch.
     */
    void onBatchFailed(int entries) {
        batchesFailed.incrementAndGet();
    }

    /** Callback for a filtered entry. */
    void onEntryFiltered() {
        // Called once per entry, not per batch, so it grows by one for each entry the filter
        // drops.
        entriesFiltered.incrementAndGet();
    }

    /**
     * @param reason Pause reason or {@code null}.
     * @param err Error message.
     */
    void onStopStateChanged(@Nullable CacheDrPauseReason reason, @Nullable String err) {
        // A null reason means replication resumed and restores the shared ACTIVE status. Any
        // reason builds a new status carrying that reason and the error message, which may be
        // null.
        status = reason == null ? CacheDrStatus.ACTIVE : new CacheDrStatus(reason, err);
    }

    /**
     * @return Copy of these metrics.
     */
    CacheDrSenderMetricsAdapter copy() {
        // Counters are copied one at a time, so under concurrent updates the snapshot may not
        // match any single instant. The status object is shared by reference between the original
        // and the copy.
        CacheDrSenderMetricsAdapter cp = new CacheDrSenderMetricsAdapter();

        cp.batchesSent.set(batchesSent.get());
        cp.entriesSent.set(entriesSent.get());
        cp.batchesAcked.set(batchesAcked.get());
        cp.entriesAcked.set(entriesAcked.get());
        cp.batchesFailed.set(batchesFailed.get());
        cp.entriesFiltered.set(entriesFiltered.get());
        cp.backupQueueSize = backupQueueSize;
        cp.status = status;

        return cp;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(CacheDrSenderMetricsAdapter.class, this);
    }
}
