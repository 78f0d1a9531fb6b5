package org.melvalia.grid.internal.processors.cache.dr;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;
import org.apache.ignite2.internal.util.typedef.internal.S;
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

        return sync == that.sync && Objects.equals(initiatorId, that.initiatorId) &&
            Objects.equals(stopInfo, that.stopInfo);
    }

    /** {@inheritDoc} */
    @Override public int hashCode() {
        return Objects.hash(initiatorId, sync, stopInfo);
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(CacheDrStateTransferInfo.class, this);
    }
}
