/*
 * Counts a receiver hub's output for one cache: batches, entries and bytes sent, the same three
 * for acknowledgements, and the total apply time. The public constructor registers under
 * dr.receiver.out.<cache>, while the protected one takes a raw registry name so a subclass can
 * place these counters in its own registry. Apply times arrive in milliseconds, are summed in
 * whole microseconds, and are averaged back to milliseconds.
 */
package org.melvalia.grid.internal.processors.dr.metrics;

import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.processors.metric.impl.LongAdderMetric;
import org.melvalia.grid.dr.DrReceiverOutMetrics;

/**
 * Receiver hub output metrics of one cache.
 */
public class DrReceiverOutMetricsAdapter extends DrAbstractMetricsAdapter implements DrReceiverOutMetrics {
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

    /** Sum of apply times, microseconds. */
    final LongAdderMetric ackTimeTotal = counter("AckTimeTotalMicros");

    /**
     * @param ctx Kernal context.
     * @param cacheName Cache name.
     */
    public DrReceiverOutMetricsAdapter(GridKernalContext ctx, String cacheName) {
        // For cache orders, the registry is dr.receiver.out.orders.
        this(ctx, "receiver.out." + cacheName, true);
    }

    /**
     * @param ctx Kernal context.
     * @param regName Registry name.
     * @param ignored Distinguishes this constructor.
     */
    protected DrReceiverOutMetricsAdapter(GridKernalContext ctx, String regName, boolean ignored) {
        super(ctx, regName);
    }

    /**
     * @param entryCnt Entries.
     * @param byteCnt Bytes.
     */
    public void onBatchSent(int entryCnt, int byteCnt) {
        batchesSent.increment();
        entriesSent.add(entryCnt);
        bytesSent.add(byteCnt);
    }

    /**
     * @param entryCnt Entries.
     * @param byteCnt Bytes.
     * @param dur Apply time, ms.
     */
    public void onBatchAcked(int entryCnt, int byteCnt, double dur) {
        batchesAcked.increment();
        entriesAcked.add(entryCnt);
        bytesAcked.add(byteCnt);
        // Stored in microseconds to keep sub-millisecond precision in a long counter; 2.5 ms adds
        // 2500, and the cast drops any fraction below one microsecond.
        ackTimeTotal.add((long)(dur * 1000));
    }

    /** {@inheritDoc} */
    @Override public long batchesSent() {
        return batchesSent.value();
    }

    /** {@inheritDoc} */
    @Override public long entriesSent() {
        return entriesSent.value();
    }

    /** {@inheritDoc} */
    @Override public long bytesSent() {
        return bytesSent.value();
    }

    /** {@inheritDoc} */
    @Override public long batchesAcked() {
        return batchesAcked.value();
    }

    /** {@inheritDoc} */
    @Override public long entriesAcked() {
        return entriesAcked.value();
    }

    /** {@inheritDoc} */
    @Override public long bytesAcked() {
        return bytesAcked.value();
    }

    /** {@inheritDoc} */
    @Override public double averageBatchAckTime() {
        // Read once so that the zero check and the division use the same count.
        long n = batchesAcked.value();

        // Converts the microsecond total back to ms and divides by acknowledged batches: 2500 and
        // 1500 over two batches give 4000 / 1000.0 / 2 = 2.0 ms. With no batch acknowledged, it
        // returns 0 instead of dividing by zero.
        return n == 0 ? 0 : ackTimeTotal.value() / 1000.0 / n;
    }
}
