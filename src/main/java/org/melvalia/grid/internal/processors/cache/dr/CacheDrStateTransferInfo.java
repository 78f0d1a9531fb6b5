/*
 * Holds one cache's full state transfer record as kept in the utility cache. The three-argument
 * constructor sets the fixed part (initiator, sync flag, stop info). The incremental constructor
 * chains to it with sync false and no stop info, then fills transfer ID, topology version,
 * activation time, partitions and snapshot ID and stamps the start time. The copy constructor goes
 * through the incremental one and then restores start time and entry count. The partitions and
 * entry count are the only fields changed after construction, through setters that return this for
 * chaining.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import org.apache.ignite2.internal.processors.affinity.AffinityTopologyVersion;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.lang.IgniteUuid;
import org.jetbrains.annotations.Nullable;

/**
 * Full state transfer info, kept in the utility cache.
 */
public class CacheDrStateTransferInfo implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** ID of the node that started the transfer. */
    private final UUID initiatorId;

    /** Synchronous transfer flag. */
    private final boolean sync;

    /** Stop info, {@code null} while the transfer is active. */
    private final CacheDrPauseInfo stopInfo;

    /** Incremental mode: transfer ID, topology version, cluster activation time, start time, snapshot ID. */
    private IgniteUuid id;

    /** */
    private AffinityTopologyVersion topVer;

    /** */
    private long gridActivationTime;

    /** */
    private long startTime;

    /** */
    private Long snapshotId;

    /** Incremental mode: partitions not transferred yet, entries transferred. */
    private Map<Integer, UUID> parts;

    /** */
    private long entryCnt;

    /**
     * Incremental mode.
     *
     * @param id Transfer ID.
     * @param topVer Topology version.
     * @param initiatorId Initiator.
     * @param gridActivationTime Cluster activation time.
     * @param parts Partitions to transfer.
     * @param snapshotId Snapshot ID.
     */
    public CacheDrStateTransferInfo(IgniteUuid id, AffinityTopologyVersion topVer, UUID initiatorId,
        long gridActivationTime, Map<Integer, UUID> parts, @Nullable Long snapshotId) {
        // The incremental form always records sync as false and stop info as null, whatever the
        // caller intends.
        this(initiatorId, false, null);

        this.id = id;
        this.topVer = topVer;
        this.gridActivationTime = gridActivationTime;
        this.parts = parts;
        this.snapshotId = snapshotId;

        // Local wall-clock milliseconds at construction, so two nodes building the same record get
        // different start times unless one copies the other.
        startTime = System.currentTimeMillis();
    }

    /**
     * @param o Info to copy.
     */
    public CacheDrStateTransferInfo(CacheDrStateTransferInfo o) {
        // The source's sync flag and stop info are not carried over: the copy always has false and
        // null. The partitions map is the same instance, so a change made through either object's
        // map is seen by both until partitions(...) replaces one of them.
        this(o.id, o.topVer, o.initiatorId, o.gridActivationTime, o.parts, o.snapshotId);

        // Without these two lines the copy would have its own construction time and an entry count
        // of zero.
        startTime = o.startTime;
        entryCnt = o.entryCnt;
    }

    /** @return Transfer ID. */
    public IgniteUuid id() {
        return id;
    }

    /** @return Cluster activation time. */
    public long gridActivationTime() {
        return gridActivationTime;
    }

    /** @return Start time. */
    public long startTime() {
        return startTime;
    }

    /** @return Snapshot ID. */
    @Nullable public Long snapshotId() {
        return snapshotId;
    }

    /** @return Partitions not transferred yet. */
    public Map<Integer, UUID> partitions() {
        return parts;
    }

    /**
     * @param parts Partitions not transferred yet.
     * @return {@code this}.
     */
    public CacheDrStateTransferInfo partitions(Map<Integer, UUID> parts) {
        // Stores the caller's map as is, with no copy, so later changes to it show through
        // partitions().
        this.parts = parts;

        return this;
    }

    /** @return Entries transferred. */
    public long entryCount() {
        return entryCnt;
    }

    /**
     * @param entryCnt Entries transferred.
     * @return {@code this}.
     */
    public CacheDrStateTransferInfo entryCount(long entryCnt) {
        this.entryCnt = entryCnt;

        return this;
    }

    /**
     * @param initiatorId ID of the node that started the transfer.
     * @param sync Synchronous transfer flag.
     * @param stopInfo Stop info, {@code null} while the transfer is active.
     */
    public CacheDrStateTransferInfo(UUID initiatorId, boolean sync, @Nullable CacheDrPauseInfo stopInfo) {
        this.initiatorId = initiatorId;
        this.sync = sync;
        this.stopInfo = stopInfo;
    }

    /**
     * @return ID of the node that started the transfer.
     */
    public UUID initiatorId() {
        return initiatorId;
    }

    /**
     * @return Synchronous transfer flag.
     */
    public boolean sync() {
        return sync;
    }

    /**
     * @return Stop info, {@code null} while the transfer is active.
     */
    @Nullable public CacheDrPauseInfo stopInfo() {
        return stopInfo;
    }

    /** {@inheritDoc} */
    @Override public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof CacheDrStateTransferInfo))
            return false;

        CacheDrStateTransferInfo that = (CacheDrStateTransferInfo)o;

        // Topology version, activation time, start time and snapshot ID take no part, so two
        // records that differ only there are equal.
        return sync == that.sync && Objects.equals(initiatorId, that.initiatorId) &&
            Objects.equals(stopInfo, that.stopInfo) && Objects.equals(id, that.id) && Objects.equals(parts, that.parts) &&
            entryCnt == that.entryCnt;
    }

    /** {@inheritDoc} */
    @Override public int hashCode() {
        // Hashes a subset of the fields equals compares, so equal records always hash alike.
        return Objects.hash(initiatorId, sync, stopInfo);
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(CacheDrStateTransferInfo.class, this);
    }
}
