/*
 * Event a hub records when a receiver hub of a remote data center connects or disconnects. It
 * holds that hub's address, the remote data center ID and how many of that data center's receiver
 * hubs are connected at the time of the event.
 */
package org.melvalia.grid.events;

import java.net.InetSocketAddress;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.events.EventAdapter;
import org.apache.ignite2.internal.util.typedef.internal.S;

/**
 * Receiver hub of a remote data center connected or disconnected.
 */
public class DrRemoteDcNodeEvent extends EventAdapter {
    /** */
    private static final long serialVersionUID = 0L;

    /** */
    private final InetSocketAddress rmtAddr;

    /** */
    private final byte dataCenterId;

    /** */
    private final int connNodeCnt;

    /**
     * @param node Local node.
     * @param msg Message.
     * @param type Event type.
     * @param rmtAddr Receiver hub address.
     * @param dataCenterId Remote data center ID.
     * @param connNodeCnt Receiver hubs of that data center connected now.
     */
    public DrRemoteDcNodeEvent(ClusterNode node, String msg, int type, InetSocketAddress rmtAddr,
        byte dataCenterId, int connNodeCnt) {
        // Here msg comes before type, matching EventAdapter, unlike the update events.
        super(node, msg, type);

        this.rmtAddr = rmtAddr;
        this.dataCenterId = dataCenterId;
        // The count is a snapshot taken when the event is built and does not follow later connects
        // or disconnects.
        this.connNodeCnt = connNodeCnt;
    }

    /** @return Receiver hub address. */
    public InetSocketAddress remoteAddress() {
        return rmtAddr;
    }

    /** @return Remote data center ID. */
    public byte dataCenterId() {
        return dataCenterId;
    }

    /** @return Receiver hubs of that data center connected now. */
    public int connectedNodesCount() {
        return connNodeCnt;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(DrRemoteDcNodeEvent.class, this, "parent", super.toString());
    }
}
