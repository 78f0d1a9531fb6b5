/*
 * Counts what the sender hub sends towards one remote data center for one cache: batches, entries
 * and bytes sent, the same three once acknowledged, failed batches, and the summed acknowledgement
 * time. Each on* method is called once per batch and adds to its counters.
 * DrSenderOutCacheMetricsAggregate later reads these counters and sums them over caches and data
 * centers.
 */
package org.melvalia.grid.internal.processors.dr.metrics;

import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.processors.metric.impl.LongAdderMetric;

/**
 * Sender hub output metrics of one cache towards one remote data center.
 */
public class DrSenderOutCacheMetricsAdapter extends DrAbstractMetricsAdapter {
    /** */
    final LongAdderMetric batchesSent = counter("BatchesSent");

    /** */
    final LongAdderMetric entriesSent = counter("EntriesSent");

    /** */
    final LongAdderMetric bytesSent = counter("BytesSent");

    /** */
    final LongAdderMetric batchesAcked = counter("BatchesAcked");

    /** */
    final LongAdderMetric entriesAcked = counter("EntriesAcked");

    /** */
    final LongAdderMetric bytesAcked = counter("BytesAcked");

    /** */
    final LongAdderMetric batchesFailed = counter("BatchesFailed");

    /** Sum of acknowledgement times, microseconds. */
    final LongAdderMetric ackTimeTotal = counter("AckTimeTotalMicros");

    /**
     * @param ctx Kernal context.
     * @param dc Remote data center ID.
     * @param cacheName Cache name.
     */
    public DrSenderOutCacheMetricsAdapter(GridKernalContext ctx, byte dc, String cacheName) {
        // The registry name joins the data center ID in decimal with the cache name, so data
        // center 2 and cache "orders" give "sender.out.dc2.orders".
        super(ctx, "sender.out.dc" + dc + '.' + cacheName);
    }

    /**
     * @param entryCnt Entries.
     * @param byteCnt Bytes.
     * @param fst Whether full state transfer.
     */
    public void onBatchSent(int entryCnt, int byteCnt, boolean fst) {
        batchesSent.increment();
        entriesSent.add(entryCnt);
        bytesSent.add(byteCnt);
    }

    /**
     * @param entryCnt Entries.
     * @param byteCnt Bytes.
     * @param dur Time from send to acknowledgement, ms.
     * @param fst Whether full state transfer.
     */
    public void onBatchAcked(int entryCnt, int byteCnt, double dur, boolean fst) {
        batchesAcked.increment();
        entriesAcked.add(entryCnt);
        bytesAcked.add(byteCnt);
        // The duration arrives in milliseconds and is stored in microseconds so the counter can
        // stay integral. The cast truncates, so 1.2345 ms adds 1234 and anything under one
        // microsecond is lost.
        ackTimeTotal.add((long)(dur * 1000));
    }

    /**
     * @param entryCnt Entries.
     * @param byteCnt Bytes.
     * @param fst Whether full state transfer.
     */
    public void onBatchFailed(int entryCnt, int byteCnt, boolean fst) {
        batchesFailed.increment();
    }
}
