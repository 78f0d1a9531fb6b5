package org.melvalia.grid.internal.processors.cache.dr;

import java.util.Map;
import java.util.UUID;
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
    public void onBatchFailed(Map<UUID, Exception> errs);
}
