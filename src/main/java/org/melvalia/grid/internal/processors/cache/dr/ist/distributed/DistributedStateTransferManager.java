package org.melvalia.grid.internal.processors.cache.dr.ist.distributed;

import java.util.Collection;
import java.util.List;
import org.apache.ignite2.internal.IgniteInternalFuture;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrStateTransferKey;
import org.melvalia.grid.internal.processors.cache.dr.ist.StateTransferInfo;
import org.jetbrains.annotations.Nullable;

/**
 * Cluster-wide state transfers of a cache.
 */
public interface DistributedStateTransferManager {
    /**
     * @param lsnr State transfer listener.
     */
    public void listen(StateTransferListener lsnr);

    /**
     * @param targetDCs Target data centres.
     * @return Future completed with the state transfer's future once it is registered.
     */
    public IgniteInternalFuture<? extends IgniteInternalFuture<?>> startStateTransfer(Collection<Byte> targetDCs);

    /**
     * @param snapshotId Snapshot ID.
     * @param targetDCs Target data centres.
     * @return Future completed with the state transfer's future once it is registered.
     */
    public IgniteInternalFuture<? extends IgniteInternalFuture<?>> incrementalStateTransfer(long snapshotId,
        Collection<Byte> targetDCs);

    /**
     * @param key State transfer key.
     * @param failureReason Failure, {@code null} for a user's stop.
     * @return Future.
     */
    public IgniteInternalFuture<?> stopStateTransfer(CacheDrStateTransferKey key, @Nullable String failureReason);

    /**
     * @param key State transfer key.
     * @param part Transferred partition.
     * @param entriesTransferred Entries sent for it.
     */
    public void markPartitionTransferred(CacheDrStateTransferKey key, int part, long entriesTransferred);

    /** @return Active state transfers of the cache. */
    public List<StateTransferInfo> activeStateTransfers();
}
