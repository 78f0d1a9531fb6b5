/*
 * Public replication API that sends each call either to the cache's replication manager or to the
 * local node's replication processor and delegates to it. Cache operations go through manager,
 * which fails for an unknown cache and for one whose replication manager is not a CacheDrManager.
 * Hub-level queries search the plug-in provider's processors afresh on each call. Internal futures
 * are wrapped in IgniteFutureImpl before they are returned.
 */
package org.melvalia.grid.internal;

import java.util.ArrayList;
import java.util.Collection;
import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.processors.cache.IgniteInternalCache;
import org.apache.ignite2.internal.util.future.IgniteFutureImpl;
import org.apache.ignite2.lang.IgniteFuture;
import org.apache.ignite2.lang.IgniteUuid;
import org.melvalia.grid.GridDr;
import org.melvalia.grid.cache.dr.CacheDrReceiverMetrics;
import org.melvalia.grid.cache.dr.CacheDrSenderMetrics;
import org.melvalia.grid.cache.dr.CacheDrStateTransfer;
import org.melvalia.grid.cache.dr.CacheDrStatus;
import org.melvalia.grid.dr.DrSenderInMetrics;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrManager;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrMetrics;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrStateTransferKey;
import org.melvalia.grid.dr.DrReceiverInMetrics;
import org.melvalia.grid.dr.DrReceiverOutMetrics;
import org.melvalia.grid.dr.DrSender;
import org.melvalia.grid.dr.DrSenderOutMetrics;
import org.melvalia.grid.internal.processors.dr.DrProcessor;

/**
 * Data center replication facade over the caches' replication managers.
 */
public class GridDrImpl implements GridDr {
    /** Kernal context. */
    private final GridKernalContext ctx;

    /**
     * @param ctx Kernal context.
     */
    public GridDrImpl(GridKernalContext ctx) {
        this.ctx = ctx;
    }

    /**
     * @param cacheName Cache name.
     * @return Replication manager of the cache.
     */
    private CacheDrManager manager(String cacheName) {
        IgniteInternalCache<Object, Object> cache = ctx.cache().cache(cacheName);

        // An unknown name fails here with IllegalArgumentException, before any replication check.
        if (cache == null)
            throw new IllegalArgumentException("Cache not found: " + cacheName);

        // instanceof also rejects a null dr() manager, so a cache without replication gets
        // IllegalStateException rather than a cast failure.
        if (!(cache.context().dr() instanceof CacheDrManager))
            throw new IllegalStateException("Data center replication is not configured for cache: " + cacheName);

        return (CacheDrManager)cache.context().dr();
    }

    /** {@inheritDoc} */
    @Override public void stopReplication(String cacheName) {
        manager(cacheName).stopReplication();
    }

    /** {@inheritDoc} */
    @Override public void startReplication(String cacheName) {
        manager(cacheName).startReplication();
    }

    /** {@inheritDoc} */
    @Override public CacheDrStatus status(String cacheName) {
        return manager(cacheName).drStatus();
    }

    /** {@inheritDoc} */
    @Override public IgniteFuture<?> stateTransfer(String cacheName, boolean sync, byte... dataCenterIds) {
        // Boxes the varargs IDs into a list sized to them; passing no IDs gives an empty list,
        // which is passed on as it is.
        Collection<Byte> ids = new ArrayList<>(dataCenterIds.length);

        for (byte id : dataCenterIds)
            ids.add(id);

        return new IgniteFutureImpl<>(manager(cacheName).startStateTransfer(ids, sync));
    }

    /** {@inheritDoc} */
    @Override public Collection<CacheDrStateTransfer> listStateTransfers(String cacheName) {
        return manager(cacheName).activeStateTransferTasks();
    }

    /** {@inheritDoc} */
    @Override public IgniteFuture<?> stopStateTransfer(String cacheName, IgniteUuid id) {
        CacheDrManager mgr = manager(cacheName);

        // The utility cache compares keys by their marshalled form, so the listed key is used as is.
        for (CacheDrStateTransfer st : mgr.activeStateTransferTasks()) {
            // Matching is by id only, and the first active transfer with that id is stopped.
            if (st.id().equals(id))
                return new IgniteFutureImpl<>(mgr.stopStateTransfer((CacheDrStateTransferKey)st));
        }

        // Reached when no active transfer has the id, including when the cache has no active
        // transfers.
        throw new IllegalArgumentException("Full state transfer not found [cache=" + cacheName + ", id=" + id + ']');
    }

    /** {@inheritDoc} */
    @Override public CacheDrSenderMetrics senderCacheMetrics(String cacheName) {
        CacheDrMetrics m = manager(cacheName).metrics();

        // A manager without metrics gives null here rather than an exception.
        return m == null ? null : m.drSendMetrics0();
    }

    /** {@inheritDoc} */
    @Override public CacheDrReceiverMetrics receiverCacheMetrics(String cacheName) {
        CacheDrMetrics m = manager(cacheName).metrics();

        return m == null ? null : m.drReceiveMetrics0();
    }

    /** {@inheritDoc} */
    @Override public DrSenderInMetrics senderInMetrics(String cacheName) {
        GridGainPluginProvider prov = (GridGainPluginProvider)ctx.pluginProvider(GridGainPluginProvider.NAME);

        // Returns the inbound metrics of the first DrProcessor among the plug-in processors; if
        // there is none, the call fails below.
        for (GridPluginProcessorAdapter proc : prov.processors()) {
            if (proc instanceof DrProcessor)
                return ((DrProcessor)proc).metrics().senderHubInMetrics(cacheName);
        }

        throw new IllegalStateException("Data center replication processor not found.");
    }

    /** @return Replication processor of the local node. */
    private DrProcessor drProcessor() {
        // The lookup repeats on every call, so it reflects the processors present at that moment.
        GridGainPluginProvider prov = ctx.plugins().pluginProvider(GridGainPluginProvider.NAME);

        for (GridPluginProcessorAdapter proc : prov.processors()) {
            if (proc instanceof DrProcessor)
                return (DrProcessor)proc;
        }

        throw new IllegalStateException("Data center replication is not started.");
    }

    /** {@inheritDoc} */
    @Override public boolean isLocalSender() {
        // The local node is a sender exactly when the processor holds a sender hub.
        return drProcessor().senderHub() != null;
    }

    /** {@inheritDoc} */
    @Override public DrSender localSender() {
        // null when the local node is not a sender hub, as isLocalSender reports.
        return drProcessor().senderHub();
    }

    /** {@inheritDoc} */
    @Override public DrSenderOutMetrics senderAggregatedOutMetrics(String cacheName) {
        // This method and the two below fail with IllegalStateException when no processor is
        // found.
        return drProcessor().metrics().senderHubOutMetrics(cacheName);
    }

    /** {@inheritDoc} */
    @Override public DrReceiverInMetrics receiverAggregatedInMetrics(String cacheName) {
        return drProcessor().metrics().receiverHubInMetrics(cacheName);
    }

    /** {@inheritDoc} */
    @Override public DrReceiverOutMetrics receiverOutMetrics(String cacheName) {
        return drProcessor().metrics().receiverHubOutMetrics(cacheName);
    }
}
