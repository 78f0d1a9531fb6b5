package org.melvalia.grid.internal.processors.cache.dr.ist.distributed;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.internal.IgniteInternalFuture;
import org.melvalia.grid.cache.dr.CacheDrPauseReason;
import org.jetbrains.annotations.Nullable;

/**
 * Cluster-wide replication state (paused or active) of a cache.
 */
public interface DistributedDrStateManager {
    /**
     * @param lsnr State listener.
     */
    public void listen(DrStateListener lsnr);

    /**
     * Starts after the node has joined.
     *
     * @throws IgniteCheckedException If failed.
     */
    public void start() throws IgniteCheckedException;

    /**
     * Reads the stored state; the first job of the ordered executor.
     *
     * @return {@code True} if done, {@code false} if stopping.
     * @throws IgniteCheckedException If failed.
     */
    public boolean init() throws IgniteCheckedException;

    /** Stops. */
    public void stop();

    /**
     * Pauses (with a reason) or resumes (with {@code null}); blocks until stored.
     *
     * @param reason Pause reason or {@code null}.
     * @return Completed future.
     */
    public IgniteInternalFuture<?> changeState(@Nullable CacheDrPauseReason reason);

    /**
     * @param cacheName Destroyed cache.
     */
    public void destroyState(String cacheName);
}
