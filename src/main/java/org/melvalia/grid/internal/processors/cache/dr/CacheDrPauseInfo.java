/*
 * An immutable, serializable record of one cache's replication pause state as stored in the
 * utility cache. It holds the node that wrote it, the pause reason (null while replication is
 * active), an optional error message and the node the cache descriptor came from. equals and
 * hashCode cover all four fields, so two records written with identical content are
 * interchangeable as cache values.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.melvalia.grid.cache.dr.CacheDrPauseReason;
import org.jetbrains.annotations.Nullable;

/**
 * Replication pause info of a cache, kept in the utility cache.
 */
public class CacheDrPauseInfo implements Serializable {
    /** */
    private static final long serialVersionUID = 0L;

    /** ID of the node that wrote the info. */
    private final UUID nodeId;

    /** Pause reason, {@code null} if replication is active. */
    private final CacheDrPauseReason reason;

    /** Error message. */
    private final String err;

    /** ID of the node the cache descriptor was received from. */
    private final UUID cacheCreatorId;

    /**
     * @param nodeId ID of the node that wrote the info.
     * @param reason Pause reason, {@code null} if replication is active.
     * @param err Error message.
     * @param cacheCreatorId ID of the node the cache descriptor was received from.
     */
    public CacheDrPauseInfo(UUID nodeId, @Nullable CacheDrPauseReason reason, @Nullable String err,
        @Nullable UUID cacheCreatorId) {
        // Only nodeId lacks a @Nullable mark; reason, err and cacheCreatorId may all be null, and
        // equals and hashCode accept nulls in every field.
        this.nodeId = nodeId;
        this.reason = reason;
        this.err = err;
        this.cacheCreatorId = cacheCreatorId;
    }

    /**
     * @return ID of the node that wrote the info.
     */
    public UUID nodeId() {
        return nodeId;
    }

    /**
     * @return Pause reason, {@code null} if replication is active.
     */
    @Nullable public CacheDrPauseReason reason() {
        return reason;
    }

    /**
     * @return Error message.
     */
    @Nullable public String error() {
        return err;
    }

    /**
     * @return ID of the node the cache descriptor was received from.
     */
    @Nullable public UUID cacheCreatorUUID() {
        return cacheCreatorId;
    }

    /** {@inheritDoc} */
    @Override public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof CacheDrPauseInfo))
            return false;

        CacheDrPauseInfo that = (CacheDrPauseInfo)o;

        // reason is compared with ==, so it matches only the same instance or two nulls. The other
        // fields use Objects.equals, which treats two nulls as equal.
        return Objects.equals(nodeId, that.nodeId) && reason == that.reason && Objects.equals(err, that.err) &&
            Objects.equals(cacheCreatorId, that.cacheCreatorId);
    }

    /** {@inheritDoc} */
    @Override public int hashCode() {
        // Hashes the same four fields that equals compares, so equal records always give equal
        // hash codes.
        return Objects.hash(nodeId, reason, err, cacheCreatorId);
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(CacheDrPauseInfo.class, this);
    }
}
