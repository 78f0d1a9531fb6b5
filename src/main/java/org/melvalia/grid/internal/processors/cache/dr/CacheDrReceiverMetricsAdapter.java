/*
 * Thread-safe counters for a receiving cache: how many replicated entries arrived and how each
 * update conflict was settled. Package-private callbacks increment the atomic counters as entries
 * arrive and conflicts resolve. Public getters read the counters without locking. copy() takes a
 * snapshot that later increments do not reach.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.melvalia.grid.cache.dr.CacheDrReceiverMetrics;

/**
 * Receiver metrics of a replicated cache.
 */
public class CacheDrReceiverMetricsAdapter implements CacheDrReceiverMetrics, Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Entries received. */
    private final AtomicLong entriesReceived = new AtomicLong();

    /** Conflicts resolved with the new value. */
    private final AtomicLong conflictNew = new AtomicLong();

    /** Conflicts resolved with the old value. */
    private final AtomicLong conflictOld = new AtomicLong();

    /** Conflicts resolved with a merge. */
    private final AtomicLong conflictMerge = new AtomicLong();

    /** {@inheritDoc} */
    @Override public long entriesReceived() {
        return entriesReceived.get();
    }

    /** {@inheritDoc} */
    @Override public long conflictNew() {
        return conflictNew.get();
    }

    /** {@inheritDoc} */
    @Override public long conflictOld() {
        return conflictOld.get();
    }

    /** {@inheritDoc} */
    @Override public long conflictMerge() {
        return conflictMerge.get();
    }

    /**
     * @param cnt Entries received.
     */
    void onEntriesReceived(int cnt) {
        // Adds the whole batch count at once. A zero count leaves the total unchanged, and a
        // negative one would lower it.
        entriesReceived.addAndGet(cnt);
    }

    /**
     * @param useNew New value used.
     * @param useOld Old value used.
     * @param merge Values merged.
     */
    void onConflictResolved(boolean useNew, boolean useOld, boolean merge) {
        // At most one counter moves per call, with precedence new, then old, then merge. For
        // example, onConflictResolved(true, false, true) counts as a new-value resolution, and
        // all-false counts nothing.
        if (useNew)
            conflictNew.incrementAndGet();
        else if (useOld)
            conflictOld.incrementAndGet();
        else if (merge)
            conflictMerge.incrementAndGet();
    }

    /**
     * @return Copy of these metrics.
     */
    CacheDrReceiverMetricsAdapter copy() {
        // Each counter is read separately, so a snapshot taken during concurrent updates may mix
        // values from slightly different moments. Each individual value is still one that its
        // counter actually held.
        CacheDrReceiverMetricsAdapter cp = new CacheDrReceiverMetricsAdapter();

        cp.entriesReceived.set(entriesReceived.get());
        cp.conflictNew.set(conflictNew.get());
        cp.conflictOld.set(conflictOld.get());
        cp.conflictMerge.set(conflictMerge.get());

        return cp;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(CacheDrReceiverMetricsAdapter.class, this);
    }
}
