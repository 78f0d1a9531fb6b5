package org.melvalia.grid.dr;

import org.apache.ignite2.mxbean.MXBeanDescription;

/**
 * Receiver hub MBean.
 */
@MXBeanDescription("MBean that provides access to the receiver hub.")
public interface DrReceiverMBean {
    /** @return Local inbound host. */
    @MXBeanDescription("Local inbound host.")
    public String getLocalInboundHost();

    /** @return Local inbound port. */
    @MXBeanDescription("Local inbound port.")
    public int getLocalInboundPort();

    /** @return Batches received from sender hubs. */
    @MXBeanDescription("Batches received from sender hubs.")
    public long getBatchesReceived();

    /** @return Entries received from sender hubs. */
    @MXBeanDescription("Entries received from sender hubs.")
    public long getEntriesReceived();

    /** @return Bytes received from sender hubs. */
    @MXBeanDescription("Bytes received from sender hubs.")
    public long getBytesReceived();

    /** @return Batches applied to the caches. */
    @MXBeanDescription("Batches applied to the caches.")
    public long getBatchesAcked();

    /** @return Entries applied to the caches. */
    @MXBeanDescription("Entries applied to the caches.")
    public long getEntriesAcked();

    /** @return Bytes applied to the caches. */
    @MXBeanDescription("Bytes applied to the caches.")
    public long getBytesAcked();
}
