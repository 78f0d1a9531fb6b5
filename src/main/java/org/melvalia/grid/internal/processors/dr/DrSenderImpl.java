/*
 * Receives internal replication requests from cluster nodes on the replication topic, serializes
 * each request entry into an external batch, and writes it through a store manager for every
 * remote data center that should get it. A read-write lock guards a state machine: requests that
 * arrive while STARTING are buffered and replayed once onKernalStart has built the remote data
 * centers and the shared NIO client, and in ERROR or STOPPED they are answered with an error. The
 * expected call order is start(), which registers the listener and starts the store, then
 * onKernalStart, then onKernalStop, then stop(), which removes the listener. A single worker runs
 * submitted tasks in queue order. A corrupted store moves the hub to ERROR and writes stop entries
 * into the utility cache.
 */
package org.melvalia.grid.internal.processors.dr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.cache.configuration.Factory;
import javax.management.JMException;
import javax.management.ObjectName;
import javax.net.ssl.SSLContext;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteException;
import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.IgniteSystemProperties;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.IgniteInternalFuture;
import org.apache.ignite2.internal.binary.BinaryMarshaller;
import org.apache.ignite2.internal.processors.cache.CacheStoppedException;
import org.apache.ignite2.internal.processors.cache.GridCacheInternal;
import org.apache.ignite2.internal.util.future.CountDownFuture;
import org.apache.ignite2.internal.util.future.GridFutureAdapter;
import org.apache.ignite2.internal.util.nio.GridConnectionBytesVerifyFilter;
import org.apache.ignite2.internal.util.nio.GridNioCodecFilter;
import org.apache.ignite2.internal.util.nio.GridNioFilter;
import org.apache.ignite2.internal.util.nio.GridNioServer;
import org.apache.ignite2.internal.util.nio.GridNioServerListener;
import org.apache.ignite2.internal.util.nio.GridNioServerListenerAdapter;
import org.apache.ignite2.internal.util.nio.GridNioSession;
import org.apache.ignite2.internal.util.nio.ssl.GridNioSslFilter;
import org.apache.ignite2.internal.util.typedef.F;
import org.apache.ignite2.internal.util.typedef.X;
import org.apache.ignite2.internal.util.typedef.internal.CU;
import org.apache.ignite2.internal.util.typedef.internal.LT;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.apache.ignite2.internal.util.worker.GridWorker;
import org.apache.ignite2.internal.util.worker.GridWorkerListener;
import org.apache.ignite2.internal.util.worker.GridWorkerListenerAdapter;
import org.apache.ignite2.lang.IgniteBiTuple;
import org.apache.ignite2.lang.IgniteUuid;
import org.apache.ignite2.thread.IgniteThread;
import org.melvalia.grid.configuration.DrSenderConfiguration;
import org.melvalia.grid.dr.DrSender;
import org.melvalia.grid.dr.DrSenderConnection;
import org.melvalia.grid.dr.DrSenderConnectionConfiguration;
import org.melvalia.grid.dr.DrSenderMBean;
import org.melvalia.grid.dr.store.DrSenderStoreCorruptedException;
import org.melvalia.grid.dr.store.DrSenderStoreOverflowException;
import org.melvalia.grid.internal.GridGainFeatures;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrSenderHubStopInfo;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrSenderHubStopKey;
import org.melvalia.grid.internal.processors.cache.dr.DrSenderGroupNodeStopKey;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalBatchRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalMessage;
import org.melvalia.grid.internal.processors.dr.messages.DrInternalRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrInternalRequestEntry;
import org.melvalia.grid.internal.processors.dr.nio.DrBufferedParserAdapter;
import org.melvalia.grid.internal.processors.dr.nio.DrExternalMessageMarshaller;
import org.melvalia.grid.internal.processors.dr.nio.DrMessageMarshaller;
import org.melvalia.grid.internal.processors.dr.nio.DrNioMessageMarshaller;
import org.melvalia.grid.internal.processors.dr.nio.DrNioParser;
import org.melvalia.grid.internal.processors.dr.store.DrCommonStoreManager;
import org.melvalia.grid.internal.processors.dr.store.DrReplicaStoreManager;
import org.melvalia.grid.internal.processors.dr.store.DrStoreManager;
import org.jetbrains.annotations.Nullable;

/**
 * Data center replication sender hub. Receives internal replication requests, stores them
 * and replicates them to the remote data centers.
 */
public class DrSenderImpl implements DrSender {
    /** */
    static final String MBEAN_NAME = "Sender hub";

    /** */
    static final String MBEAN_GROUP_NAME = "Data center replication";

    /** External request ID generator. */
    private static final AtomicLong ID_GEN = new AtomicLong();

    /**
     * Read once at construction. When true and the source node supports the feature, a
     * successfully stored request is answered with code 2 in onReplicationRequest.
     */
    private final boolean isIncrementalDrEnabled = DrUtils.isIncrementalDrEnabled();

    /**
     * True only when incremental DR is enabled and the GG_INCREMENTAL_DR_USE_REGULAR_STORE system
     * property is set. It then sends batches carrying FAKE_FST_ID to the regular store (see
     * useInMemoryBuffer), and storeIfNeeded answers each stored entry directly.
     */
    private final boolean forceUsingRegularStore = DrUtils.isIncrementalDrEnabled() &&
        IgniteSystemProperties.getBoolean("GG_INCREMENTAL_DR_USE_REGULAR_STORE", false);

    /** */
    private final GridKernalContext kctx;

    /** */
    private final IgniteLogger log;

    /** */
    private final DrProcessor proc;

    /** */
    private final DrSenderConfiguration sndCfg;

    /** Remote data centers. */
    private final List<DrSenderRemoteDataCenter> rmtDataCenters = new ArrayList<>();

    /** DR store manager. */
    private final DrStoreManager storeMgr;

    /** Lock. */
    private final ReadWriteLock stateLock = new ReentrantReadWriteLock();

    /** Buffer of internal DR requests received before sender hub start. */
    private final Queue<IgniteBiTuple<UUID, DrInternalRequest>> pendingReqs = new ConcurrentLinkedDeque<>();

    /** */
    private final DrMessageMarshaller marsh;

    /** Current sender hub state. */
    private SenderHubState state = SenderHubState.STARTING;

    /** DR queue. All replication tasks are executed by a single worker in order to preserve
     *  update order. */
    private final BlockingQueue<GridRunnableFuture> taskQueue = new LinkedBlockingDeque<>();

    /** Task queue lock. */
    private final ReadWriteLock taskQueueLock = new ReentrantReadWriteLock();

    /** Task execution worker. */
    private GridWorker taskExecWorker;

    /** Health scheduler. All data centers broadcast health request with the same interval and it is more efficient
     *  to do so from a single worker. */
    private DrSenderHealthCheckScheduler healthCheckScheduler;

    /** Stop error. */
    private Throwable err;

    /** NIO server. */
    private GridNioServer<DrExternalMessage> nioSrv;

    /** Pending requests client. */
    private GridWorker pendingClient;

    /** */
    private ObjectName sndHubMBean;

    /** NIO server listener. */
    private final GridNioServerListener<DrExternalMessage> lsnr = new GridNioServerListenerAdapter<DrExternalMessage>() {
        // Only outgoing sessions are expected, because every session must carry its remote node in
        // its metadata for onMessage.
        @Override public void onConnected(GridNioSession ses) {
            assert !ses.accepted();
        }

        @Override public void onDisconnected(GridNioSession ses, @Nullable Exception e) {
            // No-op.
        }

        // Inbound messages are not handled here. The session must carry its remote data center
        // node under the DR_SENDER_NODE metadata key, and the message is passed to that node.
        @Override public void onMessage(GridNioSession ses, DrExternalMessage msg) {
            DrSenderRemoteDataCenterNode node = ses.meta(DrSenderRemoteDataCenterNode.DR_SENDER_NODE);

            assert node != null;

            node.processInMessage(ses, msg);
        }
    };

    /** Cancels all queued tasks when the task execution worker stops. */
    private final GridWorkerListener workerLsnr = new GridWorkerListenerAdapter() {
        // Takes the write lock so that submit(), which enqueues under the read lock, cannot add
        // tasks while the queue is drained. Each queued future is cancelled so its waiters
        // complete. A cancel that throws is logged and does not stop the other cancels.
        @Override public void onStopped(GridWorker w) {
            Lock writeLock = taskQueueLock.writeLock();

            writeLock.lock();

            try {
                for (GridRunnableFuture fut : taskQueue) {
                    try {
                        fut.cancel();
                    }
                    catch (Throwable e) {
                        U.warn(log, "Error cancelling dr task: " + e);
                    }
                }

                taskQueue.clear();
            }
            finally {
                writeLock.unlock();
            }
        }
    };

    /**
     * @param drProc DR processor.
     */
    DrSenderImpl(DrProcessor drProc) {
        // Resolves the logger and the sender configuration from the processor and picks the
        // message marshaller and the store manager. Nothing is started here. Listeners, workers
        // and connections come later from start() and onKernalStart.
        assert drProc != null;

        proc = drProc;

        kctx = drProc.kernalContext();

        log = drProc.context().log(DrSenderImpl.class);

        sndCfg = drProc.ggConfig().getDrSenderConfiguration();

        // The external message encoding follows the cluster marshaller: binary mode is used only
        // when the configured marshaller is a BinaryMarshaller.
        boolean useBinaryMarshaller = proc.config().getMarshaller() instanceof BinaryMarshaller;

        // The same isNioMarshallerEnabled flag later selects the NIO codec parser in
        // onKernalStart, so the framing matches this encoding.
        marsh = (DrUtils.isNioMarshallerEnabled()) ? new DrNioMessageMarshaller(useBinaryMarshaller)
            : new DrExternalMessageMarshaller(useBinaryMarshaller);

        assert sndCfg != null;

        // The full state transfer buffer size must be positive. It is passed to either store
        // manager as its in-memory buffer limit.
        long fstBufferSize = sndCfg.getFullStateTransferBufferSize();

        assert fstBufferSize > 0;

        // With no store configured, a DrReplicaStoreManager is built from the connection
        // configurations. Otherwise a DrCommonStoreManager wraps the configured store.
        storeMgr = sndCfg.getStore() == null
            ? new DrReplicaStoreManager(kctx, proc, fstBufferSize, sndCfg.getConnectionConfiguration())
            : new DrCommonStoreManager(kctx, proc, fstBufferSize, sndCfg.getStore());

        healthCheckScheduler = new DrSenderHealthCheckScheduler(drProc);
    }

    /**
     * @throws IgniteCheckedException In case of error.
     */
    void start() throws IgniteCheckedException {
        // The write lock keeps incoming requests, which take the read lock, from running until the
        // listener and store are set up. The body runs only in STARTING, so a call in any other
        // state does nothing.
        stateLock.writeLock().lock();

        try {
            if (state == SenderHubState.STARTING) {
                if (log.isDebugEnabled())
                    log.debug("Starting DR sender hub: " + getConfiguration());

                // From this point, requests reach onMessage. Until onKernalStart switches the
                // state to STARTED they are buffered in pendingReqs.
                kctx.io().addMessageListener(CU.replicationTopicSend(), this::onMessage);

                storeMgr.start();
            }
        }
        finally {
            stateLock.writeLock().unlock();
        }
    }

    /** {@inheritDoc} */
    @Override public boolean isGlobalStore() {
        return storeMgr.isGlobalStore();
    }

    /** {@inheritDoc} */
    @Override public void clearGlobalStore() {
        // Pauses every remote data center, clears the global store, resets each data center, then
        // resumes. resume() runs only when the clear and every reset succeed. Any exception is
        // wrapped in an IgniteException.
        if (!isGlobalStore())
            throw new IllegalStateException("Global store is not configured for this sender hub.");

        try {
            pause();

            storeMgr.clearGlobalStore();

            for (DrSenderRemoteDataCenter dc : rmtDataCenters)
                dc.reset();

            resume();
        }
        catch (Exception e) {
            throw new IgniteException("Failed to clear global sender hubs store: " + storeMgr, e);
        }
    }

    /** {@inheritDoc} */
    @Override public void clearFullStateTransferBuffer() {
        // Follows the same pause, clear, reset, resume sequence as clearGlobalStore, but works on
        // the full state transfer buffer and does not check the store type first.
        try {
            pause();

            storeMgr.clearFullStateTransferBuffer();

            for (DrSenderRemoteDataCenter dc : rmtDataCenters)
                dc.reset();

            resume();
        }
        catch (Exception e) {
            throw new IgniteException("Failed to clear full state transfer buffer: " + storeMgr, e);
        }
    }

    /**
     * @throws IgniteCheckedException In case of error.
     */
    void onKernalStart() throws IgniteCheckedException {
        if (log.isDebugEnabled())
            log.debug("Starting DR sender hub: " + sndCfg);

        stateLock.writeLock().lock();

        try {
            // A hub stopped earlier is moved back to STARTING so that it is rebuilt below. In
            // ERROR the state is kept, so only the task worker and the health-check scheduler are
            // restarted.
            if (state == SenderHubState.STOPPED)
                state = SenderHubState.STARTING;

            // A new worker is created on each call. workerLsnr cancels whatever is still queued
            // when the worker stops.
            taskExecWorker = new DrTaskExecWorker(log, workerLsnr);

            new IgniteThread(taskExecWorker).start();

            healthCheckScheduler.start();

            if (state == SenderHubState.STARTING) {
                // One remote data center is created per connection configuration, and all of them
                // share storeMgr.
                for (DrSenderConnectionConfiguration connCfg : sndCfg.getConnectionConfiguration())
                    rmtDataCenters.add(new DrSenderRemoteDataCenter(kctx, proc, connCfg, storeMgr));

                storeMgr.onKernalStart();

                DrUtils.checkAndReportTombstoneTtl(proc.kernalContext().cache().context().ttl(), log);

                registerMBean();

                if (log.isDebugEnabled())
                    log.debug("Starting DR sender hub TCP client [dataCenterId=" + proc.ggConfig().getDataCenterId() + "]");

                List<GridNioFilter> filters = new ArrayList<>();

                // The codec parser must match the marshaller chosen in the constructor. Otherwise
                // the bytes written to the socket could not be decoded by the receiving side.
                if (DrUtils.isNioMarshallerEnabled())
                    filters.add(new GridNioCodecFilter(new DrNioParser(marsh), log, false));
                else
                    filters.add(new GridNioCodecFilter(new DrBufferedParserAdapter(true, marsh), log, false));

                filters.add(new GridConnectionBytesVerifyFilter(log));

                Factory<SSLContext> sslCtxFactory = proc.getSslContextFactory(sndCfg);

                // The SSL filter is added only when the processor returns a context factory for
                // this sender configuration.
                if (sslCtxFactory != null) {
                    GridNioFilter sslFilter = new GridNioSslFilter(sslCtxFactory.create(), true,
                        DrUtils.DR_BYTE_ORDER, log, null);

                    filters.add(sslFilter);
                }

                // Uses a single selector thread for all remote data centers. Idle and write
                // timeouts are set to Long.MAX_VALUE, which keeps the server from closing
                // connections on those timers.
                nioSrv = GridNioServer.<DrExternalMessage>builder()
                    .port(-1)
                    .listener(lsnr)
                    .logger(log)
                    .selectorCount(1)
                    .igniteInstanceName(proc.igniteInstanceName())
                    .serverName("dr-snd")
                    .byteOrder(DrUtils.DR_BYTE_ORDER)
                    .tcpNoDelay(true)
                    .directBuffer(true)
                    .idleTimeout(Long.MAX_VALUE)
                    .filters(filters.toArray(new GridNioFilter[filters.size()]))
                    .writeTimeout(Long.MAX_VALUE)
                    .socketSendBufferSize(sndCfg.getSocketSendBufferSize())
                    .socketReceiveBufferSize(sndCfg.getSocketReceiveBufferSize())
                    .serverName("dr-snd")
                    .build();

                // The server must be running before the remote data centers start, because each
                // one receives it in dc.start.
                nioSrv.start();

                // The replay thread calls onReplicationRequest, which needs the read lock. It
                // therefore waits until this method sets STARTED and releases the write lock, and
                // replayed requests take the STARTED path. Additions to pendingReqs also happen
                // under the read lock, so none can slip in between this check and the state
                // change.
                if (!pendingReqs.isEmpty()) {
                    pendingClient = new PendingRequestsClient();

                    new IgniteThread(pendingClient).start();
                }

                // Each remote data center opens its connections over the shared server and
                // registers with the shared health-check scheduler.
                for (DrSenderRemoteDataCenter dc : rmtDataCenters)
                    dc.start(nioSrv, healthCheckScheduler);

                state = SenderHubState.STARTED;
            }
        }
        finally {
            stateLock.writeLock().unlock();
        }
    }

    /**
     * Handles kernal stop.
     */
    void onKernalStop() {
        // Only the state change happens under the write lock. After it, new requests get a "DR
        // sender is stopped." error, and the teardown below runs without blocking them. A second
        // call returns here, so calling this method twice is harmless.
        stateLock.writeLock().lock();

        try {
            if (state == SenderHubState.STOPPED)
                return;

            if (log.isDebugEnabled())
                log.debug("Stopping DR sender hub ...");

            state = SenderHubState.STOPPED;
        }
        finally {
            stateLock.writeLock().unlock();
        }

        // Teardown order: MBean, NIO server, pending replay thread, health checks, remote data
        // centers, task worker, store manager. The connections stop before the worker and the
        // store they feed from.
        unregisterMBean();

        if (nioSrv != null)
            nioSrv.stop();

        // The replay thread is cancelled and joined before the buffer is cleared. Any request
        // still buffered is dropped without a response.
        if (pendingClient != null) {
            U.cancel(pendingClient);
            U.join(pendingClient, log);

            pendingReqs.clear();
        }

        try {
            if (healthCheckScheduler != null)
                healthCheckScheduler.stop();
        }
        catch (IgniteCheckedException ice) {
            U.warn(log, "Error stopping health checker scheduler: " + ice);
        }

        for (DrSenderRemoteDataCenter replica : rmtDataCenters)
            replica.stop();

        rmtDataCenters.clear();

        // Joining the worker lets it finish. Its listener then cancels any tasks still queued, so
        // their futures complete.
        if (taskExecWorker != null) {
            U.cancel(taskExecWorker);
            U.join(taskExecWorker, log);
        }

        if (storeMgr != null)
            storeMgr.onKernalStop();

        if (storeMgr != null)
            storeMgr.stop();
    }

    /**
     * Handles stop of dependent components. Must be called at the stop stage of
     * Ignite instance. Replication is not possible after this call.
     */
    void stop() {
        // Removes the listener added in start(). After this call, requests sent to the replication
        // topic no longer reach this hub.
        kctx.io().removeMessageListener(CU.replicationTopicSend());
    }

    /**
     * Registers and deploy DR sender MBean.
     */
    private void registerMBean() {
        // Does nothing when MBeans are disabled globally. A registration failure is logged but
        // does not fail startup.
        if (U.IGNITE_MBEANS_DISABLED)
            return;

        assert sndHubMBean == null;

        try {
            sndHubMBean = U.registerMBean(proc.config().getMBeanServer(), proc.igniteInstanceName(),
                MBEAN_GROUP_NAME, DrSenderImpl.MBEAN_NAME, new DrSenderMBeanImpl(proc, this), DrSenderMBean.class);

            if (log.isDebugEnabled())
                log.debug("Registered DR sender hub MBean: " + sndHubMBean);
        }
        catch (JMException e) {
            U.error(log, "Failed to register DR sender hub MBean.", e);
        }
    }

    /**
     * Unregisters DR sender MBean.
     */
    private void unregisterMBean() {
        // Safe to call when nothing was registered. The field is cleared only after the MBean has
        // been unregistered.
        if (sndHubMBean == null)
            return;

        assert !U.IGNITE_MBEANS_DISABLED;

        try {
            proc.config().getMBeanServer().unregisterMBean(sndHubMBean);

            if (log.isDebugEnabled())
                log.debug("Unregistered DR sender hub MBean: " + sndHubMBean);

            sndHubMBean = null;
        }
        catch (JMException e) {
            U.error(log, "Failed to unregister DR sender hub MBean: " + sndHubMBean, e);
        }
    }

    /**
     * Handles incoming messages.
     *
     * @param nodeId Sender node id.
     * @param msg Received message.
     * @param plc Message policy.
     */
    private void onMessage(UUID nodeId, Object msg, byte plc) {
        // The replication topic is expected to carry only DrInternalRequest messages. Other types
        // trip the assertion and are otherwise ignored.
        if (msg instanceof DrInternalRequest) {
            if (log.isDebugEnabled())
                log.debug("Received internal replication request message [sourceNodeId=" + nodeId + ", msg=" + msg + ']');

            onReplicationRequest(nodeId, (DrInternalRequest)msg);
        }
        else
            assert false: "Unexpected message type.";
    }

    /**
     * Handles internal replication request.
     *
     * @param nodeId Sender node id.
     * @param req Replication request.
     */
    void onReplicationRequest(UUID nodeId, DrInternalRequest req) {
        // A corrupted-store error is only recorded inside the locked section. stopOnError needs
        // the write lock, and ReentrantReadWriteLock cannot upgrade a held read lock, so calling
        // it here would block forever.
        Throwable storeErr = null;

        stateLock.readLock().lock();

        try {
            switch (state) {
                case STARTING:
                    // The node ID is buffered with the request so that the replay thread can
                    // answer the right node later.
                    pendingReqs.add(F.t(nodeId, req));

                    if (log.isTraceEnabled())
                        log.trace("Internal DR request added to queue: " + req.id() + ", type=" + batchType(req) + ", node=" + nodeId);

                    break;

                case STARTED: {
                    // Sums the data lengths of all entries for the batch-received metric, which
                    // counts every request accepted in STARTED, including ones declined just
                    // below.
                    int byteCnt = 0;

                    for (DrInternalRequestEntry reqEntry : req.entries())
                        byteCnt += reqEntry.dataLength();

                    proc.metrics().onSenderHubBatchReceived(req.cacheName(), req.entryCount(), byteCnt);

                    // Only non-FST requests can be declined by back-pressure. They are answered
                    // with code 1 and no error, and nothing is stored.
                    if (!isFstRequest(req) && reschedule(nodeId, req)) {
                        proc.sendReplicationResponse(nodeId, req.cacheName(), req.id(), null, (byte)1,
                            DrUtils.isFullStateTransfer(req.stateTransferId()));

                        if (log.isTraceEnabled())
                            log.trace("Internal DR declined due to backpressure policy: " + req.id() + ", type=" + batchType(req) + ", node=" + nodeId);

                        break; // switch
                    }

                    // err and code decide the response sent in the finally block. Both stay null
                    // when the store succeeds on a node without incremental DR.
                    Throwable err = null;
                    Byte code = null;

                    try {
                        try {
                            storeIfNeeded(req, nodeId);

                            ClusterNode node = kctx.discovery().node(nodeId);

                            // The lookup may return null if the source node has left.
                            // isIncrementalDr then returns false and no code is set.
                            if (isIncrementalDr(node))
                                code = (byte)2;

                            if (log.isTraceEnabled())
                                log.trace(
                                    "Internal DR request saved to store: " + req.id() + ", type=" + batchType(req) + ", node=" + nodeId);
                        }
                        catch (DrSenderStoreOverflowException e) {
                            // When the store is full, a full state transfer batch from a node that
                            // supports throttling gets code 1 and is only logged at debug level.
                            // Any other batch fails with this exception as its error.
                            ClusterNode node = kctx.discovery().node(nodeId);

                            if (isFstRequest(req) && isThrottlingSupported(node)) {
                                code = (byte)1;

                                if (log.isDebugEnabled())
                                    LT.info(log,
                                        "Batch was rejected and will be resent because the sender hub store is " +
                                            "full [cache=" + req.cacheName() + ", reqId=" + req.id() + ", type=" + batchType(req) +
                                            ", targetDataCenters=" + req.dataCenterIds() + ", node=" + nodeId +
                                            ", error=" + e.getMessage() + ']');
                            }
                            else {
                                LT.error(log, e, e.getMessage());

                                err = e;
                            }
                        }
                        catch (DrSenderStoreCorruptedException e) {
                            // Setting storeErr moves the hub to ERROR after the read lock is
                            // released. Later requests then get this error in the ERROR branch.
                            err = e;
                            storeErr = e;

                            if (log.isDebugEnabled())
                                U.error(log, e);
                        }
                        catch (IgniteCheckedException e) {
                            // Other checked errors, such as a marshalling failure, fail only this
                            // request and leave the hub running.
                            err = e;

                            LT.error(log, e, "Failed to serialize an entry for replication.");
                        }
                    }
                    finally {
                        // Non-FST requests are always answered here. FST requests are answered
                        // here only on an error or a code. A full state batch that is stored
                        // without problems is answered later by the CountDownFuture in
                        // storeIfNeeded. For example: a stored incremental batch gets a null error
                        // here, while a stored FST batch gets no response from this line.
                        if (!isFstRequest(req) || err != null || code != null)
                            proc.sendReplicationResponse(nodeId, req.cacheName(), req.id(), err, code,
                                DrUtils.isFullStateTransfer(req.stateTransferId()));
                    }

                    break;
                }

                case ERROR:
                    // Once the hub is in ERROR, every request is answered with the error that
                    // stopped it.
                    proc.sendReplicationResponse(nodeId, req.cacheName(), req.id(), this.err, null,
                        DrUtils.isFullStateTransfer(req.stateTransferId()));

                    if (log.isTraceEnabled())
                        log.trace("Internal DR request failed: " + req.id() + ", type=" + batchType(req) + ", node=" + nodeId);

                    break;

                default:
                    // STOPPED is the only state left. The request is refused with a fresh "DR
                    // sender is stopped." error.
                    assert state == SenderHubState.STOPPED;

                    if (log.isTraceEnabled())
                        log.trace("Incoming DR request rejected: " + req.id() + ", type=" + batchType(req) + ", node=" + nodeId);

                    proc.sendReplicationResponse(nodeId, req.cacheName(), req.id(),
                        new IgniteCheckedException("DR sender is stopped."), null,
                        DrUtils.isFullStateTransfer(req.stateTransferId()));

                    break;
            }
        }
        finally {
            stateLock.readLock().unlock();
        }

        // Runs after the read lock is released. See the note at the start of this method.
        if (storeErr != null)
            stopOnError(storeErr);
    }

    /**
     * @param req Request.
     */
    private boolean isFstRequest(DrInternalRequest req) {
        // Any non-null state transfer ID counts as a full state batch here. batchType uses
        // DrUtils.isFullStateTransfer instead, only for the log label.
        return req.stateTransferId() != null;
    }

    /**
     * @param req Request.
     */
    private String batchType(DrInternalRequest req) {
        // Builds the label used only in trace and debug logs.
        return DrUtils.isFullStateTransfer(req.stateTransferId()) ? "FST, fstId=" + req.stateTransferId() : "IST";
    }

    /**
     * @param node Source node.
     */
    private static boolean isThrottlingSupported(ClusterNode node) {
        // A null node, for example one that has already left discovery, is treated as lacking
        // throttling support.
        return node != null &&
            GridGainFeatures.nodeSupports(null, node, GridGainFeatures.DR_DATA_NODE_SMART_THROTTLING);
    }

    /**
     * @param node Source node.
     */
    private boolean isIncrementalDr(ClusterNode node) {
        // Requires the global flag read at construction and a live source node that advertises the
        // INCREMENTAL_DR feature.
        return isIncrementalDrEnabled &&
            node != null &&
            GridGainFeatures.nodeSupports(null, node, GridGainFeatures.INCREMENTAL_DR);
    }

    /**
     * Check if a message may be rescheduled without saving to store.
     *
     * @param sender Sender Id.
     * @param req FST request.
     */
    private boolean reschedule(UUID sender, DrInternalRequest req) {
        // Declines a batch only when the source can resend it. Forced batches and sources without
        // throttling support always go on to the store. A data center with zero available permits
        // is taken as likely overflowed. If none has zero permits, nothing is declined.
        if (req.force())
            return false;

        if (!isThrottlingSupported(kctx.discovery().node(sender)))
            return false;

        List<DrSenderRemoteDataCenter> likelyOverflowed = new ArrayList<>(rmtDataCenters.size());

        for (DrSenderRemoteDataCenter rmtDataCenter : rmtDataCenters) {
            int permits = rmtDataCenter.availablePermits();

            if (permits == 0)
                likelyOverflowed.add(rmtDataCenter);
        }

        if (likelyOverflowed.isEmpty())
            return false;

        // With explicit targets, the batch is declined as soon as one target is among the
        // exhausted data centers. For example, targets {2,3} with data center 3 exhausted gives
        // true.
        if (!F.isEmpty(req.dataCenterIds())) {
            for (DrSenderRemoteDataCenter dc : likelyOverflowed) {
                if (req.dataCenterIds().contains(dc.dataCenterId()))
                    return true;
            }

            return false;
        }
        else {
            // Without explicit targets, an entry goes to every data center that does not ignore
            // its source. The batch is declined if some exhausted data center does not ignore all
            // source IDs. For example, entries from data centers 1 and 2, with an exhausted data
            // center that ignores only {1}, gives true.
            List<Byte> dcIds = new ArrayList<>(req.entries().size());

            for (DrInternalRequestEntry drInternalRequestEntry : req.entries())
                dcIds.add(drInternalRequestEntry.dataCenterId());

            for (DrSenderRemoteDataCenter dc : likelyOverflowed) {
                if (!dc.ignoreList().containsAll(dcIds)) // Any entry may be replicated to this DC.
                    return true;
            }

            return false;
        }
    }

    /**
     * Prints memory stats.
     */
    void printMemoryStats() {
        // Prints a header, then lets each remote data center print its own figures.
        X.println(">>>");
        X.println(">>> DR sender hub memory stats [igniteInstanceName=" + proc.igniteInstanceName() + ']');

        for (DrSenderRemoteDataCenter replica : rmtDataCenters)
            replica.printMemoryStats();
    }

    /**
     * Stores internal request for data center replication.
     *
     * @param req Data center replication request.
     * @param nodeId Sender node ID.
     * @throws DrSenderStoreCorruptedException If storage is corrupted.
     */
    private void storeIfNeeded(DrInternalRequest req, UUID nodeId) throws IgniteCheckedException {
        // Full state batches must name their target data centers. shouldReplicateTo would
        // otherwise send them to every non-ignoring data center.
        assert !isFstRequest(req) || req.dataCenterIds() != null : "Target DCs must be set for full state transfer batch";

        boolean useInMemoryBuffer = useInMemoryBuffer(req);
        String cacheName = req.cacheName();

        GridFutureAdapter<Void> reqFut = null;

        if (useInMemoryBuffer) {
            long reqId = req.id();

            // The count equals the number of entries. Each filtered entry counts down here, and
            // each stored entry's future goes to storeFSTBatch. When the count reaches zero,
            // afterDone sends the single response for the whole request with the future's error.
            // For example, with 3 entries and 1 filtered, one count-down happens here and two are
            // left to the store.
            reqFut = new CountDownFuture(req.entries().size()) {
                @Override protected void afterDone() {
                    proc.sendReplicationResponse(nodeId, cacheName, reqId, error(), null,
                        DrUtils.isFullStateTransfer(req.stateTransferId()));
                }
            };
        }

        List<DrSenderRemoteDataCenter> targets = new ArrayList<>(rmtDataCenters.size());

        for (DrInternalRequestEntry entry : req.entries()) {
            // Targets are recomputed for each entry, because filtering depends on that entry's
            // source data center.
            byte srcDataCenterId = entry.dataCenterId();

            Collection<Byte> dcIds = req.dataCenterIds();

            targets.clear();

            for (DrSenderRemoteDataCenter replica : rmtDataCenters) {
                if (shouldReplicateTo(srcDataCenterId, replica, dcIds))
                    targets.add(replica);
            }

            // No remote data center should receive this entry. It is recorded as filtered and not
            // stored, but it still counts toward the request's future.
            if (targets.isEmpty()) {
                if (reqFut != null)
                    reqFut.onDone();

                if (log.isTraceEnabled()) {
                    Object[] targetDCs = req.dataCenterIds() != null ? req.dataCenterIds().toArray() : null;

                    log.trace("A DR send request has been filtered: " +
                        "reqID=" + req.id() + ", fstID=" + req.stateTransferId() + ", targetDC=" + Arrays.toString(targetDCs) +
                        ", entries=" + entry.entryCount());
                }

                proc.metrics().onSenderHubEntryFiltered(cacheName, entry.entryCount(), entry.dataBytes().length);

                continue;
            }

            // The local node ID plus a process-wide counter gives each external batch a distinct
            // ID on this node.
            IgniteUuid extRequestId = new IgniteUuid(kctx.localNodeId(), ID_GEN.incrementAndGet());

            byte[] extReq = marsh.toBytes(new DrExternalBatchRequest(extRequestId, cacheName, srcDataCenterId,
                entry.entryCount(), entry.dataBytes(), entry.dataLength()));

            // The list is turned into a byte array of data center IDs so the store can record
            // which data centers the batch is for.
            byte[] targetArr = dataCenterIds(targets);

            // Full state batches go to the in-memory buffer with the shared future. Everything
            // else goes to the regular store.
            if (useInMemoryBuffer)
                storeMgr.storeFSTBatch(targetArr, extReq, entry.entryCount(), req.stateTransferId(), reqFut);
            else {
                // With forceUsingRegularStore, each stored entry sends its own success response. A
                // request with three stored entries gives three responses from this line.
                storeMgr.storeRegularBatch(targetArr, extReq, entry.entryCount());

                if (forceUsingRegularStore)
                    proc.sendReplicationResponse(nodeId, cacheName, req.id(), null, null,
                        DrUtils.isFullStateTransfer(req.stateTransferId()));
            }

            if (log.isTraceEnabled()) {
                log.trace("A DR send request has been saved: " +
                    "reqID=" + extRequestId + ", fstID=" + req.stateTransferId() + ", targetDC=" + Arrays.toString(targetArr) +
                    ", entries=" + entry.entryCount() + ", dataLen=" + extReq.length);
            }
        }
    }

    /**
     * @param req Request.
     * @return {@code True} if the request batches should be stored to the full state transfer buffer.
     */
    private boolean useInMemoryBuffer(DrInternalRequest req) {
        // Returns false for non-FST requests. An FST request uses the in-memory buffer unless
        // forceUsingRegularStore is set and its ID is FAKE_FST_ID. That single combination goes to
        // the regular store.
        IgniteUuid fstId = req.stateTransferId();

        if (fstId == null)
            return false;

        return !forceUsingRegularStore || !DrUtils.FAKE_FST_ID.equals(fstId);
    }

    /**
     * @param targets Remote data centers.
     * @return Target IDs array.
     */
    private byte[] dataCenterIds(List<DrSenderRemoteDataCenter> targets) {
        // Keeps the order of targets, which follows the order of rmtDataCenters.
        byte[] ids = new byte[targets.size()];

        for (int i = 0; i < targets.size(); i++)
            ids[i] = targets.get(i).dataCenterId();

        return ids;
    }

    /** {@inheritDoc} */
    @Override public void pause() {
        // Applies to every configured data center. When none are configured (before onKernalStart
        // or after stop) it does nothing.
        for (DrSenderRemoteDataCenter rmtDc : rmtDataCenters)
            pauseRemoteDC(rmtDc);
    }

    /** {@inheritDoc} */
    @Override public void resume() {
        for (DrSenderRemoteDataCenter rmtDc : rmtDataCenters)
            resumeRemoteDC(rmtDc);
    }

    /** {@inheritDoc} */
    @Override public void pause(byte dcId) {
        // Rejects IDs outside 1..31, then pauses the first matching data center. An unknown ID is
        // only logged.
        validateDcId(dcId);

        for (DrSenderRemoteDataCenter rmtDc : rmtDataCenters)
            if (rmtDc.dataCenterId() == dcId) {
                pauseRemoteDC(rmtDc);

                return;
            }

        log.warning("Can't pause replication to remote DC. Data center is not configured: dcId=" + dcId);
    }

    /** {@inheritDoc} */
    @Override public boolean paused(byte dcId) {
        // An unconfigured data center is reported as not paused, and a warning is logged.
        validateDcId(dcId);

        for (DrSenderRemoteDataCenter rmtDc : rmtDataCenters)
            if (rmtDc.dataCenterId() == dcId)
                return rmtDc.paused();

        log.warning("Can't acquire state for remote DC. Data center is not configured: dcId=" + dcId);

        return false;
    }

    /**
     * Resume replication for configured remote DC.
     *
     * @param dcId Data center Id.
     */
    @Override public void resume(byte dcId) {
        // Same lookup as pause(byte): the first match is resumed, and an unknown ID is only
        // logged.
        validateDcId(dcId);

        for (DrSenderRemoteDataCenter rmtDc : rmtDataCenters)
            if (rmtDc.dataCenterId() == dcId) {
                resumeRemoteDC(rmtDc);

                return;
            }

        log.warning("Can't resume replication to remote DC. Data center is not configured: dcId=" + dcId);
    }

    /**
     * @param rmtDc Remote data center.
     */
    private void pauseRemoteDC(DrSenderRemoteDataCenter rmtDc) {
        // Pause state lives in the remote data center object. This method only adds an info log.
        rmtDc.pause();

        if (log.isInfoEnabled())
            log.info("Pause replication to remote DC: remoteDcId=" + rmtDc.dataCenterId());
    }

    /**
     * @param rmtDc Remote data center.
     */
    private void resumeRemoteDC(DrSenderRemoteDataCenter rmtDc) {
        // Counterpart of pauseRemoteDC. It resumes the remote data center object and logs at info
        // level.
        rmtDc.resume();

        if (log.isInfoEnabled())
            log.info("Resume replication to remote DC: remoteDcId=" + rmtDc.dataCenterId());
    }

    /**
     * Checks if event should be replicated to the given destination data center.
     *
     * @param replica Remote data center.
     * @param srcDataCenterId Source event Data Center Id.
     * @param destDataCenterIds Data Centers to which event should be replicated.
     *      If it is empty, then event will be replicated to all Data Centers that don't ignore the source one.
     * @return {@code False} In case when event should be filtered.
     */
    private boolean shouldReplicateTo(byte srcDataCenterId, DrSenderRemoteDataCenter replica,
        @Nullable Collection<Byte> destDataCenterIds) {
        // For example, an entry from data center 1 with a replica for data center 3 that ignores
        // {1}: with no destinations it is filtered. With destinations {3} it is replicated,
        // because explicit targets bypass the ignore list.
        if (F.isEmpty(destDataCenterIds)) { // Replicate to all configured Data Centers.
            return !replica.ignoreList().contains(srcDataCenterId);
        }

        return destDataCenterIds.contains(replica.dataCenterId());
    }

    /**
     * Stops sender hub on error.
     *
     * @param e Original exception.
     */
    void stopOnError(Throwable e) {
        // Only a STARTED hub moves to ERROR. In ERROR or STOPPED the call does nothing, and it
        // must never happen while STARTING. The write lock holds back new requests while stop
        // entries are written.
        stateLock.writeLock().lock();

        try {
            assert state != SenderHubState.STARTING;

            if (state == SenderHubState.STARTED) {
                err = e;

                try {
                    CacheDrSenderHubStopInfo info = new CacheDrSenderHubStopInfo(err);

                    Map<GridCacheInternal, CacheDrSenderHubStopInfo> map;

                    // Stop entries are keyed per cache name or per effective sender group, each
                    // paired with the local node ID, and all share one stop info that carries the
                    // error.
                    if (proc.ggConfig().isDrUseCacheNames()) {
                        map = U.newHashMap(sndCfg.getCacheNames().length);

                        for (String cache : sndCfg.getCacheNames())
                            map.put(new CacheDrSenderHubStopKey(cache, proc.localNodeId()), info);
                    }
                    else {
                        String[] sndGroups = DrUtils.effectiveSenderGroups(sndCfg);

                        map = U.newHashMap(sndGroups.length);

                        for (String grp : sndGroups)
                            map.put(new DrSenderGroupNodeStopKey(grp, proc.localNodeId()), info);
                    }

                    log.error("Stop DR sender due to an error: ", e);

                    // Failing to write the stop entries is only logged. The state still changes to
                    // ERROR below.
                    kctx.cache().utilityCache().putAll(map);
                }
                catch (IgniteCheckedException putErr) {
                    U.warn(log, "Failed to create DR sender hub stop entries: " + putErr);
                }

                state = SenderHubState.ERROR;
            }
        }
        finally {
            stateLock.writeLock().unlock();
        }
    }

    /**
     * @param task Task to submit.
     * @return Future for this task.
     */
    IgniteInternalFuture<Void> submit(Runnable task) {
        // Uses tryLock, so a caller never waits while onStopped drains the queue. A failed lock or
        // a finished worker means the task is rejected with an IgniteException.
        Lock readLock = taskQueueLock.readLock();

        boolean locked = readLock.tryLock();

        try {
            if (!locked || taskExecWorker.isDone())
                throw new IgniteException("Failed to submit task to the queue: task execution worker is stopped.");

            GridRunnableFuture fut = new GridRunnableFuture(task);

            // The queue is an unbounded LinkedBlockingDeque, so offer is expected to always
            // succeed.
            if (!taskQueue.offer(fut)) {
                assert false : "Should never happen.";

                throw new IgniteException("Failed to submit task to the queue.");
            }

            return fut;
        }
        finally {
            if (locked)
                readLock.unlock();
        }
    }

    /** {@inheritDoc} */
    @Override public Collection<DrSenderConnection> connections() {
        // Returns a read-only view of the live list, not a copy. It reflects later changes, such
        // as the clear on kernal stop.
        stateLock.readLock().lock();

        try {
            return Collections.unmodifiableList(rmtDataCenters);
        }
        finally {
            stateLock.readLock().unlock();
        }
    }

    /** {@inheritDoc} */
    @Override public boolean hasConnection(byte dcId) {
        // True when a configured remote data center has this ID.
        return getConnection(dcId) != null;
    }

    /** {@inheritDoc} */
    @Override public DrSenderConnection connection(byte dcId) throws IllegalStateException {
        // Unlike hasConnection, a missing data center here is an error, not a false result.
        DrSenderConnection conn = getConnection(dcId);

        if (conn == null)
            throw new IllegalStateException("Data center replication sender connection is not configured " +
                "for data center ID: " + dcId);

        return conn;
    }

    /** {@inheritDoc} */
    @Override public DrSenderConfiguration getConfiguration() {
        return sndCfg;
    }

    /**
     * @param dcId Data center ID.
     * @return Connection to the data center with the given ID or {@code null} if such a data center does not exist.
     */
    @Nullable private DrSenderConnection getConnection(byte dcId) {
        // Linear search in configuration order. The first data center with a matching ID wins.
        for (DrSenderRemoteDataCenter dc : rmtDataCenters) {
            if (dc.dataCenterId() == dcId)
                return dc;
        }

        return null;
    }

    /**
     * @param dcId Data center ID.
     * @throws IllegalArgumentException If data center ID is invalid.
     */
    private static void validateDcId(byte dcId) {
        // Accepts 1..31. For example, 0, 32 and any negative byte all throw.
        if (dcId > 0 && dcId < 32)
            return;

        throw new IllegalArgumentException("Argument is invalid: dcId should be in range 1..31 (inclusive) but was " + dcId);
    }

    /**
     * Gets a Tombstone TTL value in milliseconds.
     *
     * @return TTL or {@code 0} if incremental DR is disabled.
     */
    public long tombstoneTtl() {
        // The result does not depend on configuration.
        return 0; // 2.17 keeps no tombstones (no tombstoneTTL()).
    }

    /**
     * @return Store manager instance.
     */
    public DrStoreManager storeManager() {
        // Exposes the store manager chosen in the constructor.
        return storeMgr;
    }

    /**
     * Task execution worker.
     */
    private class DrTaskExecWorker extends GridWorker {
        /**
         * DR worker.
         *
         * @param log Logger.
         * @param workerLsnr Listener.
         */
        DrTaskExecWorker(IgniteLogger log, GridWorkerListener workerLsnr) {
            // The listener passed in is workerLsnr, which cancels queued tasks when this worker
            // stops.
            super(kctx.igniteInstanceName(), "dr-sender-task-exec-worker", log, workerLsnr);
        }

        /** {@inheritDoc} */
        @Override protected void body() throws InterruptedException {
            // Runs tasks one at a time in queue order. A store-polling task is moved to the tail
            // when the next task is of another kind, so other tasks run first. For example, [Poll,
            // A, Poll2] becomes [A, Poll2, Poll] and A runs. Poll2 is then followed by Poll, so it
            // runs. The peek and re-offer run only on this thread. A task submitted between the
            // two may pass ahead.
            while (!isCancelled()) {
                GridRunnableFuture task = taskQueue.take();

                try {
                    if (task.task instanceof DrSenderRemoteDataCenter.PollBatchesFromStore) {
                        GridRunnableFuture next = taskQueue.peek();

                        if (next != null && !(next.task instanceof DrSenderRemoteDataCenter.PollBatchesFromStore)) {
                            taskQueue.offer(task);  // Return task to the end of the queue.

                            continue;
                        }
                    }

                    task.run();
                }
                catch (Throwable e) {
                    // Failures during cancellation or node shutdown end the worker quietly. A
                    // CacheStoppedException anywhere in the cause chain is skipped. Any other
                    // error stops the hub and is rethrown, which ends the worker and triggers the
                    // queue cancellation in workerLsnr.
                    if (isCancelled.get() || kctx.isStopping())
                        return;

                    if (X.hasCause(e, CacheStoppedException.class))
                        continue; // It seems that the last cache was destroyed, we should continue to work.

                    log.error("Failed to process DR sender task, sender hub will be stopped.", e);

                    stopOnError(e);

                    throw e;
                }
            }
        }
    }

    /**
     * Pending requests client.
     */
    private class PendingRequestsClient extends GridWorker {
        /**
         * Constructor.
         */
        private PendingRequestsClient() {
            // Started only from onKernalStart. It replays requests buffered while the hub was
            // STARTING.
            super(proc.igniteInstanceName(), "dr-pending-requests-client", DrSenderImpl.this.log);
        }

        /** {@inheritDoc} */
        @Override protected void body() {
            // Drains the buffer until it is empty or the worker is cancelled. Each request goes
            // through the normal state switch, so it gets a STARTED, ERROR or STOPPED answer
            // depending on the current state.
            while (!isCancelled()) {
                IgniteBiTuple<UUID, DrInternalRequest> req = pendingReqs.poll();

                if (req == null)
                    break;

                onReplicationRequest(req.get1(), req.get2());
            }
        }
    }

    /**
     * Data center replication sender hub state.
     */
    private enum SenderHubState {
        /** Waiting for kernal start. */
        STARTING,

        /** Started normally and operational. */
        STARTED,

        /** Stopped due to an error. */
        ERROR,

        /** Stopped. */
        STOPPED
    }

    /**
     * Sender hub task.
     */
    private static class GridRunnableFuture extends GridFutureAdapter<Void> implements Runnable {
        /** Task. */
        private final Runnable task;

        /**
         * Constructor.
         *
         * @param task Task.
         */
        private GridRunnableFuture(Runnable task) {
            // The wrapped task runs on the task worker thread. This object is also the future
            // returned to the submitter.
            this.task = task;
        }

        /** {@inheritDoc} */
        @Override public boolean cancel() {
            // Completes the future as cancelled. run() then skips the wrapped task.
            return onCancelled();
        }

        /** {@inheritDoc} */
        @Override public void run() {
            // A cancelled or already finished task is skipped. A failure completes the future with
            // the error and is rethrown so the worker loop can react to it.
            try {
                if (isDone())
                    return;

                task.run();

                onDone();
            } catch (Throwable t) {
                onDone(t);

                throw t;
            }
        }
    }
}
