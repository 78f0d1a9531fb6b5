/*
 * Event recording that replication to one remote data center was paused or resumed; the event type
 * tells which, and the only extra field is that data center's ID.
 */
package org.melvalia.grid.events;

import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.events.EventAdapter;
import org.apache.ignite2.internal.util.typedef.internal.S;

/**
 * Replication to a remote data center paused or resumed.
 */
public class DrRemoteDcReplicationEvent extends EventAdapter {
    /** */
    private static final long serialVersionUID = 0L;

    /** */
    private final byte dataCenterId;

    /**
     * @param node Local node.
     * @param msg Message.
     * @param type Event type.
     * @param dataCenterId Remote data center ID.
     */
    public DrRemoteDcReplicationEvent(ClusterNode node, String msg, int type, byte dataCenterId) {
        super(node, msg, type);

        this.dataCenterId = dataCenterId;
    }

    /** @return Remote data center ID. */
    public byte dataCenterId() {
        return dataCenterId;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        // The output adds dataCenterId to the parent's text.
        return S.toString(DrRemoteDcReplicationEvent.class, this, "parent", super.toString());
    }
}
