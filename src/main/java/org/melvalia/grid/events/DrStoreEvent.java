/*
 * Event about a sender hub store; it identifies the store by the remote data center the store
 * serves, or by null for the global store, and the event type says what happened.
 */
package org.melvalia.grid.events;

import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.events.EventAdapter;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.jetbrains.annotations.Nullable;

/**
 * Sender hub store event.
 */
public class DrStoreEvent extends EventAdapter {
    /** */
    private static final long serialVersionUID = 0L;

    /** Remote data center of the store, {@code null} for the global store. */
    private final Byte dataCenterId;

    /**
     * @param node Local node.
     * @param msg Message.
     * @param type Event type.
     * @param dataCenterId Remote data center of the store, {@code null} for the global store.
     */
    public DrStoreEvent(ClusterNode node, String msg, int type, @Nullable Byte dataCenterId) {
        super(node, msg, type);

        this.dataCenterId = dataCenterId;
    }

    /** @return Remote data center of the store, {@code null} for the global store. */
    @Nullable public Byte dataCenterId() {
        // Callers must test for null before unboxing, since the global store has no data center
        // ID.
        return dataCenterId;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(DrStoreEvent.class, this, "parent", super.toString());
    }
}
