package org.melvalia.grid.internal.processors.cache.dr.ist.distributed;

import org.melvalia.grid.cache.dr.CacheDrPauseReason;
import org.jetbrains.annotations.Nullable;

/**
 * Listener of the cluster-wide replication state of a cache.
 */
public interface DrStateListener {
    /**
     * @param reason Pause reason, {@code null} if replication is active.
     */
    public void onGlobalDrStatusChanged(@Nullable CacheDrPauseReason reason);
}
