/*
 * Exposes receiver input metrics through the public interface. The summed counters come from an
 * aggregate, and the queue size is set separately through messageQueueSizeBytes(long).
 */
package org.melvalia.grid.internal.processors.dr.metrics;

import org.melvalia.grid.dr.DrReceiverInMetrics;

/**
 * Receiver hub input metrics snapshot.
 */
public class DrReceiverInMetricsHolder implements DrReceiverInMetrics {
    /** */
    private final DrReceiverInCacheMetricsAggregate agg;

    /** */
    private long msgQueueSize;

    /** @param agg Aggregate. */
    public DrReceiverInMetricsHolder(DrReceiverInCacheMetricsAggregate agg) {
        // The aggregate is kept by reference, so aggregate() calls made on it after construction
        // show up in the getters.
        this.agg = agg;
    }

    /** @param msgQueueSize Size of the messages being processed, bytes. */
    public void messageQueueSizeBytes(long msgQueueSize) {
        // Defaults to 0 until set.
        this.msgQueueSize = msgQueueSize;
    }

    /** {@inheritDoc} */
    @Override public long batchesReceived() {
        return agg.batchesRcvd;
    }

    /** {@inheritDoc} */
    @Override public long entriesReceived() {
        return agg.entriesRcvd;
    }

    /** {@inheritDoc} */
    @Override public long bytesReceived() {
        return agg.bytesRcvd;
    }

    /** {@inheritDoc} */
    @Override public long messageQueueSizeBytes() {
        return msgQueueSize;
    }
}
