/*
 * Counts a sender hub's input for one cache: batches, entries and bytes received from data nodes,
 * entries filtered out, and batches rejected. Each counter is a LongAdder metric, so concurrent
 * updates need no locking, and the getters return the current sums.
 */
package org.melvalia.grid.internal.processors.dr.metrics;

import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.processors.metric.impl.LongAdderMetric;
import org.melvalia.grid.dr.DrSenderInMetrics;

/**
 * Sender hub input metrics of one cache.
 */
public class DrSenderInMetricsAdapter extends DrAbstractMetricsAdapter implements DrSenderInMetrics {
    /** */
    final LongAdderMetric batchesRcvd = counter("BatchesReceived");

    /** */
    final LongAdderMetric entriesRcvd = counter("EntriesReceived");

    /** */
    final LongAdderMetric bytesRcvd = counter("BytesReceived");

    /** */
    final LongAdderMetric entriesFiltered = counter("EntriesFiltered");

    /** */
    final LongAdderMetric batchesRejected = counter("BatchesRejected");

    /**
     * @param ctx Kernal context.
     * @param cacheName Cache name.
     */
    public DrSenderInMetricsAdapter(GridKernalContext ctx, String cacheName) {
        // For cache orders, the registry is dr.sender.in.orders.
        super(ctx, "sender.in." + cacheName);
    }

    /**
     * @param entryCnt Entries.
     * @param byteCnt Bytes.
     */
    public void onBatchReceived(int entryCnt, int byteCnt) {
        // Each call counts one batch and adds its entry and byte totals.
        batchesRcvd.increment();
        entriesRcvd.add(entryCnt);
        bytesRcvd.add(byteCnt);
    }

    /**
     * @param entryCnt Entries.
     * @param byteCnt Bytes.
     */
    public void onEntriesFiltered(long entryCnt, long byteCnt) {
        entriesFiltered.add(entryCnt);
    }

    /** @param fst Whether full state transfer. */
    public void onBatchRejected(boolean fst) {
        batchesRejected.increment();
    }

    /** {@inheritDoc} */
    @Override public long batchesReceived() {
        // Getters read the live counter value, which reset() on the base class sets back to zero.
        return batchesRcvd.value();
    }

    /** {@inheritDoc} */
    @Override public long entriesReceived() {
        return entriesRcvd.value();
    }

    /** {@inheritDoc} */
    @Override public long bytesReceived() {
        return bytesRcvd.value();
    }

    /** {@inheritDoc} */
    @Override public long entriesFiltered() {
        return entriesFiltered.value();
    }

    /** {@inheritDoc} */
    @Override public long batchesRejected() {
        return batchesRejected.value();
    }
}
