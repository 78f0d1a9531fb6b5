package org.melvalia.grid.cache.dr;

/**
 * Sender metrics of a replicated cache.
 */
public interface CacheDrSenderMetrics {
    /**
     * @return Number of batches sent to sender hubs.
     */
    public int batchesSent();

    /**
     * @return Number of entries sent to sender hubs.
     */
    public long entriesSent();

    /**
     * @return Number of batches acknowledged by sender hubs.
     */
    public int batchesAcked();

    /**
     * @return Number of entries acknowledged by sender hubs.
     */
    public long entriesAcked();

    /**
     * @return Number of failed batches.
     */
    public int batchesFailed();

    /**
     * @return Number of entries filtered out by the entry filter.
     */
    public long entriesFiltered();

    /**
     * @return Size of the backup queue.
     */
    public int backupQueueSize();

    /**
     * @return Replication status.
     */
    public CacheDrStatus status();
}
