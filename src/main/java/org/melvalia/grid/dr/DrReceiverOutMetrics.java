package org.melvalia.grid.dr;

/**
 * Receiver hub output metrics: batches passed to the local caches.
 */
public interface DrReceiverOutMetrics {
    /** @return Batches sent to the caches. */
    public long batchesSent();

    /** @return Entries sent to the caches. */
    public long entriesSent();

    /** @return Bytes sent to the caches. */
    public long bytesSent();

    /** @return Batches applied. */
    public long batchesAcked();

    /** @return Entries applied. */
    public long entriesAcked();

    /** @return Bytes applied. */
    public long bytesAcked();

    /** @return Average batch apply time, ms. */
    public double averageBatchAckTime();
}
