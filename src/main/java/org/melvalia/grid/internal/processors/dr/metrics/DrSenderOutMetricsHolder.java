/*
 * Exposes an aggregate through the DrSenderOutMetrics interface, adding store size and full state
 * transfer buffer size. Those two are set through their own setters and read 0 until set. The
 * getters read the aggregate's fields on every call and keep no copies.
 */
package org.melvalia.grid.internal.processors.dr.metrics;

import org.melvalia.grid.dr.DrSenderOutMetrics;
import org.jetbrains.annotations.Nullable;

/**
 * Sender hub output metrics snapshot.
 */
public class DrSenderOutMetricsHolder implements DrSenderOutMetrics {
    /** */
    private final DrSenderOutCacheMetricsAggregate agg;

    /** */
    private long storeSize;

    /** */
    private long fstBufSize;

    /** @param m Metrics of one cache or {@code null}. */
    public DrSenderOutMetricsHolder(@Nullable DrSenderOutCacheMetricsAdapter m) {
        // The single-cache form builds a private aggregate, and a null adapter leaves every count
        // at zero.
        agg = new DrSenderOutCacheMetricsAggregate();

        agg.aggregate(m);
    }

    /** @param agg Aggregate. */
    public DrSenderOutMetricsHolder(DrSenderOutCacheMetricsAggregate agg) {
        // The aggregate is shared, not copied, so later aggregate calls on it show through this
        // holder.
        this.agg = agg;
    }

    /** @param storeSize Store size, bytes. */
    public void storeSize(long storeSize) {
        this.storeSize = storeSize;
    }

    /** @param fstBufSize Full state transfer buffer size, bytes. */
    public void stateTransferBufferSize(long fstBufSize) {
        this.fstBufSize = fstBufSize;
    }

    /** {@inheritDoc} */
    @Override public long batchesSent() {
        return agg.batchesSent;
    }

    /** {@inheritDoc} */
    @Override public long entriesSent() {
        return agg.entriesSent;
    }

    /** {@inheritDoc} */
    @Override public long bytesSent() {
        return agg.bytesSent;
    }

    /** {@inheritDoc} */
    @Override public long batchesAcked() {
        return agg.batchesAcked;
    }

    /** {@inheritDoc} */
    @Override public long entriesAcked() {
        return agg.entriesAcked;
    }

    /** {@inheritDoc} */
    @Override public long bytesAcked() {
        return agg.bytesAcked;
    }

    /** {@inheritDoc} */
    @Override public long batchesFailed() {
        return agg.batchesFailed;
    }

    /** {@inheritDoc} */
    @Override public double averageBatchAckTime() {
        // The total is kept in microseconds, so dividing by 1000 gives milliseconds before
        // averaging: 3 batches totalling 4500 µs give 4.5 / 3 = 1.5 ms. With no acknowledged
        // batches it returns 0 instead of dividing by zero.
        return agg.batchesAcked == 0 ? 0 : agg.ackTimeTotal / 1000.0 / agg.batchesAcked;
    }

    /** {@inheritDoc} */
    @Override public long storeSize() {
        return storeSize;
    }

    /** {@inheritDoc} */
    @Override public long stateTransferBufferSize() {
        return fstBufSize;
    }
}
