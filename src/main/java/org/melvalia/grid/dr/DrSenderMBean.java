package org.melvalia.grid.dr;

import org.apache.ignite2.mxbean.MXBeanDescription;
import org.apache.ignite2.mxbean.MXBeanParametersDescriptions;
import org.apache.ignite2.mxbean.MXBeanParametersNames;

/**
 * Sender hub MBean.
 */
@MXBeanDescription("MBean that provides access to the sender hub.")
public interface DrSenderMBean {
    /** @return Batches received from data nodes. */
    @MXBeanDescription("Batches received from data nodes.")
    public long getBatchesReceived();

    /** @return Entries received from data nodes. */
    @MXBeanDescription("Entries received from data nodes.")
    public long getEntriesReceived();

    /** @return Bytes received from data nodes. */
    @MXBeanDescription("Bytes received from data nodes.")
    public long getBytesReceived();

    /** @return Batches sent to receiver hubs. */
    @MXBeanDescription("Batches sent to receiver hubs.")
    public long getBatchesSent();

    /** @return Entries sent to receiver hubs. */
    @MXBeanDescription("Entries sent to receiver hubs.")
    public long getEntriesSent();

    /** @return Bytes sent to receiver hubs. */
    @MXBeanDescription("Bytes sent to receiver hubs.")
    public long getBytesSent();

    /** @return Batches acknowledged by receiver hubs. */
    @MXBeanDescription("Batches acknowledged by receiver hubs.")
    public long getBatchesAcked();

    /** @return Entries acknowledged by receiver hubs. */
    @MXBeanDescription("Entries acknowledged by receiver hubs.")
    public long getEntriesAcked();

    /** @return Bytes acknowledged by receiver hubs. */
    @MXBeanDescription("Bytes acknowledged by receiver hubs.")
    public long getBytesAcked();

    /** @return Store size, bytes. */
    @MXBeanDescription("Store size, bytes.")
    public long getStoreSize();

    /** @param dcId Remote data center ID. */
    @MXBeanDescription("Pauses replication to a remote data center.")
    @MXBeanParametersNames("dataCenterId")
    @MXBeanParametersDescriptions("Remote data center ID.")
    public void pause(byte dcId);

    /** @param dcId Remote data center ID. */
    @MXBeanDescription("Resumes replication to a remote data center.")
    @MXBeanParametersNames("dataCenterId")
    @MXBeanParametersDescriptions("Remote data center ID.")
    public void resume(byte dcId);

    /** Pauses replication to all remote data centers. */
    @MXBeanDescription("Pauses replication to all remote data centers.")
    public void pauseAll();

    /** Resumes replication to all remote data centers. */
    @MXBeanDescription("Resumes replication to all remote data centers.")
    public void resumeAll();

    /** @param dcId Remote data center ID. */
    @MXBeanDescription("Clears the store of a remote data center.")
    @MXBeanParametersNames("dataCenterId")
    @MXBeanParametersDescriptions("Remote data center ID.")
    public void clearStore(byte dcId);
}
