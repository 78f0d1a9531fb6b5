package org.melvalia.grid;

import java.util.Collection;
import org.apache.ignite2.lang.IgniteFuture;
import org.apache.ignite2.lang.IgniteUuid;
import org.melvalia.grid.cache.dr.CacheDrReceiverMetrics;
import org.melvalia.grid.cache.dr.CacheDrSenderMetrics;
import org.melvalia.grid.cache.dr.CacheDrStateTransfer;
import org.melvalia.grid.cache.dr.CacheDrStatus;
import org.melvalia.grid.dr.DrSenderInMetrics;
import org.jetbrains.annotations.Nullable;

/**
 * Data center replication facade.
 */
public interface GridDr {
    /**
     * Pauses replication of a cache in the whole cluster.
     *
     * @param cacheName Cache name.
     */
    public void stopReplication(String cacheName);

    /**
     * Resumes replication of a cache in the whole cluster.
     *
     * @param cacheName Cache name.
     */
    public void startReplication(String cacheName);

    /**
     * @param cacheName Cache name.
     * @return Replication status of the cache.
     */
    public CacheDrStatus status(String cacheName);

    /**
     * Sends the current content of a cache to the given data centers.
     *
     * @param cacheName Cache name.
     * @param sync Synchronous transfer flag.
     * @param dataCenterIds Target data center IDs.
     * @return Future completed when the transfer is finished.
     */
    public IgniteFuture<?> stateTransfer(String cacheName, boolean sync, byte... dataCenterIds);

    /**
     * @param cacheName Cache name.
     * @return Active full state transfers of the cache.
     */
    public Collection<CacheDrStateTransfer> listStateTransfers(String cacheName);

    /**
     * Stops a full state transfer.
     *
     * @param cacheName Cache name.
     * @param id Transfer ID.
     * @return Future completed when the transfer is stopped.
     */
    public IgniteFuture<?> stopStateTransfer(String cacheName, IgniteUuid id);

    /**
     * @param cacheName Cache name.
     * @return Sender metrics of the cache or {@code null} if the cache does not send.
     */
    @Nullable public CacheDrSenderMetrics senderCacheMetrics(String cacheName);

    /**
     * @param cacheName Cache name.
     * @return Receiver metrics of the cache or {@code null} if the cache does not receive.
     */
    @Nullable public CacheDrReceiverMetrics receiverCacheMetrics(String cacheName);

    /**
     * @param cacheName Cache name.
     * @return What this node, a sender hub, received from the data nodes for the cache.
     * @throws IllegalStateException If this node is not a sender hub.
     */
    public DrSenderInMetrics senderInMetrics(String cacheName);
}
