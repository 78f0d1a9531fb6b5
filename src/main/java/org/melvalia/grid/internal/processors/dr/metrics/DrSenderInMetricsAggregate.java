/*
 * Adds up several DrSenderInMetrics into plain long fields and exposes the totals through the same
 * interface, so an overall view reads like one cache's metrics. Each source is sampled once, when
 * it is passed to aggregate().
 */
package org.melvalia.grid.internal.processors.dr.metrics;

import org.melvalia.grid.dr.DrSenderInMetrics;
import org.jetbrains.annotations.Nullable;

/**
 * Sum of sender hub input metrics.
 */
public class DrSenderInMetricsAggregate implements DrSenderInMetrics {
    /** */
    private long batchesRcvd;

    /** */
    private long entriesRcvd;

    /** */
    private long bytesRcvd;

    /** */
    private long entriesFiltered;

    /** */
    private long batchesRejected;

    /** */
    public DrSenderInMetricsAggregate() {
        // No-op.
    }

    /** @param m Metrics or {@code null}. */
    public DrSenderInMetricsAggregate(@Nullable DrSenderInMetrics m) {
        // Fields start at zero, so a null argument yields an aggregate of all zeros.
        aggregate(m);
    }

    /** @param m Metrics to add or {@code null}. */
    public void aggregate(@Nullable DrSenderInMetrics m) {
        // A null source is skipped, so missing metrics add nothing.
        if (m == null)
            return;

        // Each getter of the source is read once and added; for example, sources with 10 and 15
        // batches received give 25.
        batchesRcvd += m.batchesReceived();
        entriesRcvd += m.entriesReceived();
        bytesRcvd += m.bytesReceived();
        entriesFiltered += m.entriesFiltered();
        batchesRejected += m.batchesRejected();
    }

    /** {@inheritDoc} */
    @Override public long batchesReceived() {
        return batchesRcvd;
    }

    /** {@inheritDoc} */
    @Override public long entriesReceived() {
        return entriesRcvd;
    }

    /** {@inheritDoc} */
    @Override public long bytesReceived() {
        return bytesRcvd;
    }

    /** {@inheritDoc} */
    @Override public long entriesFiltered() {
        return entriesFiltered;
    }

    /** {@inheritDoc} */
    @Override public long batchesRejected() {
        return batchesRejected;
    }
}
