/*
 * Holds the outcome of one state transfer for the utility cache, in one of two modes. The
 * three-argument constructor covers the full-state mode: nodes to notify, data nodes still working
 * and an error. The incremental constructor reuses it with no pending nodes and no error, then
 * sets an explicit done flag, pause info and entry count. done() picks the mode by whether that
 * flag was set.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.jetbrains.annotations.Nullable;

/**
 * Full state transfer result, kept in the utility cache.
 */
public class CacheDrStateTransferResultInfo implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** Nodes waiting for the result. */
    private final Set<UUID> listeners;

    /** Data nodes that have not finished their part yet. */
    private final Set<UUID> pending;

    /** Error message, {@code null} if none. */
    private final String err;

    /**
     * @param listeners Nodes waiting for the result.
     * @param pending Data nodes that have not finished their part yet.
     * @param err Error message, {@code null} if none.
     */
    public CacheDrStateTransferResultInfo(Collection<UUID> listeners, Collection<UUID> pending, @Nullable String err) {
        // Both are copied into hash sets, so duplicate node IDs collapse; listeners() returns the
        // live set, which callers may change.
        this.listeners = new HashSet<>(listeners);
        this.pending = new HashSet<>(pending);
        this.err = err;
    }

    /** Incremental mode: done flag, pause info of a stopped transfer, entries transferred. */
    private Boolean doneFlag;

    /** */
    private CacheDrPauseInfo pauseInfo;

    /** */
    private long entriesTransferred;

    /**
     * Incremental mode.
     *
     * @param done Done flag.
     * @param pauseInfo Pause info of a stopped transfer, {@code null} if it completed or runs.
     * @param listeners Nodes waiting for the result.
     * @param entriesTransferred Entries transferred.
     */
    public CacheDrStateTransferResultInfo(boolean done, @Nullable CacheDrPauseInfo pauseInfo,
        Collection<UUID> listeners, long entriesTransferred) {
        // Passing an empty pending set and no error means only the explicit flag decides done() in
        // this mode.
        this(listeners, java.util.Collections.emptySet(), null);

        // A non-null flag is what marks the incremental mode for done().
        doneFlag = done;
        this.pauseInfo = pauseInfo;
        this.entriesTransferred = entriesTransferred;
    }

    /** @return Pause info of a stopped transfer. */
    @Nullable public CacheDrPauseInfo pauseInfo() {
        return pauseInfo;
    }

    /** @return Entries transferred. */
    public long entriesTransferred() {
        return entriesTransferred;
    }

    /**
     * @return Nodes waiting for the result (modifiable).
     */
    public Set<UUID> listeners() {
        return listeners;
    }

    /**
     * @return Data nodes that have not finished their part yet.
     */
    public Set<UUID> pending() {
        return pending;
    }

    /**
     * @return Error message, {@code null} if none.
     */
    @Nullable public String error() {
        return err;
    }

    /**
     * @return {@code True} if the transfer is finished.
     */
    public boolean done() {
        // Without a flag: pending {A} and no error gives false, an empty pending set gives true,
        // and any error gives true even while nodes are still pending. With a flag, the flag alone
        // decides.
        return doneFlag != null ? doneFlag : pending.isEmpty() || err != null;
    }

    /** {@inheritDoc} */
    @Override public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof CacheDrStateTransferResultInfo))
            return false;

        CacheDrStateTransferResultInfo that = (CacheDrStateTransferResultInfo)o;

        // Entries transferred is not compared, so two results differing only in count are equal.
        return listeners.equals(that.listeners) && pending.equals(that.pending) && Objects.equals(err, that.err) &&
            Objects.equals(doneFlag, that.doneFlag) && Objects.equals(pauseInfo, that.pauseInfo);
    }

    /** {@inheritDoc} */
    @Override public int hashCode() {
        // Uses only fields equals also compares, so equal results hash alike.
        return Objects.hash(listeners, pending, err);
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(CacheDrStateTransferResultInfo.class, this);
    }
}
