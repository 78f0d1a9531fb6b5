/*
 * Utility cache key naming one sender hub node within one sender group, used to record that this
 * hub stopped on an error. Both parts decide equality and hashing.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;
import org.apache.ignite2.internal.processors.cache.GridCacheInternal;
import org.apache.ignite2.internal.util.typedef.internal.S;

/**
 * Utility cache key: a sender hub stopped on an error, per sender group and hub node.
 */
public class DrSenderGroupNodeStopKey implements GridCacheInternal, Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** */
    private final String groupName;

    /** */
    private final UUID nodeId;

    /**
     * @param groupName Sender group name.
     * @param nodeId Sender hub node ID.
     */
    public DrSenderGroupNodeStopKey(String groupName, UUID nodeId) {
        // Neither value is checked: equals and hashCode go through Objects, so null parts are
        // tolerated.
        this.groupName = groupName;
        this.nodeId = nodeId;
    }

    /** @return Sender group name. */
    public String groupName() {
        return groupName;
    }

    /** @return Sender hub node ID. */
    public UUID nodeId() {
        return nodeId;
    }

    /** {@inheritDoc} */
    @Override public boolean equals(Object o) {
        // A null argument fails the instanceof test and yields false.
        if (!(o instanceof DrSenderGroupNodeStopKey))
            return false;

        DrSenderGroupNodeStopKey k = (DrSenderGroupNodeStopKey)o;

        return Objects.equals(groupName, k.groupName) && Objects.equals(nodeId, k.nodeId);
    }

    /** {@inheritDoc} */
    @Override public int hashCode() {
        // Uses the same two fields as equals, so equal keys hash alike.
        return Objects.hash(groupName, nodeId);
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(DrSenderGroupNodeStopKey.class, this);
    }
}
