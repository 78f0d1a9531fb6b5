/*
 * Adds up the received counters of several per-cache, per-data-center receiver adapters into plain
 * fields, which DrReceiverInMetricsHolder in the same package reads directly.
 */
package org.melvalia.grid.internal.processors.dr.metrics;

import org.jetbrains.annotations.Nullable;

/**
 * Sum of receiver hub input metrics over caches and data centers.
 */
public class DrReceiverInCacheMetricsAggregate {
    /** */
    long batchesRcvd;

    /** */
    long entriesRcvd;

    /** */
    long bytesRcvd;

    /** */
    public DrReceiverInCacheMetricsAggregate() {
        // No-op.
    }

    /** @param m Metrics or {@code null}. */
    public DrReceiverInCacheMetricsAggregate(@Nullable DrReceiverCacheMetricsAdapter m) {
        aggregate(m);
    }

    /** @param m Metrics to add or {@code null}. */
    public void aggregate(@Nullable DrReceiverCacheMetricsAdapter m) {
        // A null adapter adds nothing, so callers can pass lookups that found no metrics.
        if (m == null)
            return;

        // Each counter is read once, at the time of the call; later growth of the adapter is not
        // reflected.
        batchesRcvd += m.batchesRcvd.value();
        entriesRcvd += m.entriesRcvd.value();
        bytesRcvd += m.bytesRcvd.value();
    }
}
