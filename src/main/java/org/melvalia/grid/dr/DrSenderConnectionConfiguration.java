/*
 * Describes how a sender hub reaches one remote data center: which receiver hubs to dial, from
 * which local address, and how to pick among them. It also sets whether to wait for
 * acknowledgements, which source data centers to leave out, and where unsent batches are kept.
 * Setters return this for chaining and keep their arguments without checks. The store field is
 * transient, so Java serialization leaves it out.
 */
package org.melvalia.grid.dr;

import java.io.Serializable;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.melvalia.grid.dr.store.DrSenderStore;

/**
 * Sender hub connection to one remote data center.
 */
public class DrSenderConnectionConfiguration implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** */
    private byte dataCenterId;

    /** */
    private String[] rcvAddrs;

    /** */
    private byte[] ignoredDataCenterIds;

    /** */
    private boolean awaitAck = true;

    /** */
    private DrReceiverLoadBalancingMode lbMode = DrReceiverLoadBalancingMode.DR_ROUND_ROBIN;

    /** */
    private String locOutboundHost;

    /** */
    private String locOutboundAddr;

    /** Store of this connection (in-memory store if {@code null}). */
    private transient DrSenderStore store;

    /** @return Remote data center ID. */
    public byte getDataCenterId() {
        // Zero until set, since the field has no initializer.
        return dataCenterId;
    }

    /** @param dataCenterId Remote data center ID. */
    public DrSenderConnectionConfiguration setDataCenterId(byte dataCenterId) {
        this.dataCenterId = dataCenterId;

        return this;
    }

    /** @return Receiver hub addresses ({@code host} or {@code host:port}). */
    public String[] getReceiverAddresses() {
        // Null until set; the returned array is the stored one, so writing into it changes this
        // configuration.
        return rcvAddrs;
    }

    /** @param rcvAddrs Receiver hub addresses. */
    public DrSenderConnectionConfiguration setReceiverAddresses(String... rcvAddrs) {
        // Varargs keep the passed array itself, so a caller that later edits its array changes the
        // addresses here.
        this.rcvAddrs = rcvAddrs;

        return this;
    }

    /** @return Data centers whose updates are not sent to this one. */
    public byte[] getIgnoredDataCenterIds() {
        return ignoredDataCenterIds;
    }

    /** @param ignoredDataCenterIds Ignored data centers. */
    public DrSenderConnectionConfiguration setIgnoredDataCenterIds(byte... ignoredDataCenterIds) {
        // The array is kept as passed; calling with no arguments stores an empty array, not null.
        this.ignoredDataCenterIds = ignoredDataCenterIds;

        return this;
    }

    /** @return Whether each batch waits for the receiver's acknowledgement. */
    public boolean isAwaitAcknowledge() {
        // True unless turned off, from the field initializer.
        return awaitAck;
    }

    /** @param awaitAck Whether each batch waits for the receiver's acknowledgement. */
    public DrSenderConnectionConfiguration setAwaitAcknowledge(boolean awaitAck) {
        this.awaitAck = awaitAck;

        return this;
    }

    /** @return Receiver hub load balancing mode. */
    public DrReceiverLoadBalancingMode getLoadBalancingMode() {
        // DR_ROUND_ROBIN unless changed.
        return lbMode;
    }

    /** @param lbMode Receiver hub load balancing mode. */
    public DrSenderConnectionConfiguration setLoadBalancingMode(DrReceiverLoadBalancingMode lbMode) {
        this.lbMode = lbMode;

        return this;
    }

    /** @return Local outbound host. */
    public String getLocalOutboundHost() {
        return locOutboundHost;
    }

    /** @param locOutboundHost Local outbound host. */
    public DrSenderConnectionConfiguration setLocalOutboundHost(String locOutboundHost) {
        this.locOutboundHost = locOutboundHost;

        return this;
    }

    /** @return Local outbound address ({@code host}, {@code host:port} or {@code host:from..to}). */
    public String getLocalOutboundAddress() {
        return locOutboundAddr;
    }

    /** @param locOutboundAddr Local outbound address. */
    public DrSenderConnectionConfiguration setLocalOutboundAddress(String locOutboundAddr) {
        this.locOutboundAddr = locOutboundAddr;

        return this;
    }

    /** @return Store of this connection, {@code null} for the in-memory store. */
    public DrSenderStore getStore() {
        // After this object is deserialized the store is null again because the field is
        // transient, which selects the in-memory store.
        return store;
    }

    /** @param store Store of this connection. */
    public DrSenderConnectionConfiguration setStore(DrSenderStore store) {
        this.store = store;

        return this;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(DrSenderConnectionConfiguration.class, this);
    }
}
