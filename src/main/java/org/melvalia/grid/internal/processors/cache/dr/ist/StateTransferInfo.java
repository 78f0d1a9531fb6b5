/*
 * Records one active state transfer on this node: its key, cache ID, start time, optional snapshot
 * ID and a bit set marking which partitions still need to be transferred. Everything except the
 * bit set is fixed at construction. Callers change the pending partitions directly through the
 * returned bit set.
 */
package org.melvalia.grid.internal.processors.cache.dr.ist;

import java.util.BitSet;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrStateTransferKey;
import org.jetbrains.annotations.Nullable;

/**
 * Local view of an active state transfer: the partitions still to transfer.
 */
public class StateTransferInfo {
    /** Key. */
    private final CacheDrStateTransferKey key;

    /** Cache ID. */
    private final int cacheId;

    /** Partitions not transferred yet. */
    private final BitSet pendingParts;

    /** Start time. */
    private final long startTime;

    /** Snapshot ID. */
    private final Long snapshotId;

    /**
     * @param key Key.
     * @param cacheId Cache ID.
     * @param parts Partitions count.
     * @param startTime Start time.
     * @param snapshotId Snapshot ID.
     */
    public StateTransferInfo(CacheDrStateTransferKey key, int cacheId, int parts, long startTime,
        @Nullable Long snapshotId) {
        this.key = key;
        this.cacheId = cacheId;
        this.startTime = startTime;
        // The snapshot ID may be null, which means the transfer has no snapshot tied to it.
        this.snapshotId = snapshotId;

        // The parts argument only sizes the bit set. Every bit starts clear, so no partition
        // counts as pending until a caller sets its bit.
        pendingParts = new BitSet(parts);
    }

    /** @return Key. */
    public CacheDrStateTransferKey key() {
        return key;
    }

    /** @return Cache ID. */
    public int cacheId() {
        return cacheId;
    }

    /** @return Partitions not transferred yet. */
    public BitSet pendingParts() {
        // This returns the object's own bit set, so setting or clearing bits through it changes
        // what this object records as pending.
        return pendingParts;
    }

    /** @return Start time. */
    public long startTime() {
        return startTime;
    }

    /** @return Snapshot ID. */
    @Nullable public Long snapshotId() {
        return snapshotId;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        // The string output is built from this class's fields, including the pending bit set.
        return S.toString(StateTransferInfo.class, this);
    }
}
