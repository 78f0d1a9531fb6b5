/*
 * Holds plain long sums of the adapter counters. Each aggregate call adds one read of every
 * counter of one adapter, so calling it for several caches or data centers gives their totals.
 * DrSenderOutMetricsHolder reads these fields directly.
 */
package org.melvalia.grid.internal.processors.dr.metrics;

import org.jetbrains.annotations.Nullable;

/**
 * Sum of sender hub output metrics over caches and data centers.
 */
public class DrSenderOutCacheMetricsAggregate {
    /** */
    long batchesSent;

    /** */
    long entriesSent;

    /** */
    long bytesSent;

    /** */
    long batchesAcked;

    /** */
    long entriesAcked;

    /** */
    long bytesAcked;

    /** */
    long batchesFailed;

    /** */
    long ackTimeTotal;

    /** @param m Metrics to add or {@code null}. */
    public void aggregate(@Nullable DrSenderOutCacheMetricsAdapter m) {
        // A null adapter adds nothing, so callers can pass metrics that were never created.
        if (m == null)
            return;

        batchesSent += m.batchesSent.value();
        entriesSent += m.entriesSent.value();
        bytesSent += m.bytesSent.value();
        batchesAcked += m.batchesAcked.value();
        entriesAcked += m.entriesAcked.value();
        bytesAcked += m.bytesAcked.value();
        batchesFailed += m.batchesFailed.value();
        ackTimeTotal += m.ackTimeTotal.value();
    }
}
