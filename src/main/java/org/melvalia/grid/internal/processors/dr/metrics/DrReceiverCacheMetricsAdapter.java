/*
 * Tracks what a receiver hub gets from one source data center for one cache. It extends the output
 * adapter, so the inherited sent and acknowledged counters and the three received counters here
 * all live in one registry, for example dr.receiver.in.dc3.orders for data center 3 and cache
 * orders.
 */
package org.melvalia.grid.internal.processors.dr.metrics;

import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.processors.metric.impl.LongAdderMetric;

/**
 * Receiver hub metrics of one cache from one source data center: input and output.
 */
public class DrReceiverCacheMetricsAdapter extends DrReceiverOutMetricsAdapter {
    /** */
    final LongAdderMetric batchesRcvd = counter("BatchesReceived");

    /** */
    final LongAdderMetric entriesRcvd = counter("EntriesReceived");

    /** */
    final LongAdderMetric bytesRcvd = counter("BytesReceived");

    /**
     * @param ctx Kernal context.
     * @param dc Source data center ID.
     * @param cacheName Cache name.
     */
    public DrReceiverCacheMetricsAdapter(GridKernalContext ctx, byte dc, String cacheName) {
        super(ctx, "receiver.in.dc" + dc + '.' + cacheName, true);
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
}
