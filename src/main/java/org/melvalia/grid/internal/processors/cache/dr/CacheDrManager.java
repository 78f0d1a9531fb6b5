package org.melvalia.grid.internal.processors.cache.dr;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import org.apache.ignite2.internal.IgniteInternalFuture;
import org.melvalia.grid.cache.dr.CacheDrStateTransfer;
import org.melvalia.grid.cache.dr.CacheDrStatus;

/**
 * Cache side of replication, as the sender hub reaches it.
 */
public interface CacheDrManager {
    /** @return Replication status of the cache. */
    public CacheDrStatus drStatus();

    /**
     * Stops replication of the cache after batches failed.
     *
     * @param errs Errors by node.
     */
    public void onBatchFailed(Map<UUID, Throwable> errs);

    /** @return Active full state transfers of the cache. */
    public Collection<CacheDrStateTransfer> activeStateTransferTasks();

    /** Pauses replication of the cache in the whole cluster. */
    public void stopReplication();

    /** Resumes replication of the cache in the whole cluster. */
    public void startReplication();

    /** @return Copy of the cache's replication metrics. */
    public CacheDrMetrics metrics();

    /**
     * @param dataCenterIds Target data center IDs.
     * @param sync Synchronous flag.
     * @return Future of the transfer.
     */
    public IgniteInternalFuture<?> startStateTransfer(Collection<Byte> dataCenterIds, boolean sync);

    /**
     * @param key Transfer key.
     * @return Future completed when the transfer is stopped.
     */
    public IgniteInternalFuture<?> stopStateTransfer(CacheDrStateTransferKey key);
}
