package org.melvalia.grid.dr;

/**
 * Sender hub output metrics: batches sent to receiver hubs.
 */
public interface DrSenderOutMetrics {
    /** @return Batches sent. */
    public long batchesSent();

    /** @return Entries sent. */
    public long entriesSent();

    /** @return Bytes sent. */
    public long bytesSent();

    /** @return Batches acknowledged. */
    public long batchesAcked();

    /** @return Entries acknowledged. */
    public long entriesAcked();

    /** @return Bytes acknowledged. */
    public long bytesAcked();

    /** @return Batches failed. */
    public long batchesFailed();

    /** @return Average time between send and acknowledgement, ms. */
    public double averageBatchAckTime();

    /** @return Store size, bytes. */
    public long storeSize();

    /** @return Full state transfer buffer size, bytes. */
    public long stateTransferBufferSize();
}
