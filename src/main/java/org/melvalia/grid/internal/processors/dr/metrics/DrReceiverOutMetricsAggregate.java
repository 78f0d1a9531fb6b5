/*
 * Sums several DrReceiverOutMetrics into plain fields and answers the same interface, so a total
 * reads like a single cache's metrics. Counts are added directly. The average apply time is
 * rebuilt from each source's average times its acknowledged batch count, which keeps the combined
 * average weighted by batches.
 */
package org.melvalia.grid.internal.processors.dr.metrics;

import org.melvalia.grid.dr.DrReceiverOutMetrics;
import org.jetbrains.annotations.Nullable;

/**
 * Sum of receiver hub output metrics.
 */
public class DrReceiverOutMetricsAggregate implements DrReceiverOutMetrics {
    /** */
    private long batchesSent;

    /** */
    private long entriesSent;

    /** */
    private long bytesSent;

    /** */
    private long batchesAcked;

    /** */
    private long entriesAcked;

    /** */
    private long bytesAcked;

    /** Sum of apply times, ms. */
    private double ackTimeTotal;

    /** */
    public DrReceiverOutMetricsAggregate() {
        // No-op.
    }

    /** @param m Metrics or {@code null}. */
    public DrReceiverOutMetricsAggregate(@Nullable DrReceiverOutMetrics m) {
        aggregate(m);
    }

    /** @param m Metrics to add or {@code null}. */
    public void aggregate(@Nullable DrReceiverOutMetrics m) {
        // Null sources add nothing.
        if (m == null)
            return;

        batchesSent += m.batchesSent();
        entriesSent += m.entriesSent();
        bytesSent += m.bytesSent();
        batchesAcked += m.batchesAcked();
        entriesAcked += m.entriesAcked();
        bytesAcked += m.bytesAcked();
        // Weights by batches: a source averaging 2.0 ms over 2 batches adds 4.0, one averaging 5.0
        // ms over 1 batch adds 5.0, and the combined average is 9.0 / 3 = 3.0 ms.
        ackTimeTotal += m.averageBatchAckTime() * m.batchesAcked();
    }

    /** {@inheritDoc} */
    @Override public long batchesSent() {
        return batchesSent;
    }

    /** {@inheritDoc} */
    @Override public long entriesSent() {
        return entriesSent;
    }

    /** {@inheritDoc} */
    @Override public long bytesSent() {
        return bytesSent;
    }

    /** {@inheritDoc} */
    @Override public long batchesAcked() {
        return batchesAcked;
    }

    /** {@inheritDoc} */
    @Override public long entriesAcked() {
        return entriesAcked;
    }

    /** {@inheritDoc} */
    @Override public long bytesAcked() {
        return bytesAcked;
    }

    /** {@inheritDoc} */
    @Override public double averageBatchAckTime() {
        // Zero when no batch was acknowledged, which avoids a division by zero.
        return batchesAcked == 0 ? 0 : ackTimeTotal / batchesAcked;
    }
}
