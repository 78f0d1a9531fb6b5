package org.melvalia.grid.dr;

/**
 * Receiver hub input metrics: batches received from sender hubs.
 */
public interface DrReceiverInMetrics {
    /** @return Batches received. */
    public long batchesReceived();

    /** @return Entries received. */
    public long entriesReceived();

    /** @return Bytes received. */
    public long bytesReceived();

    /** @return Size of the messages being processed, bytes. */
    public long messageQueueSizeBytes();
}
