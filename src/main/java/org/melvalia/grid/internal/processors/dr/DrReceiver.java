/*
 * Receives replicated cache batches from remote sender hubs over a NIO TCP server and loads them
 * into local caches through one data streamer per cache. onActivate resolves the host, registers
 * the MBean and metrics, and starts the server; if the port is busy, a Binder thread retries every
 * few seconds. Each decoded message, except pings, is moved onto a worker pool by
 * NioAsyncNotifyFilter and then dispatched by processInMessage. A successful handshake stores the
 * sender's data center ID and acknowledgement mode in session metadata, and every later batch or
 * metadata message depends on that. Batches are added to a cached DataStreamWrapper and
 * acknowledged or rejected when the streamer future completes, with events recorded along the way.
 * stateLock and the volatile stopped flag keep activation, the binder and stop from overlapping.
 */
package org.melvalia.grid.internal.processors.dr;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.cache.configuration.Factory;
import javax.management.JMException;
import javax.management.ObjectName;
import javax.net.ssl.SSLContext;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteDataStreamer;
import org.apache.ignite2.IgniteException;
import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.IgniteSystemProperties;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.internal.IgniteInterruptedCheckedException;
import org.apache.ignite2.internal.MarshallerContextImpl;
import org.apache.ignite2.internal.binary.BinaryMarshaller;
import org.apache.ignite2.internal.binary.BinaryMetadata;
import org.apache.ignite2.internal.managers.eventstorage.GridEventStorageManager;
import org.apache.ignite2.internal.processors.cache.CacheObject;
import org.apache.ignite2.internal.processors.cache.CacheObjectContext;
import org.apache.ignite2.internal.processors.cache.DynamicCacheDescriptor;
import org.apache.ignite2.internal.processors.cache.IgniteInternalCache;
import org.apache.ignite2.internal.processors.cache.KeyCacheObject;
import org.apache.ignite2.internal.processors.cache.binary.CacheObjectBinaryProcessorImpl;
import org.apache.ignite2.internal.processors.cache.distributed.dht.preloader.GridDhtPartitionsExchangeFuture;
import org.apache.ignite2.internal.processors.cache.distributed.dht.preloader.PartitionsExchangeAware;
import org.apache.ignite2.internal.processors.cache.version.GridCacheRawVersionedEntry;
import org.apache.ignite2.internal.processors.datastreamer.DataStreamerImpl;
import org.apache.ignite2.internal.processors.dr.IgniteDrDataStreamerCacheUpdater;
import org.apache.ignite2.internal.processors.timeout.GridTimeoutObjectAdapter;
import org.apache.ignite2.internal.util.nio.GridConnectionBytesVerifyFilter;
import org.apache.ignite2.internal.util.nio.GridNioAsyncNotifyFilter;
import org.apache.ignite2.internal.util.nio.GridNioCodecFilter;
import org.apache.ignite2.internal.util.nio.GridNioFilter;
import org.apache.ignite2.internal.util.nio.GridNioMessageTracker;
import org.apache.ignite2.internal.util.nio.GridNioServer;
import org.apache.ignite2.internal.util.nio.GridNioServerListenerAdapter;
import org.apache.ignite2.internal.util.nio.GridNioSession;
import org.apache.ignite2.internal.util.nio.GridNioSessionMetaKey;
import org.apache.ignite2.internal.util.nio.ssl.GridNioSslFilter;
import org.apache.ignite2.internal.util.typedef.X;
import org.apache.ignite2.internal.util.typedef.internal.CU;
import org.apache.ignite2.internal.util.typedef.internal.LT;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.apache.ignite2.internal.util.worker.GridWorker;
import org.apache.ignite2.lang.IgniteBiTuple;
import org.apache.ignite2.lang.IgniteClosure;
import org.apache.ignite2.lang.IgniteFuture;
import org.apache.ignite2.lang.IgniteInClosure;
import org.apache.ignite2.lang.IgniteUuid;
import org.apache.ignite2.marshaller.Marshaller;
import org.apache.ignite2.plugin.PluginContext;
import org.apache.ignite2.spi.IgnitePortProtocol;
import org.apache.ignite2.thread.IgniteThread;
import org.apache.ignite2.thread.IgniteThreadFactory;
import org.melvalia.grid.configuration.DrReceiverConfiguration;
import org.melvalia.grid.configuration.GridGainCacheConfiguration;
import org.melvalia.grid.dr.DrReceiverMBean;
import org.melvalia.grid.events.DrReceiverUpdateEvent;
import org.melvalia.grid.events.DrUpdateEntry;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalBatchRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalBatchResponse;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalHandshakeRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalHandshakeResponse;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalMessage;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalMetadataRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalMetadataResponse;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalPingRequest;
import org.melvalia.grid.internal.processors.dr.metrics.DrReceiverInMetricsAdapter;
import org.melvalia.grid.internal.processors.dr.nio.DrBufferedParserAdapter;
import org.melvalia.grid.internal.processors.dr.nio.DrExternalMessageMarshaller;
import org.melvalia.grid.internal.processors.dr.nio.DrNioMessageMarshaller;
import org.melvalia.grid.internal.processors.dr.nio.DrNioParser;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the exchange callback so that a cluster deactivation exchange stops the hub through
 * onDoneBeforeTopologyUnlock.
 */
class DrReceiver implements PartitionsExchangeAware {
    /**
     * DR session attribute key to store sender hub data center ID.
     */
    private static final int META_DATA_CENTER_ID = GridNioSessionMetaKey.nextUniqueKey();

    /**
     * DR session attribute key to store information whether response for given request should be confirmed by
     * sender hub.
     */
    private static final int META_AWAIT_ACK = GridNioSessionMetaKey.nextUniqueKey();

    /** If port is in use, try and rebind it within rebind frequency. */
    private static final long REBIND_FREQ = 3000L;

    /** Timeout after which streamer may be recreated. */
    private static final long STREAMER_RECREATING_TIMEOUT
        = IgniteSystemProperties.getLong("GG_RECEIVER_DR_STREAMER_RECREATE_TIMEOUT", 5000L);

    /** Missing cache behaviour parameter. */
    private final boolean DR_ACK_MISSING_CACHES = IgniteSystemProperties.getBoolean("DR_ACK_MISSING_CACHES");

    /** */
    private final DrProcessor proc;

    /** */
    private final DrReceiverConfiguration cfg;

    /** */
    private final IgniteLogger log;

    /** */
    private final Marshaller marsh;

    /** Loaders for caches. */
    private final ConcurrentMap<String, DataStreamWrapper> ldrs = new ConcurrentHashMap<>();

    /** */
    private final Lock stateLock = new ReentrantLock();

    /** */
    private final GridEventStorageManager eventMgr;

    /** */
    private GridNioServer<DrExternalMessage> srvr;

    /** Thread pool. */
    private ExecutorService execSvc;

    /** Binder. */
    private GridWorker binder;

    /** Receiver hub MBean. */
    private ObjectName rcvHubMBean;

    /** */
    private volatile boolean stopped;

    /** */
    private final boolean usingBinaryMarshaller;

    /** */
    private final DrReceiverMetadataManager metaMgr;

    /**
     * @param proc Processor instance.
     */
    DrReceiver(DrProcessor proc) {
        assert proc != null;

        this.proc = proc;
        this.log = proc.context().log(DrReceiver.class);
        this.cfg = proc.ggConfig().getDrReceiverConfiguration();
        assert cfg != null;

        marsh = proc.config().getMarshaller();
        // This flag is passed to both message marshallers. It also decides whether metadata
        // requests register binary metadata at all.
        usingBinaryMarshaller = marsh instanceof BinaryMarshaller;

        // When metaMgr exists, batch processing fully unmarshals every entry to register key and
        // value metadata. Metadata requests are then routed to metaMgr instead of the binary
        // processor.
        if (cfg.isLazyBinaryMetadataRegistration())
            metaMgr = new DrReceiverMetadataManager(proc.kernalContext());
        else
            metaMgr = null;

        eventMgr = proc.kernalContext().event();
    }

    /**
     * Does nothing; the receiver hub is started on activation.
     */
    void start() {
        // No-op.
    }

    /**
     * Starts the receiver hub TCP server, or a binder thread retrying it if the port is busy.
     *
     * @throws IgniteCheckedException If failed.
     */
    void onActivate() throws IgniteCheckedException {
        log.info("Starting DR receiver hub: " + cfg);

        // Holding stateLock makes activation exclusive with the first half of stop and with each
        // Binder retry, so no server can be started while stop is setting its flag.
        stateLock.lock();

        try {
            // stopped is true only while a stop is in progress. Activation that races with stop is
            // skipped rather than starting a server that stop would miss.
            if (stopped)
                return;

            DrUtils.checkAndReportTombstoneTtl(proc.kernalContext().cache().context().ttl(), log);

            int port = cfg.getLocalInboundPort();

            String hostStr = cfg.getLocalInboundHost();

            // The lookup falls back from the receiver's own host to the node's local host. If both
            // are null, U.getLocalHost() is used below.
            if (hostStr == null)
                hostStr = proc.config().getLocalHost();

            InetAddress locHost;

            try {
                locHost = hostStr != null ? InetAddress.getByName(hostStr) : U.getLocalHost();
            }
            catch (IOException e) {
                throw new IgniteCheckedException("Failed to resolve DR receiver hub TCP server local inbound host: " +
                    hostStr, e);
            }

            // Registered before the server starts. registerMBean asserts the field is still null,
            // so activation must be paired with a stop, which unregisters it.
            registerMBean(locHost);

            DrReceiverInMetricsAdapter metrics = proc.metrics().registerReceiverMetrics();

            // A false result means only that the port was already bound. Any other start failure
            // is thrown out of onActivate.
            if (!startServer(locHost, port, cfg, metrics)) {
                U.warn(log, "Failed to start DR receiver hub TCP server (retrying every " +
                    REBIND_FREQ + " ms). Another node on this host? [host=" + locHost +
                    ", port=" + port + ']');

                // The binder keeps the same metrics adapter, so a server started later reports
                // into the metrics registered here.
                binder = new Binder(proc.igniteInstanceName(), locHost, port, metrics);

                new IgniteThread(binder).start();
            }
        }
        finally {
            stateLock.unlock();
        }
    }

    /**
     * Stops a DR receiver hub.
     *
     * @param cancel Whether to cancel ongoing data stream operations.
     */
    void stop(boolean cancel) {
        PluginContext ctx = proc.context();

        stateLock.lock();

        try {
            // A second or concurrent stop sees the flag and returns, so only one caller runs the
            // teardown below.
            if (stopped)
                return;

            // Setting the flag under the lock guarantees that a Binder iteration running
            // afterwards sees it and does not start a server.
            stopped = true;
        }
        finally {
            stateLock.unlock();
        }

        log.info("Stopping a DR receiver hub: " + cfg);

        // The binder is cancelled and joined before the server is stopped. Otherwise a retry could
        // assign a fresh srvr after it had been stopped.
        if (binder != null) {
            U.cancel(binder);
            U.join(binder, log);
        }

        // srvr is null if no bind attempt ever succeeded. In that case there is no port to
        // deregister either.
        if (srvr != null) {
            srvr.stop();

            ctx.deregisterPorts(getClass());
        }

        // shutdownNow interrupts workers, so queued messages may never be processed or
        // acknowledged.
        if (execSvc != null)
            U.shutdownNow(DrReceiver.class, execSvc, log);

        // Every cached streamer is closed with the caller's cancel flag. A deactivation passes
        // false, so buffered data is flushed rather than dropped.
        for (DataStreamWrapper wrapper : ldrs.values())
            wrapper.close(cancel, log);

        // Clearing the map makes a later activation build new streamers instead of reusing closed
        // ones.
        ldrs.clear();

        unregisterMBean();

        stateLock.lock();

        try {
            // Resetting the flag returns the receiver to its idle state, so a later onActivate can
            // start the hub again.
            stopped = false;
        }
        finally {
            stateLock.unlock();
        }
    }

    /** {@inheritDoc} */
    @Override public void onDoneBeforeTopologyUnlock(GridDhtPartitionsExchangeFuture fut) {
        // Only an exchange that carries a deactivate action stops the hub. Other exchanges are
        // ignored.
        if (fut.exchangeActions() != null && fut.exchangeActions().deactivate())
            stop(false);
    }

    /**
     * @param locHost Local host.
     */
    private void registerMBean(InetAddress locHost) {
        // With MBeans disabled, rcvHubMBean stays null, and unregisterMBean then returns at once.
        if (U.IGNITE_MBEANS_DISABLED)
            return;

        // A non-null field here would mean the previous activation was never followed by a stop.
        assert rcvHubMBean == null;

        try {
            // The bean exposes the processor, the configuration and the resolved local host.
            rcvHubMBean = U.registerMBean(proc.config().getMBeanServer(), proc.igniteInstanceName(),
                "Data center replication", "receiver hub",
                new DrReceiverMBeanImpl(proc, cfg, locHost),
                DrReceiverMBean.class);

            if (log.isDebugEnabled())
                log.debug("Registered DR receiver hub MBean: " + rcvHubMBean);
        }
        catch (JMException e) {
            U.error(log, "Failed to register DR receiver hub MBean.", e);
        }
    }

    /**
     * Unregisters MBean for this manager, if such exists.
     */
    private void unregisterMBean() {
        // Nothing was registered, either because MBeans are disabled or because registration
        // failed.
        if (rcvHubMBean == null)
            return;

        // The field can only be non-null if registration ran, and that requires MBeans to be
        // enabled.
        assert !U.IGNITE_MBEANS_DISABLED;

        try {
            proc.config().getMBeanServer().unregisterMBean(rcvHubMBean);

            rcvHubMBean = null;

            if (log.isDebugEnabled())
                log.debug("Unregistered DR receiver hub MBean: " + rcvHubMBean);
        }
        catch (JMException e) {
            U.error(log, "Failed to unregister DR receiver hub MBean: " + rcvHubMBean, e);
        }
    }

    /**
     * Starts TCP server.
     *
     * @param addr Host to listen on.
     * @param port Port to listen on.
     * @param cfg Receiver hub configuration.
     * @param metrics Metrics adapter.
     * @return {@code True} if server was successfully started, {@code false} if port is already in use.
     * @throws IgniteCheckedException If server failed to start.
     */
    private boolean startServer(InetAddress addr, int port, DrReceiverConfiguration cfg,
        DrReceiverInMetricsAdapter metrics) throws IgniteCheckedException {
        // The plugin context is used afterwards to register the bound port, which stop later
        // deregisters by class.
        PluginContext ctx = proc.context();

        if (log.isDebugEnabled())
            log.debug("Trying to start a DR receiver hub [host=" + addr + ", port=" + port + ']');

        try {
            // The pool size comes from the worker thread count. All decoded messages except pings
            // are processed on these threads, and each start attempt creates a new pool.
            execSvc = Executors.newFixedThreadPool(cfg.getWorkerThreads(),
                new IgniteThreadFactory(proc.igniteInstanceName(), "gridgain-receive-hub"));

            // List of NIO filters.
            List<GridNioFilter> filterList = new ArrayList<>();

            // The notify filter is first in the list, nearest the listener. It hands each decoded
            // message to execSvc, so message handling never runs on NIO selector threads.
            GridNioFilter notifyFilter = new NioAsyncNotifyFilter(this, proc.igniteInstanceName(), execSvc,
                cfg.getMessageQueueLimit(), metrics, log);

            filterList.add(notifyFilter);

            // DrUtils chooses between the direct NIO parser and a buffered parser. Both marshal
            // with the binary flag computed in the constructor.
            if (DrUtils.isNioMarshallerEnabled())
                filterList.add(new GridNioCodecFilter(new DrNioParser(
                    new DrNioMessageMarshaller(usingBinaryMarshaller)), log, false));
            else
                filterList.add(new GridNioCodecFilter(
                    new DrBufferedParserAdapter(cfg.isDirectBuffer(),
                        new DrExternalMessageMarshaller(usingBinaryMarshaller)), log, false));

            // The connection-bytes check sits after the codec and before SSL, so it sees raw
            // decrypted bytes before they are decoded.
            filterList.add(new GridConnectionBytesVerifyFilter(log));

            // SSL is added only when the processor returns a context factory for this
            // configuration. Otherwise the connection is plain TCP.
            Factory<SSLContext> sslCtxFactory = proc.getSslContextFactory(cfg);

            if (sslCtxFactory != null) {
                GridNioSslFilter sslFilter = new GridNioSslFilter(sslCtxFactory.create(),
                    cfg.isDirectBuffer(), DrUtils.DR_BYTE_ORDER, log, null);

                filterList.add(sslFilter);
            }

            // Queue limit, timeouts, buffer sizes and byte order all come from the receiver
            // configuration or DrUtils, so sender and receiver must agree on the byte order.
            srvr = GridNioServer.<DrExternalMessage>builder()
                .address(addr)
                .port(port)
                .listener(new NioListener())
                .filters(filterList.toArray(new GridNioFilter[filterList.size()]))
                .logger(log)
                .selectorCount(cfg.getSelectorCount())
                .sendQueueLimit(cfg.getMessageQueueLimit())
                .igniteInstanceName(proc.igniteInstanceName())
                .serverName("dr-rcv")
                .byteOrder(DrUtils.DR_BYTE_ORDER)
                .tcpNoDelay(cfg.isTcpNodelay())
                .directBuffer(cfg.isDirectBuffer())
                .idleTimeout(cfg.getIdleTimeout())
                .writeTimeout(cfg.getWriteTimeout())
                .socketSendBufferSize(cfg.getSocketSendBufferSize())
                .socketReceiveBufferSize(cfg.getSocketReceiveBufferSize())
                .serverName("dr-rcv")
                .build();

            // A busy port surfaces here as an IgniteCheckedException whose cause chain holds a
            // BindException.
            srvr.start();

            // The port is recorded against this class only after a successful start, so stop
            // deregisters only what was actually bound.
            ctx.registerPort(port, IgnitePortProtocol.TCP, getClass());

            // The factory is asked for another context here only to report its protocol name in
            // the log.
            if (sslCtxFactory != null)
                log.info("Started DR receiver hub [addr=" + addr + ", port=" + port + ", sslEnabled=true, proto=" +
                    sslCtxFactory.create().getProtocol() + "useIgniteSslFactory=" +
                    cfg.isUseIgniteSslContextFactory() + ", cfg=" + cfg + ']');
            else
                log.info("Started DR receiver hub [addr=" + addr + ", port=" + port + ", sslEnabled=false, cfg=" +
                    cfg + ']');

            return true;
        }
        catch (IgniteCheckedException e) {
            // A bind conflict becomes false so the caller can retry through the Binder. Any other
            // cause is rethrown.
            if (e.hasCause(BindException.class))
                return false;
            else
                throw e;
        }
    }

    /**
     * Debug method to dump memory usage stats.
     */
    @SuppressWarnings("unused")
    void printMemoryStats() {
        X.println(">>>");
        X.println(">>> DR receiver hub memory stats [igniteInstanceName=" + proc.igniteInstanceName() + ']');
        X.println(">>>   streamersSize: " + ldrs.size());
        // The cast holds because execSvc comes from Executors.newFixedThreadPool. The queue size
        // counts messages waiting for a worker.
        X.println(">>>   pendingMessagesCount: " + ((ThreadPoolExecutor)execSvc).getQueue().size());
    }

    /**
     * Get data loader for cache with specified name.
     *
     * @param cacheName Cache name.
     * @return Data loader.
     */
    private IgniteDataStreamer<KeyCacheObject, CacheObject> streamer(String cacheName) throws IgniteCheckedException {
        // Delegates to wrappedStreamer, so the same per-cache caching and creation race handling
        // apply.
        return wrappedStreamer(cacheName).streamer;
    }

    /**
     * Get data loader wrapper for cache with specified name.
     *
     * @param cacheName Cache name.
     * @return Data loader wrapper.
     */
    private DataStreamWrapper wrappedStreamer(String cacheName) throws IgniteCheckedException {
        // The map is keyed by the masked name. The recreation timeout in processBatchRequest
        // removes entries using the same masked key.
        String cacheName0 = CU.mask(cacheName);

        // Fast path: an existing wrapper is returned even if it is marked failed. Callers check
        // isFailed themselves.
        DataStreamWrapper wrapper = ldrs.get(cacheName0);

        if (wrapper == null) {
            // This lookup can start the cache locally when only its descriptor exists. That is why
            // the method throws IgniteCheckedException.
            IgniteInternalCache<?, ?> cache = internalCache(cacheName);

            // The warning is only emitted when the cache context exists and does not need conflict
            // resolution. LT throttles it, so repeated batches do not flood the log.
            if (cache != null && cache.context() != null && !cache.context().conflictNeedResolve()) {
                LT.warn(log, "Conflict resolver is not configured for DR cache \"" + cacheName + "\". Please, check " +
                    GridGainCacheConfiguration.class.getName() + ".");
            }

            // The streamer is created before the map is checked again, so two threads that both
            // missed above can each build one.
            DataStreamerImpl<KeyCacheObject, CacheObject> ldr =
                proc.kernalContext().<KeyCacheObject, CacheObject>dataStream().
                dataStreamer(cacheName);

            ldr.perNodeBufferSize(cfg.getPerNodeBufferSize());

            // The DR updater installed here is what writes the raw versioned entries into the
            // cache.
            ldr.receiver(new IgniteDrDataStreamerCacheUpdater());

            ldr.perNodeParallelOperations(cfg.getPerNodeParallelLoadOperations());

            ldr.ioPolicyResolver(new StreamerIoPolicyResolver());

            // Auto-flush is set only for a positive frequency. Zero or negative leaves the
            // streamer's own default.
            if (cfg.getFlushFrequency() > 0)
                ldr.autoFlushFrequency(cfg.getFlushFrequency());

            wrapper = new DataStreamWrapper(ldr);

            // putIfAbsent settles the creation race: one wrapper wins and is shared, and every
            // other thread adopts it.
            DataStreamWrapper old = ldrs.putIfAbsent(cacheName0, wrapper);

            // The losing thread closes its streamer, which never received data, and continues with
            // the winner's wrapper.
            if (old != null) {
                try {
                    ldr.close();
                }
                catch (IgniteException e) {
                    assert false: "Exception should not be thrown on empty data streamer closing: " + e;
                }

                wrapper = old;
            }
        }

        return wrapper;
    }

    /**
     * Gets internal cache by name.
     *
     * @param cacheName Cache name.
     * @return Cache or {@code null} if there is no such cache.
     */
    @Nullable private IgniteInternalCache<?, ?> internalCache(String cacheName)
        throws IgniteCheckedException {
        // A cache that is already started locally is returned directly.
        IgniteInternalCache<?, ?> cache = proc.kernalContext().cache().internalCache(cacheName);

        if (cache != null)
            return cache;
        else {
            // Without a cluster-wide descriptor the cache does not exist, and null is returned.
            DynamicCacheDescriptor desc = proc.kernalContext().cache().cacheDescriptor(cacheName);

            // The cache is known to the cluster but not started on this node, so it is started on
            // demand.
            if (desc == null)
                return null;
            else
                return proc.kernalContext().cache().getOrStartCache(cacheName);
        }
    }

    /**
     * Processes incoming DR message received over NIO server.
     *
     * @param ses Session.
     * @param msg Message.
     */
    private void processInMessage(GridNioSession ses, DrExternalMessage msg) {
        // Handshake and ping messages are the only types accepted before the session has a data
        // center ID.
        if (msg instanceof DrExternalHandshakeRequest)
            processHandshakeRequest(ses, (DrExternalHandshakeRequest)msg);
        else if (msg instanceof DrExternalPingRequest)
            processPingRequest(ses, (DrExternalPingRequest)msg);
        else if (ses.<Byte>meta(META_DATA_CENTER_ID) == null) {
            U.warn(log, "Closing DR session that sent a message before a successful handshake [remoteAddr=" +
                ses.remoteAddress() + ", msg=" + msg.getClass().getSimpleName() + ']');

            ses.close();
        }
        else if (msg instanceof DrExternalBatchRequest)
            processBatchRequest(ses, (DrExternalBatchRequest)msg);
        else if (msg instanceof DrExternalMetadataRequest)
            processMetadataRequest(ses, (DrExternalMetadataRequest)msg);
        else {
            // This warning is logged for any decoded type not handled above. With assertions
            // enabled it also fails.
            U.warn(log, "Ignoring message of unknown type [msg=" + msg + ']');

            // Incorrect messages should not be send
            assert false;
        }
    }

    /**
     * Processes DR batch request received by DR receiver hub TCP server. Unmarshals its entries and adds them
     * to the streamer for the given cache.
     *
     * @param ses Session.
     * @param msg Incoming sender hub DR batch.
     */
    private void processBatchRequest(final GridNioSession ses, DrExternalBatchRequest msg) {
        // processInMessage closes sessions without this metadata, so every batch reaching here has
        // a data center ID.
        final Byte dataCenterId = ses.meta(META_DATA_CENTER_ID);

        assert dataCenterId != null;

        final String cacheName = msg.cacheName();
        final int reqEntryCnt = msg.entryCount();
        final int reqDataSize = msg.dataSize();
        final IgniteUuid reqId = msg.requestId();

        if (log.isTraceEnabled()) {
            log.trace("Incoming DR sender hub batch request [remoteAddr=" + ses.remoteAddress() +
                ", dataCenterId=" + dataCenterId + ", reqId=" + reqId + ", cacheName=" + cacheName +
                ", entryNum=" + reqEntryCnt + ", dataLen=" + reqDataSize + ']');
        }

        // The received event is recorded before any step that can fail, so every batch produces at
        // least one event whether it is later accepted or rejected.
        onBeforeBatchReceived(ses, reqId, cacheName);

        final DataStreamWrapper ldr;

        try {
            // Getting the wrapper may start the cache or build a streamer, and either step can
            // throw.
            ldr = wrappedStreamer(cacheName);
        }
        catch (Throwable e) {
            // When the missing-cache flag is set, an IllegalStateException is only warned about.
            // sendAcknowledge then drops the error text, so the sender receives a success reply.
            if (DR_ACK_MISSING_CACHES && e instanceof IllegalStateException)
                LT.warn(log, "Failed to apply DR batch for non-started cache: " + cacheName);
            else {
                LT.error(log, e, "Failed to process DR batch request [remoteAddr=" + ses.remoteAddress() +
                    ", dataCenterId=" + dataCenterId + ", reqId=" + reqId + ']');
            }

            // A batch rejected here carries no entries, so the rejection event has a null update
            // list.
            rejectRequest(ses, reqId, e.getMessage(), cacheName);

            return;
        }

        // It is important to check ldr.isFailed() after getting data streamer wrapper.
        if (ldr.isFailed()) {
            // A failed wrapper rejects every batch with its first recorded error until the
            // recreation timeout removes it. The next batch after that builds a fresh streamer.
            rejectRequest(ses, reqId, ldr.error().getMessage(), cacheName);

            return;
        }

        final Collection<GridCacheRawVersionedEntry> reqEntries;

        try {
            reqEntries = msg.data();

            // Keys are unmarshalled with the streamer's cache object context and this receiver's
            // marshaller.
            CacheObjectContext cacheObjCtx = ldr.streamer().cacheObjectContext();

            for (GridCacheRawVersionedEntry entry : reqEntries) {
                // Keys are always unmarshalled here. Full entries are unmarshalled only when
                // metaMgr exists, because both the key and the value must be inspected to register
                // their metadata.
                entry.unmarshalKey(cacheObjCtx, marsh);

                if (metaMgr != null) {
                    entry.unmarshal(cacheObjCtx, marsh);

                    metaMgr.registerMetadataIfNeed(entry.getKey());
                    metaMgr.registerMetadataIfNeed(entry.getValue());
                }
            }
        }
        catch (Throwable e) {
            U.error(log, "Failed to prepare DR sender hub batch request [remoteAddr=" + ses.remoteAddress() +
                ", dataCenterId=" + dataCenterId + ", reqId=" + reqId + ']', e);

            rejectRequest(ses, reqId, "Failed to prepare DR sender hub batch request: " + e.getMessage(), cacheName);

            return;
        }

        // The batch is counted as received before the stopped check, so a batch dropped during
        // stop still shows in the received metrics.
        proc.metrics().onReceiverHubBatchReceived(dataCenterId, cacheName, reqEntryCnt, reqDataSize);

        // During a stop the batch is dropped without any acknowledgement. The sender gets no reply
        // for it.
        if (stopped)
            return;

        // The nanosecond timestamp is the start point for the acknowledgement latency reported
        // when the future completes.
        final long sndTime = System.nanoTime();

        IgniteFuture<?> addDataFut;

        try {
            // A synchronous failure here means the streamer itself is broken, as opposed to a
            // failed update, which is reported later through the future.
            addDataFut = ldr.streamer().addDataInternal(reqEntries, false);
        }
        catch (Exception e) {
            // fail returns true only for the first error on a wrapper, so at most one recreation
            // timer is scheduled per wrapper.
            if (ldr.fail(e)) {
                proc.kernalContext().timeout().addTimeoutObject(new GridTimeoutObjectAdapter(
                    STREAMER_RECREATING_TIMEOUT) {
                    @Override public void onTimeout() {
                        // The two-argument remove succeeds only if the map still holds this exact
                        // wrapper. A replacement created in the meantime is left open.
                        if (ldrs.remove(CU.mask(cacheName), ldr))
                            ldr.close(false, DrReceiver.this.log);
                    }
                });

                String logMsg = "Failed to add data to streamer. It will be recreated in "
                    + STREAMER_RECREATING_TIMEOUT + " ms [dataCenterId=" + dataCenterId + ", cacheName=" + cacheName
                    + ", reqId=" + reqId + ']';

                // The stack trace is logged only at debug level. Otherwise a single warning line
                // is written.
                if (log.isDebugEnabled())
                    log.error(logMsg, e);
                else
                    log.warning(logMsg);
            }

            // The rejection carries the wrapper's first recorded error, which may be older than
            // the exception just caught. The entries are included for the event.
            rejectRequest(ses, reqId, ldr.error().getMessage(), cacheName, reqEntries);

            return;
        }

        // The listener runs when the streamer future completes, on whatever thread completes it.
        addDataFut.listen(new IgniteInClosure<IgniteFuture<?>>() {
            private static final long serialVersionUID = 0L;

            @Override public void apply(IgniteFuture<?> t) {
                // Completions that arrive after a stop has begun are dropped with no
                // acknowledgement.
                if (stopped)
                    return;

                try {
                    // get rethrows the update failure, which turns into a rejection below.
                    t.get();

                    proc.metrics().onReceiverHubBatchAcked(dataCenterId, cacheName, reqEntryCnt, reqDataSize,
                        () -> (System.nanoTime() - sndTime) / 1e6);
                }
                catch (Throwable e) {
                    // The stop check is repeated because stop may have begun while get was
                    // failing.
                    if (stopped)
                        return;

                    U.error(log, "Failed to process DR sender hub batch request [remoteAddr=" + ses.remoteAddress() +
                        ", reqId=" + reqId + ", cacheName=" + cacheName + ']', e);

                    String errMsg = "Failed to process DR sender hub batch request: " + e.getMessage();

                    rejectRequest(ses, reqId, errMsg, cacheName, reqEntries);

                    return;
                }

                // The applied event is recorded before the acknowledgement is sent, so listeners
                // see it first.
                onAfterUpdatesApplied(ses, reqId, cacheName, reqEntries);

                acceptRequest(ses, reqId, cacheName, reqEntries);
            }
        });

        // The sent metric is updated after the listener is attached. The listener may already have
        // run if the future was complete.
        proc.metrics().onReceiverHubBatchSent(dataCenterId, cacheName, reqEntryCnt, reqDataSize);
    }

    /**
     * @param ses Session.
     * @param req Request.
     */
    private void processMetadataRequest(GridNioSession ses, DrExternalMetadataRequest req) {
        Exception err = null;

        MarshallerContextImpl marshCtx = proc.kernalContext().marshallerContext();

        try {
            // Each entry maps a class name to a pair holding a platform ID byte and a type ID.
            // These are registered with the marshaller context in that order.
            for (Map.Entry<String, DrSenderMetadataHolder.Versioned<IgniteBiTuple<Byte, Integer>>> entry : req.metadata().entrySet()) {
                IgniteBiTuple<Byte, Integer> tup = entry.getValue().value();

                marshCtx.registerClassName(tup.get1(), tup.get2(), entry.getKey());
            }

            // Binary metadata is applied only when this node uses the binary marshaller. Otherwise
            // it is ignored.
            if (usingBinaryMarshaller) {
                CacheObjectBinaryProcessorImpl binaryProcessor =
                    (CacheObjectBinaryProcessorImpl)proc.kernalContext().cacheObjects();

                for (DrSenderMetadataHolder.Versioned<BinaryMetadata> entry : req.binaryMetadata()) {
                    // With lazy registration, metadata goes to metaMgr. Without it, the metadata
                    // is added straight to the binary processor's context.
                    if (metaMgr != null)
                        metaMgr.updateMetadata(entry.value());
                    else
                        binaryProcessor.addMeta(entry.value().typeId(), entry.value().wrap(binaryProcessor.binaryContext()), false);
                }
            }
        }
        catch (Exception e) {
            if (log.isDebugEnabled())
                U.warn(log, e);

            err = e;
        }

        // The response echoes the request's version, and carries a null error text when everything
        // succeeded.
        DrExternalMetadataResponse resp = new DrExternalMetadataResponse(req.version(), err != null ? err.getMessage() : null);

        ses.send(resp);
    }

    /**
     * @param ses Session.
     * @param req Request.
     */
    private void processPingRequest(GridNioSession ses, DrExternalPingRequest req) {
        // The data center ID is null for a ping sent before a handshake. It is read only for the
        // trace line.
        Byte dataCenterId = ses.meta(META_DATA_CENTER_ID);

        if (log.isTraceEnabled())
            log.trace("Incoming DR sender hub ping request [remoteAddr=" + ses.remoteAddress() +
                ", dataCenterId=" + dataCenterId + "]");

        // Every ping is answered with the same shared response instance.
        ses.send(DrUtils.PING_RESP);
    }

    /**
     * Processes connection handshake request received by DR receiver hub TCP server. Registers data center id
     * in the NIO session if handshake is successful.
     *
     * @param ses Session.
     * @param req Request.
     */
    private void processHandshakeRequest(GridNioSession ses, DrExternalHandshakeRequest req) {
        if (log.isInfoEnabled())
            log.info("Incoming DR sender hub handshake request [remoteAddr=" + ses.remoteAddress() +
                ", dataCenterId=" + req.dataCenterId() + "]");

        String errMsg = null;

        // The sender's protocol version must equal this exact string. Any other value, including
        // null, fails the handshake.
        if (!"1.0-20140117".equals(req.protocolVersion()))
            errMsg = "DR handshake failed because of different protocol versions [addr=" + ses.remoteAddress() +
                ", sndDataCenterId=" + req.dataCenterId() +
                ", sndProtoVer=" + req.protocolVersion() +
                ", rcvProtocolVer=" + "1.0-20140117" + ']';
        else if (!marsh.getClass().getName().equals(req.marshallerClassName()))
            errMsg = "DR handshake failed because of different marshaller implementations (please fix configuration " +
                "and restart) [addr=" + ses.remoteAddress() +
                ", sndDataCenterId=" + req.dataCenterId() +
                ", sndMarsh=" + req.marshallerClassName() +
                ", rcvMarsh=" + marsh.getClass().getName() + ']';
        else {
            // Only this branch sets the data center ID, which is what processInMessage checks
            // before it accepts batch and metadata messages.
            ses.addMeta(META_DATA_CENTER_ID, req.dataCenterId());

            // The acknowledgement mode stored here later decides, in sendAcknowledge, which kind
            // of reply a batch gets.
            ses.addMeta(META_AWAIT_ACK, req.awaitAcknowledge());

            // tombstoneTtl returns zero, so any sender with a positive tombstone TTL triggers this
            // throttled warning.
            if (req.getTombstoneTtl() > tombstoneTtl())
                LT.warn(log, "Sender DataCenter has different tombstone TTL (sndTombstoneTTL > rcvTombstoneTTL) " +
                    "[addr=" + ses.remoteAddress() +
                    ", sndDataCenterId=" + req.dataCenterId() +
                    ", sndTombstoneTTL=" + req.getTombstoneTtl() +
                    ", rcvTombstoneTTL=" + tombstoneTtl() + ']');
        }

        // On a failed handshake the session stays open, but any later non-ping message from it
        // will close it.
        if (errMsg != null)
            LT.error(log, null, errMsg);

        // A null error message in the response tells the sender the handshake succeeded.
        ses.send(new DrExternalHandshakeResponse(errMsg));
    }

    /**
     * Reject request.
     *
     * @param ses Session.
     * @param reqId Request ID.
     * @param errMsg Error message.
     * @param cacheName Cache name.
     */
    private void rejectRequest(GridNioSession ses, IgniteUuid reqId, String errMsg, String cacheName) {
        // This overload passes no entries, so the recorded event has a null update list.
        rejectRequest(ses, reqId, errMsg, cacheName, null);
    }

    /**
     * Reject request.
     *
     * @param ses Session.
     * @param reqId Request ID.
     * @param errMsg Error message.
     * @param cacheName Cache name.
     * @param entries Entries.
     */
    private void rejectRequest(GridNioSession ses, IgniteUuid reqId, String errMsg, String cacheName,
        @Nullable Collection<GridCacheRawVersionedEntry> entries) {
        // A null error text is replaced with a generic one, so a rejection never goes out looking
        // like a success unless sendAcknowledge clears it.
        sendAcknowledge(ses, reqId, errMsg == null ? "Batch rejected." : errMsg);

        // The event code checked here is the one recorded below. Entry conversion runs only when
        // that event type is recordable.
        if (eventMgr.isRecordable(1042)) {
            List<DrUpdateEntry> drUpdates = null;

            // Entries are converted to update entries using the cache's object context. If
            // conversion fails, the event is still recorded, with a null list.
            if (entries != null) {
                try {
                    CacheObjectContext coctx = proc.kernalContext().cache().context().cacheObjectContext(
                        CU.cacheId(cacheName));

                    drUpdates = DrUtils.convertToDrUpdateEntries(coctx, entries);
                }
                catch (Exception e) {
                    drUpdates = null;

                    LT.warn(log, "Failed to get cache object context for cache: " + cacheName, e);
                }
            }

            // The event carries the sender's address and data center ID together with this node's
            // own data center ID.
            eventMgr.record(new DrReceiverUpdateEvent(proc.kernalContext().discovery().localNode(),
                1042, "DR receiver update failed", reqId, ses.remoteAddress(),
                ses.<Byte>meta(META_DATA_CENTER_ID), proc.ggConfig().getDataCenterId(), cacheName, drUpdates));
        }

        // This line is logged for every rejection path, not only streamer failures.
        if (log.isDebugEnabled())
            log.debug("Incoming DR request was skipped due to previous streamer exception [reqId=" + reqId +
                ", errMsg=" + errMsg + ']');
    }

    /**
     * @param ses Session.
     * @param reqId Request ID.
     * @param cacheName Cache name.
     * @param entries Entries.
     */
    private void acceptRequest(GridNioSession ses, IgniteUuid reqId, String cacheName,
        Collection<GridCacheRawVersionedEntry> entries) {
        // A null error text is what marks the batch as accepted in the reply.
        sendAcknowledge(ses, reqId, null);

        // Entries are converted only if this event type is recordable. A conversion failure leaves
        // the list null.
        if (eventMgr.isRecordable(1041)) {
            List<DrUpdateEntry> drUpdates = null;

            if (entries != null) {
                try {
                    CacheObjectContext coctx = proc.kernalContext().cache().context().cacheObjectContext(
                        CU.cacheId(cacheName));

                    drUpdates = DrUtils.convertToDrUpdateEntries(coctx, entries);
                }
                catch (Exception e) {
                    drUpdates = null;

                    LT.warn(log, "Failed to get cache object context for cache: " + cacheName, e);
                }
            }

            eventMgr.record(new DrReceiverUpdateEvent(proc.kernalContext().discovery().localNode(),
                1041, "DR receiver update acknowledged", reqId,
                ses.remoteAddress(), ses.<Byte>meta(META_DATA_CENTER_ID), proc.ggConfig().getDataCenterId(),
                cacheName, drUpdates));
        }

        if (log.isDebugEnabled())
            log.debug("Incoming DR request was accepted [reqId=" + reqId + ']');
    }

    /**
     * @param ses Session.
     * @param reqId Request ID.
     * @param cacheName Cache name.
     * @param entries Entries.
     */
    private void onAfterUpdatesApplied(GridNioSession ses, IgniteUuid reqId, String cacheName,
        Collection<GridCacheRawVersionedEntry> entries) {
        // This event is recorded once the streamer future succeeds and before the acknowledgement
        // is sent, with the same conversion and fallback as the accept and reject events.
        if (eventMgr.isRecordable(1043)) {
            List<DrUpdateEntry> drUpdates = null;

            if (entries != null) {
                try {
                    CacheObjectContext coctx = proc.kernalContext().cache().context().cacheObjectContext(
                        CU.cacheId(cacheName));

                    drUpdates = DrUtils.convertToDrUpdateEntries(coctx, entries);
                }
                catch (Exception e) {
                    drUpdates = null;

                    LT.warn(log, "Failed to get cache object context for cache: " + cacheName, e);
                }
            }

            eventMgr.record(new DrReceiverUpdateEvent(proc.kernalContext().discovery().localNode(),
                1043, "DR receiver update applied", reqId,
                ses.remoteAddress(), ses.<Byte>meta(META_DATA_CENTER_ID), proc.ggConfig().getDataCenterId(),
                cacheName, drUpdates));
        }
    }

    /**
     * @param ses Session.
     * @param reqId Request ID.
     * @param cacheName Cache name.
     */
    private void onBeforeBatchReceived(GridNioSession ses, IgniteUuid reqId, String cacheName) {
        // No entries are attached, because the batch has not been unmarshalled at this point.
        if (eventMgr.isRecordable(1040)) {
            eventMgr.record(new DrReceiverUpdateEvent(proc.kernalContext().discovery().localNode(),
                1040, "DR receiver update received", reqId,
                ses.remoteAddress(), ses.<Byte>meta(META_DATA_CENTER_ID), proc.ggConfig().getDataCenterId(),
                cacheName, null));
        }
    }

    /**
     * @param ses Session.
     * @param reqId Request ID.
     * @param errMsg Error message.
     */
    private void sendAcknowledge(GridNioSession ses, IgniteUuid reqId, @Nullable String errMsg) {
        // With the missing-cache flag set, every error text is cleared. Each rejection then
        // reaches the sender as a success reply.
        if (DR_ACK_MISSING_CACHES && errMsg != null)
            errMsg = null;

        // META_AWAIT_ACK is set only by a successful handshake, and batches only arrive after one,
        // so it is not null here.
        if (Objects.requireNonNull(ses.<Boolean>meta(META_AWAIT_ACK)))
            ses.send(new DrExternalBatchResponse(reqId, errMsg));
        else
            ses.send(DrUtils.PING_RESP);
    }

    /**
     * @return Local tombstone TTL.
     */
    private long tombstoneTtl() {
        return 0; // 2.17 keeps no tombstones (no tombstoneTTL()).
    }

    /**
     * Class encapsulating data streamer and some states associated to the streamer.
     */
    private static class DataStreamWrapper {
        /** Streamer. */
        private final DataStreamerImpl<KeyCacheObject, CacheObject> streamer;

        /** Exception occurred during streamer job processing. */
        private volatile Exception error;

        /**
         * Creates wrapper with given data streamer.
         *
         * @param streamer Data streamer to wrap.
         */
        private DataStreamWrapper(DataStreamerImpl<KeyCacheObject, CacheObject> streamer) {
            // A wrapper always holds a streamer, so callers never check for null.
            assert streamer != null;

            this.streamer = streamer;
        }

        /**
         * Gets wrapped streamer.
         *
         * @return Wrapped streamer.
         */
        private DataStreamerImpl<KeyCacheObject, CacheObject> streamer() {
            return streamer;
        }

        /**
         * Gets error occurred during streamer job processing.
         *
         * @return Error occurred during streamer job processing.
         */
        private Exception error() {
            // Returns the first error recorded by fail. Later errors are not kept.
            return error;
        }

        /**
         * Returns {@code true} if error occurred during streamer job processing.
         *
         * @return {@code true} if error occurred during streamer job processing.
         */
        private boolean isFailed() {
            // Once true, this stays true for the life of the wrapper. Only replacing the wrapper
            // in the map clears the failed state.
            return error != null;
        }

        /**
         * Sets error occurred during streamer job processing.
         *
         * @param err Error.
         * @return {@code true} if error was set, {@code false} if error has been set before.
         */
        private boolean fail(Exception err) {
            // Only the first error is stored, and only the first call returns true. This is what
            // limits scheduling of the recreation timeout.
            if (error == null) {
                error = err;

                return true;
            }
            else
                return false;
        }

        /**
         * Closes wrapped data streamer.
         *
         * @param cancel Whether to cancel ongoing data stream operations.
         * @param log Logger.
         */
        private void close(boolean cancel, @Nullable IgniteLogger log) {
            try {
                // closeEx flushes buffered data unless cancel is true, in which case pending
                // operations are cancelled.
                streamer.closeEx(cancel);
            }
            catch (IgniteCheckedException e) {
                // A close failure on a wrapper that has already failed is logged only at debug
                // level, so the known error is not reported twice.
                if (log != null && (error == null || log.isDebugEnabled()))
                    log.error("Failed to close DR data streamer [cache=" + streamer.cacheName() + ']', e);
            }
        }
    }

    /**
     * Receive hub NIO message listener.
     */
    private class NioListener extends GridNioServerListenerAdapter<DrExternalMessage> {
        /** {@inheritDoc} */
        public void onConnectedSocket(Socket socket, int sessionNum) {
            // No action necessary.
        }

        /** {@inheritDoc} */
        @Override public void onConnected(GridNioSession ses) {
            // Connections are logged at debug level only, because most arrive before any
            // handshake.
            if (log.isDebugEnabled())
                log.debug("Remote host has connected to receiver port [remoteAddr=" + ses.remoteAddress() +
                    ", localAddr=" + ses.localAddress() + ']');
        }

        /** {@inheritDoc} */
        @Override public void onDisconnected(GridNioSession ses, @Nullable Exception e) {
            // The data center ID separates handshaked sender hubs, logged at info level, from
            // other hosts, logged only at debug level.
            if (ses.<Byte>meta(META_DATA_CENTER_ID) != null) {
                if (log.isInfoEnabled())
                    log.info("Remote sender hub has disconnected [remoteAddr=" + ses.remoteAddress() +
                        ", dataCenterId=" + ses.meta(META_DATA_CENTER_ID) + ", err=" + e + ']');
            }
            else if (log.isDebugEnabled())
                log.debug("Remote host has disconnected [remoteAddr=" + ses.remoteAddress() + ", err=" + e + ']');
        }

        /** {@inheritDoc} */
        @Override public void onMessage(GridNioSession ses, DrExternalMessage msg) {
            // Messages are dropped without any reply while the stopped flag is set. Pings bypass
            // this check because the filter answers them directly.
            if (stopped) {
                if (log.isDebugEnabled())
                    log.debug("Ignoring DR message (grid is stopping): " + ses);

                return;
            }

            // Runs on a worker pool thread, because the notify filter dispatches messages there.
            processInMessage(ses, msg);
        }

        /** {@inheritDoc} */
        @Override public void onSessionWriteTimeout(GridNioSession ses) {
            // The data center ID may be null if the write timeout occurs before a handshake.
            Byte dataCenterId = ses.meta(META_DATA_CENTER_ID);

            LT.warn(log, "DR sender hub session write timed out (consider increasing 'writeTimeout' " +
                "configuration property) [remoteAddr=" + ses.remoteAddress() +
                ", dataCenterId=" + dataCenterId + ", writeTimeout=" + cfg.getWriteTimeout() + ']');

            if (log.isDebugEnabled())
                log.debug("Closing DR sender hub session on write timeout [remoteAddr=" + ses.remoteAddress() +
                    ", dataCenterId=" + dataCenterId + ", writeTimeout=" + cfg.getWriteTimeout() + ']');

            // A write timeout always closes the session. The sender has to reconnect and handshake
            // again.
            ses.close();
        }

        /** {@inheritDoc} */
        @Override public void onSessionIdleTimeout(GridNioSession ses) {
            if (log.isDebugEnabled())
                log.debug("Closing DR sender hub session on idle timeout [remoteAddr=" + ses.remoteAddress() +
                    ", dataCenterId=" + ses.meta(META_DATA_CENTER_ID) + ", idleTimeout=" + cfg.getIdleTimeout() + ']');

            // An idle session is closed whether or not it ever completed a handshake.
            ses.close();
        }
    }

    /**
     * Thread to bind server to configured address.
     */
    private class Binder extends GridWorker {
        /** */
        private final InetAddress host;

        /** */
        private final int port;

        /** Metrics. */
        private final DrReceiverInMetricsAdapter metrics;

        /**
         * Creates binder thread with given parameters.
         *
         * @param igniteInstanceName Ignite instance name.
         * @param host Host to bind to.
         * @param port Port to bind to.
         * @param metrics Metrics.
         */
        private Binder(String igniteInstanceName, InetAddress host, int port, DrReceiverInMetricsAdapter metrics) {
            // The worker runs under the name rcv-hub-binder with the receiver's logger.
            super(igniteInstanceName, "rcv-hub-binder", DrReceiver.this.log);

            this.host = host;
            this.port = port;
            this.metrics = metrics;
        }

        /** {@inheritDoc} */
        @Override protected void body() {
            // The loop runs until the worker is cancelled, a server starts, the hub stops, or a
            // non-bind error occurs.
            while (!isCancelled()) {
                try {
                    // It sleeps before each attempt because onActivate has already tried once.
                    // With the 3000 ms period, the first retry comes about three seconds after
                    // activation.
                    U.sleep(REBIND_FREQ);
                }
                catch (IgniteInterruptedCheckedException ignore) {
                    if (log.isDebugEnabled())
                        log.debug("DR receiver hub TCP server binder thread was interrupted.");

                    return;
                }

                // Each attempt holds stateLock, so stop's flag update and a server start never
                // interleave.
                stateLock.lock();

                try {
                    // If a stop has begun, the binder exits without binding.
                    if (stopped)
                        break;

                    try {
                        // A true result means the server is bound, which ends the loop. A false
                        // result means the port is still busy, and the loop retries after the next
                        // sleep.
                        if (startServer(host, port, cfg, metrics))
                            break;
                    }
                    catch (IgniteCheckedException e) {
                        // Any failure other than a busy port ends the binder permanently. It is
                        // logged as an error unless the worker was cancelled.
                        if (!isCancelled.get())
                            U.error(log, "Failed to start DR receiver hub TCP server.", e);
                        else {
                            if (log.isDebugEnabled())
                                log.debug("DR receiver hub TCP server binder thread was interrupted.");
                        }

                        return;
                    }
                }
                finally {
                    stateLock.unlock();
                }
            }
        }
    }

    /**
     * Resolves IO policy for loader threads.
     */
    private static final class StreamerIoPolicyResolver implements IgniteClosure<ClusterNode, Byte> {
        /** */
        private static final long serialVersionUID = 0L;

        /** {@inheritDoc} */
        @Override public Byte apply(ClusterNode node) {
            // Every destination node gets the same DR-specific IO policy, regardless of the node
            // passed in.
            return DrProcessor.DR_STREAMER_IO_POLICY;
        }
    }

    /**
     * NIO filter to execute messages on dedicated worker pool (non system pool).
     */
    private static final class NioAsyncNotifyFilter extends GridNioAsyncNotifyFilter {
        /** Meta key to store message tracker. */
        private static final int TRACKER_META = GridNioSessionMetaKey.nextUniqueKey();

        /** Maximum number of concurrently processed messages. */
        private final int messageQueueLimit;

        /** DR receiver metrics. */
        private final DrReceiverInMetricsAdapter metrics;

        /** Receiver. */
        private final DrReceiver receiver;

        /** Executor; 2.17's filter keeps its own private. */
        private final Executor exec;

        /**
         * @param receiver DR receiver.
         * @param igniteInstanceName Ignite instance name.
         * @param exec Executor.
         * @param messageQueueLimit Maximum number in-progress messages.
         * @param metrics DR metrics.
         * @param log Logger.
         */
        NioAsyncNotifyFilter(DrReceiver receiver, String igniteInstanceName, Executor exec, int messageQueueLimit,
            DrReceiverInMetricsAdapter metrics, IgniteLogger log) {
            // The parent receives the executor as well, but the field below keeps a reference for
            // the three-argument dispatch path.
            super(igniteInstanceName, exec, log);

            this.exec = exec;

            assert metrics != null;
            // Zero means no per-session limit on messages in flight. Negative values are rejected
            // by this assertion.
            assert messageQueueLimit >= 0;

            this.messageQueueLimit = messageQueueLimit;
            this.metrics = metrics;
            this.receiver = receiver;
        }

        /** {@inheritDoc} */
        @Override public void onMessageReceived(GridNioSession ses, Object msg) throws IgniteCheckedException {
            // Pings are answered inline on the calling thread, bypassing the pool, the tracker and
            // the stopped check. They are served even when workers are saturated.
            if (msg instanceof DrExternalPingRequest) {
                receiver.processInMessage(ses, (DrExternalPingRequest)msg);

                return;
            }

            // With no limit, the parent filter dispatches the message with no tracking.
            if (messageQueueLimit == 0)
            // No restriction for message queue size.
                super.onMessageReceived(ses, msg);
            else
                // Maximum number of messages is restricted. Track message.
                onMessageReceived(ses, msg, track(ses, (DrExternalMessage)msg));
        }

        /**
         * Dispatches a message to the executor and runs a closure once it is processed (2.17's filter
         * has no such 3-argument form).
         *
         * @param ses Session.
         * @param msg Message.
         * @param onProcessed Closure.
         */
        private void onMessageReceived(GridNioSession ses, Object msg, Runnable onProcessed) {
            // The message is passed to the next filter toward the listener on a pool thread,
            // mirroring the parent's dispatch.
            exec.execute(() -> {
                try {
                    proceedMessageReceived(ses, msg);
                }
                catch (IgniteCheckedException e) {
                    try {
                        // Processing errors go to the filter chain's exception handling. If that
                        // also throws, the session is closed.
                        onExceptionCaught(ses, e);
                    }
                    catch (IgniteCheckedException ignored) {
                        ses.close();
                    }
                }
                finally {
                    // The closure runs even after a failure, so the tracker and the size metric
                    // never leak counts.
                    onProcessed.run();
                }
            });
        }

        /**
         * Tracks (checks whether or not message queue size has crossed limit) incoming message.
         *
         * @param ses Session.
         * @param msg Message.
         * @return Closure to run once the message is processed.
         */
        private Runnable track(GridNioSession ses, DrExternalMessage msg) {
            // The size is captured once, so the same amount is added now and subtracted later. For
            // example, 4096 bytes are added on receipt and removed after processing.
            final int msgSize = msg.size();

            if (messageQueueLimit > 0) {
                // A tracker is created lazily, one per session. It counts that session's in-flight
                // messages against messageQueueLimit.
                GridNioMessageTracker tracker = ses.meta(TRACKER_META);

                if (tracker == null)
                    ses.addMeta(TRACKER_META, tracker = new GridNioMessageTracker(ses, messageQueueLimit));

                tracker.onMessageReceived();

                // The total in-flight size metric grows by this message's size until the closure
                // below runs.
                metrics.addMessageSize(msgSize);

                final GridNioMessageTracker tracker0 = tracker;

                return new Runnable() {
                    @Override public void run() {
                        metrics.addMessageSize(-msgSize);

                        tracker0.onMessageProcessed();
                    }
                };
            }

            metrics.addMessageSize(msgSize);

            return new Runnable() {
                @Override public void run() {
                    metrics.addMessageSize(-msgSize);
                }
            };
        }
    }
}
