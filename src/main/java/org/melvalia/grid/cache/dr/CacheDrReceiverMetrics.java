package org.melvalia.grid.cache.dr;

/**
 * Receiver metrics of a replicated cache.
 */
public interface CacheDrReceiverMetrics {
    /**
     * @return Number of entries received from remote data centers.
     */
    public long entriesReceived();

    /**
     * @return Number of conflicts resolved with the new value.
     */
    public long conflictNew();

    /**
     * @return Number of conflicts resolved with the old value.
     */
    public long conflictOld();

    /**
     * @return Number of conflicts resolved with a merge.
     */
    public long conflictMerge();
}
