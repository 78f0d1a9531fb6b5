/*
 * Event a receiver hub records for one batch from a sender data center. It names the batch ID, the
 * peer hub address, the source and local data center IDs, the cache and, when known, the
 * replicated entries. All fields are set once in the constructor and only read by the getters.
 */
package org.melvalia.grid.events;

import java.net.InetSocketAddress;
import java.util.List;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.events.EventAdapter;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.lang.IgniteUuid;
import org.jetbrains.annotations.Nullable;

/**
 * Receiver hub batch received, acknowledged, applied or failed.
 */
public class DrReceiverUpdateEvent extends EventAdapter {
    /** */
    private static final long serialVersionUID = 0L;

    /** */
    private final IgniteUuid reqId;

    /** */
    private final InetSocketAddress rmtAddr;

    /** */
    private final Byte srcDataCenterId;

    /** */
    private final byte dstDataCenterId;

    /** */
    private final String cacheName;

    /** */
    private final List<DrUpdateEntry> entries;

    /**
     * @param node Local node.
     * @param type Event type.
     * @param msg Message.
     * @param reqId Batch ID.
     * @param rmtAddr Peer hub address.
     * @param srcDataCenterId Sender (source) data center ID.
     * @param dstDataCenterId Local (target) data center ID.
     * @param cacheName Cache name.
     * @param entries Entries of the batch, if known.
     */
    public DrReceiverUpdateEvent(ClusterNode node, int type, String msg, IgniteUuid reqId,
        @Nullable InetSocketAddress rmtAddr, Byte srcDataCenterId, byte dstDataCenterId, String cacheName,
        @Nullable List<DrUpdateEntry> entries) {
        // The constructor takes type before msg but hands them to EventAdapter as msg then type,
        // so callers must follow this parameter order, which differs from the cache events.
        super(node, msg, type);

        this.reqId = reqId;
        this.rmtAddr = rmtAddr;
        // The source ID is a boxed Byte, unlike the primitive local ID, and is kept and returned
        // as passed.
        this.srcDataCenterId = srcDataCenterId;
        this.dstDataCenterId = dstDataCenterId;
        this.cacheName = cacheName;
        // The list is kept as passed and is null when the entries are not known.
        this.entries = entries;
    }

    /** @return Batch ID. */
    public IgniteUuid requestId() {
        return reqId;
    }

    /** @return Peer hub address. */
    @Nullable public InetSocketAddress remoteAddress() {
        return rmtAddr;
    }

    /** @return Sender (source) data center ID. */
    public Byte srcDataCenterId() {
        return srcDataCenterId;
    }

    /** @return Local (target) data center ID. */
    public byte dstDataCenterId() {
        return dstDataCenterId;
    }

    /** @return Cache name. */
    public String cacheName() {
        return cacheName;
    }

    /** @return Entries of the batch, if known. */
    @Nullable public List<DrUpdateEntry> entries() {
        return entries;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(DrReceiverUpdateEvent.class, this, "parent", super.toString());
    }
}
