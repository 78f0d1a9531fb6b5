package org.melvalia.grid.dr;

/**
 * Sender hub input metrics: batches taken from data nodes.
 */
public interface DrSenderInMetrics {
    /** @return Batches received from data nodes. */
    public long batchesReceived();

    /** @return Entries received from data nodes. */
    public long entriesReceived();

    /** @return Bytes received from data nodes. */
    public long bytesReceived();

    /** @return Entries that no remote data center takes. */
    public long entriesFiltered();

    /** @return Batches rejected. */
    public long batchesRejected();
}
