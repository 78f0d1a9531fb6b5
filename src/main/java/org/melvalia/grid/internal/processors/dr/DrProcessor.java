/*
 * Runs replication for one node. start creates the metrics manager and a cached thread pool, then
 * builds the sender hub and the receiver hub, each only when its configuration is present. The
 * sender's node attributes are published before the sender hub starts. The plug-in lifecycle then
 * calls start, onIgniteStart (kernal start and receiver activation), onIgniteStop (receiver stop,
 * then sender kernal stop) and stop (sender, metrics, pool) in that order. Other replication
 * classes read shared state through the accessors, run work on the shared pool through submit, and
 * answer data nodes through sendReplicationResponse.
 */
package org.melvalia.grid.internal.processors.dr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.cache.configuration.Factory;
import javax.net.ssl.SSLContext;
import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.configuration.IgniteConfiguration;
import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.IgniteInternalFuture;
import org.apache.ignite2.internal.processors.cache.distributed.dht.preloader.GridDhtPartitionsExchangeFuture;
import org.apache.ignite2.internal.processors.cache.distributed.dht.preloader.PartitionsExchangeAware;
import org.apache.ignite2.internal.util.typedef.internal.CU;
import org.apache.ignite2.internal.util.future.GridFutureAdapter;
import org.apache.ignite2.internal.util.typedef.F;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.apache.ignite2.thread.IgniteThreadFactory;
import org.apache.ignite2.plugin.PluginContext;
import org.melvalia.grid.configuration.DrReceiverConfiguration;
import org.melvalia.grid.configuration.DrSenderConfiguration;
import org.melvalia.grid.configuration.GridGainConfiguration;
import org.melvalia.grid.dr.DrSenderConnectionConfiguration;
import org.melvalia.grid.dr.store.fs.DrSenderFsStore;
import org.melvalia.grid.internal.GridPluginProcessorAdapter;
import org.melvalia.grid.internal.processors.dr.fst.StateTransferTask;
import org.melvalia.grid.internal.processors.dr.messages.DrInternalResponse;
import org.melvalia.grid.internal.processors.dr.metrics.DrMetricsManager;
import org.jetbrains.annotations.Nullable;

/**
 * Replication processor: owns the sender hub and the receiver hub of the node (each only when
 * configured) and the replication metrics. Created and driven by the plug-in provider after the
 * licence processor.
 */
public class DrProcessor extends GridPluginProcessorAdapter {
    /** IO policy of the data node to sender hub messages. */
    public static final byte DR_IO_POLICY = 33;

    /** IO policy of the receiver hub data streamers. */
    public static final byte DR_STREAMER_IO_POLICY = 34;

    /** */
    private DrMetricsManager metrics;

    /** */
    private DrSenderImpl sndHub;

    /** Pool of the cache replication managers' control and state transfer tasks. */
    private ExecutorService cacheExec;

    /** */
    private DrReceiver rcvHub;

    /**
     * @param ctx Plug-in context.
     * @param cfg Plug-in configuration.
     */
    public DrProcessor(PluginContext ctx, GridGainConfiguration cfg) {
        super(ctx, cfg);
    }

    /** {@inheritDoc} */
    @Override public void start() throws IgniteCheckedException {
        metrics = new DrMetricsManager(igniteCtx, cfg);

        // Cached pool: it grows a thread per concurrent task and backs both submit and
        // submitStateTransferTask.
        cacheExec = Executors.newCachedThreadPool(new IgniteThreadFactory(igniteCtx.igniteInstanceName(), "dr-cache"));

        if (cfg.getDrSenderConfiguration() != null) {
            // Attributes are added before the sender hub is created and started.
            addSenderAttributes(cfg.getDrSenderConfiguration());

            sndHub = new DrSenderImpl(this);

            sndHub.start();
        }

        if (cfg.getDrReceiverConfiguration() != null) {
            rcvHub = new DrReceiver(this);

            rcvHub.start();
        }
    }

    /** {@inheritDoc} */
    @Override public void onIgniteStart() throws IgniteCheckedException {
        if (sndHub != null)
            sndHub.onKernalStart();

        if (rcvHub != null) {
            // The receiver hub itself takes part in partition exchanges as an exchange-aware
            // component.
            igniteCtx.cache().context().exchange().registerExchangeAwareComponent(rcvHub);

            // Reopens the receiver hub on every later activation.
            igniteCtx.cache().context().exchange().registerExchangeAwareComponent(new PartitionsExchangeAware() {
                @Override public void onDoneAfterTopologyUnlock(GridDhtPartitionsExchangeFuture fut) {
                    // Only exchanges whose actions activate the cluster reopen the hub; other
                    // exchanges are ignored. A failure is logged rather than thrown, so it does
                    // not break the exchange.
                    if (fut.exchangeActions() != null && fut.exchangeActions().activate()) {
                        try {
                            rcvHub.onActivate();
                        }
                        catch (IgniteCheckedException e) {
                            U.error(log, "Failed to start DR receiver hub on activation.", e);
                        }
                    }
                }
            });

            // When the node starts into an already active cluster, no activation exchange follows,
            // so the hub is activated directly here.
            if (igniteCtx.state().clusterState().active())
                rcvHub.onActivate();
        }
    }

    /** {@inheritDoc} */
    @Override public void onIgniteStop(boolean cancel) {
        // The receiver stops before the sender's kernal stop; both calls are null-checked because
        // a hub exists only when it is configured.
        if (rcvHub != null)
            rcvHub.stop(cancel);

        if (sndHub != null)
            sndHub.onKernalStop();
    }

    /** {@inheritDoc} */
    @Override public void stop(boolean cancel) {
        // The null checks cover hubs that are not configured and a start that failed before
        // creating the metrics or the pool. shutdownNow interrupts running cache tasks instead of
        // waiting for them.
        if (sndHub != null)
            sndHub.stop();

        if (metrics != null)
            metrics.stop();

        if (cacheExec != null)
            cacheExec.shutdownNow();
    }

    /**
     * Publishes the sender hub node attributes the data nodes' cache replication managers read.
     *
     * @param sndCfg Sender hub configuration.
     */
    private void addSenderAttributes(DrSenderConfiguration sndCfg) {
        // ignored starts as null, so the first connection's set is taken as it is and each later
        // connection's set is intersected with it. Only data centers ignored by every connection
        // remain: connections ignoring {1,2} and {2,3} give {2}. With no connections it stays
        // null, and an empty set is published.
        Collection<Byte> ignored = null;

        for (DrSenderConnectionConfiguration conn : sndCfg.getConnectionConfiguration()) {
            Collection<Byte> connIgnored = new HashSet<>();

            // A null or empty array adds nothing, so one connection that ignores nothing empties
            // the intersection.
            for (byte id : F.isEmpty(conn.getIgnoredDataCenterIds()) ? new byte[0] : conn.getIgnoredDataCenterIds())
                connIgnored.add(id);

            if (ignored == null)
                ignored = connIgnored;
            else
                ignored.retainAll(connIgnored);
        }

        Collection<String> cacheNames = new ArrayList<>();

        // Names are stored masked through CU.mask, so readers must compare them with masked names.
        for (String name : F.isEmpty(sndCfg.getCacheNames()) ? new String[0] : sndCfg.getCacheNames())
            cacheNames.add(CU.mask(name));

        igniteCtx.addNodeAttribute("plugins.gg.replication.snd.hub",
            new DrSenderAttributes(cacheNames, ignored == null ? new HashSet<>() : ignored));
        igniteCtx.addNodeAttribute("plugins.gg.replication.snd.groups", DrUtils.effectiveSenderGroups(sndCfg));
        igniteCtx.addNodeAttribute("plugins.gg.replication.snd.store.persistent",
            sndCfg.getStore() instanceof DrSenderFsStore);
        igniteCtx.addNodeAttribute("plugins.gg.replication.snd.fst.buffer.supported", true);
        // Reads back the attribute set just above, so the ist key carries the same
        // DrSenderAttributes; this line must stay after that one.
        igniteCtx.addNodeAttribute("plugins.gg.replication.ist.snd.hub", igniteCtx.nodeAttribute("plugins.gg.replication.snd.hub"));
        igniteCtx.addNodeAttribute("plugins.gg.replication.ist.snd.groups", DrUtils.effectiveSenderGroups(sndCfg));
    }

    /** @return Kernal context. */
    public GridKernalContext kernalContext() {
        return igniteCtx;
    }

    /** @return Plug-in context. */
    public PluginContext context() {
        return ctx;
    }

    /** @return Plug-in configuration. */
    public GridGainConfiguration ggConfig() {
        return cfg;
    }

    /** @return Node configuration. */
    public IgniteConfiguration config() {
        return igniteCtx.config();
    }

    /** @return Replication metrics. */
    public DrMetricsManager metrics() {
        return metrics;
    }

    /** @return Sender hub, {@code null} if the node is not one. */
    public DrSenderImpl senderHub() {
        return sndHub;
    }

    /** @return Local node ID. */
    public UUID localNodeId() {
        return igniteCtx.localNodeId();
    }

    /** @return Ignite instance name. */
    public String igniteInstanceName() {
        return igniteCtx.igniteInstanceName();
    }

    /**
     * @param task Task for the sender hub worker.
     * @return Its future.
     */
    public IgniteInternalFuture<Void> submit(Runnable task) {
        // The future completes with null when the task returns, or with the throwable it raised.
        // Throwable is caught so that Errors also reach the future instead of ending silently in
        // the pool thread. After stop, execute rejects the task with RejectedExecutionException,
        // which is thrown to the caller.
        GridFutureAdapter<Void> fut = new GridFutureAdapter<>();

        cacheExec.execute(() -> {
            try {
                task.run();

                fut.onDone();
            }
            catch (Throwable e) {
                fut.onDone(e);
            }
        });

        return fut;
    }

    /**
     * @param task Local part of a full state transfer.
     */
    public void submitStateTransferTask(StateTransferTask task) {
        // No future is returned here, so the task itself must handle its own completion and
        // failure.
        cacheExec.execute(task);
    }

    /**
     * @param sndCfg Sender hub configuration.
     * @return SSL context factory, {@code null} for plain TCP.
     */
    @Nullable public Factory<SSLContext> getSslContextFactory(DrSenderConfiguration sndCfg) {
        return sslFactory(sndCfg.getSslContextFactory(), sndCfg.isUseIgniteSslContextFactory());
    }

    /**
     * @param rcvCfg Receiver hub configuration.
     * @return SSL context factory, {@code null} for plain TCP.
     */
    @Nullable public Factory<SSLContext> getSslContextFactory(DrReceiverConfiguration rcvCfg) {
        return sslFactory(rcvCfg.getSslContextFactory(), rcvCfg.isUseIgniteSslContextFactory());
    }

    /**
     * @param own Factory set on the hub.
     * @param useNodes Whether the node's factory is used when the hub has none.
     * @return Factory or {@code null}.
     */
    @Nullable private Factory<SSLContext> sslFactory(@Nullable Factory<SSLContext> own, boolean useNodes) {
        // A hub's own factory always wins. Without one, the node's factory is used only if
        // useNodes is set; otherwise null means plain TCP. For example, own null and useNodes
        // false gives plain TCP even when the node has SSL.
        if (own != null)
            return own;

        return useNodes ? config().getSslContextFactory() : null;
    }

    /**
     * Answers a data node's replication request.
     *
     * @param nodeId Data node ID.
     * @param cacheName Cache name.
     * @param reqId Request ID.
     * @param err Error or {@code null}.
     * @param code Code (1: resend later, 2: keep pending) or {@code null}.
     * @param fst Whether a full state transfer batch.
     */
    public void sendReplicationResponse(UUID nodeId, String cacheName, long reqId, @Nullable Throwable err,
        @Nullable Byte code, boolean fst) {
        DrInternalResponse resp = new DrInternalResponse(reqId, err, code);

        try {
            // The response is marshalled with the node's marshaller before sending, so the error
            // it carries can cross the wire.
            resp.prepareMarshal(config().getMarshaller());

            // Sent on the cache's receive topic under DR_IO_POLICY, so it is handled by the
            // DrIoPool registered with id 33.
            igniteCtx.io().sendToCustomTopic(nodeId, CU.replicationTopicReceive(cacheName), resp, DR_IO_POLICY);
        }
        catch (IgniteCheckedException e) {
            // Send failures to a node that has already left are expected and dropped quietly; only
            // a failure to a live node is logged, with the request id and fst flag.
            if (igniteCtx.discovery().alive(nodeId))
                U.error(log, "Failed to send replication response [node=" + nodeId + ", cache=" + cacheName +
                    ", reqId=" + reqId + ", fst=" + fst + ']', e);
        }
    }
}
