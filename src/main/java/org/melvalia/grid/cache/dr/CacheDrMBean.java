package org.melvalia.grid.cache.dr;

import org.apache.ignite2.mxbean.MXBeanDescription;
import org.apache.ignite2.mxbean.MXBeanParameter;

/**
 * MBean of a replicated cache.
 */
@MXBeanDescription("MBean that provides access to cache data center replication.")
public interface CacheDrMBean {
    /**
     * Pauses replication of the cache in the whole cluster.
     */
    @MXBeanDescription("Stops data center replication of the cache.")
    public void stop();

    /**
     * Resumes replication of the cache in the whole cluster.
     */
    @MXBeanDescription("Starts data center replication of the cache.")
    public void start();

    /**
     * Starts full state transfer of the cache to the given data centers.
     *
     * @param dataCenterIds Comma-separated data center IDs.
     */
    @MXBeanDescription("Starts full state transfer of the cache to the given data centers.")
    public void transferTo(
        @MXBeanParameter(name = "dataCenterIds", description = "Comma-separated data center IDs.") String dataCenterIds);

    /**
     * @return {@code True} if replication is paused.
     */
    @MXBeanDescription("Whether data center replication is paused.")
    public boolean isPaused();

    /**
     * @return Pause reason or {@code null}.
     */
    @MXBeanDescription("Reason of the pause.")
    public String getPauseReason();

    /**
     * @return Number of batches sent.
     */
    @MXBeanDescription("Number of batches sent to sender hubs.")
    public int getBatchesSent();

    /**
     * @return Number of entries sent.
     */
    @MXBeanDescription("Number of entries sent to sender hubs.")
    public long getEntriesSent();

    /**
     * @return Number of batches acknowledged.
     */
    @MXBeanDescription("Number of batches acknowledged by sender hubs.")
    public int getBatchesAcked();

    /**
     * @return Number of entries acknowledged.
     */
    @MXBeanDescription("Number of entries acknowledged by sender hubs.")
    public long getEntriesAcked();

    /**
     * @return Number of batches failed.
     */
    @MXBeanDescription("Number of failed batches.")
    public int getBatchesFailed();

    /**
     * @return Number of entries filtered.
     */
    @MXBeanDescription("Number of entries filtered out.")
    public long getEntriesFiltered();

    /**
     * @return Number of entries received.
     */
    @MXBeanDescription("Number of entries received from remote data centers.")
    public long getEntriesReceived();

    /**
     * @return Number of keys queued for replication.
     */
    @MXBeanDescription("Number of keys waiting for acknowledgement.")
    public int getQueuedKeysCount();

    /**
     * @return Number of known sender hubs.
     */
    @MXBeanDescription("Number of known sender hubs.")
    public int getSenderHubsCount();

    /**
     * @return State transfer throttle.
     */
    @MXBeanDescription("State transfer throttle in milliseconds.")
    public long getStateTransferThrottle();

    /**
     * @param throttle State transfer throttle.
     */
    @MXBeanDescription("Sets state transfer throttle in milliseconds.")
    public void setStateTransferThrottle(
        @MXBeanParameter(name = "throttle", description = "Throttle in milliseconds.") long throttle);
}
