/*
 * Keeps a receiver hub's running byte count of messages in processing, in the registry
 * dr.receiver.in.
 */
package org.melvalia.grid.internal.processors.dr.metrics;

import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.processors.metric.impl.LongAdderMetric;

/**
 * Receiver hub input metrics not bound to a cache or data center.
 */
public class DrReceiverInMetricsAdapter extends DrAbstractMetricsAdapter {
    /** Size of the messages being processed, bytes. */
    private final LongAdderMetric msgQueueSize = counter("MessageQueueSizeBytes");

    /** @param ctx Kernal context. */
    public DrReceiverInMetricsAdapter(GridKernalContext ctx) {
        super(ctx, "receiver.in");
    }

    /** @param size Bytes to add (negative to subtract). */
    public void addMessageSize(int size) {
        // Callers add a message's size when it arrives and the negated size when it is done, so
        // the value is the bytes still in flight: +500, +300, -500 leaves 300.
        msgQueueSize.add(size);
    }

    /** @return Size of the messages being processed, bytes. */
    public long messageQueueSizeBytes() {
        return msgQueueSize.value();
    }
}
