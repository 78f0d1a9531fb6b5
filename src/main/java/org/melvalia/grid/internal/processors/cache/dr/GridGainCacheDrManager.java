/*
 * Runs data center replication for one cache on this node. It decides at start whether the cache
 * sends updates, tracks which cluster nodes are sender hubs, and passes each update that clears
 * the entry filter to a handler that batches it toward a hub. The pause state of the cache is kept
 * as an entry in the replicated utility cache and is read and written inside txOp transactions. A
 * serial task executor drains a queue fed by discovery events, a continuous query over that cache,
 * user calls and batch failures. start0 builds the handlers, onKernalStart0 subscribes and
 * schedules initDr once affinity and preloading are ready, and onKernalStop0 blocks the busy lock
 * before teardown. Near contexts pass each user-facing call to the manager of their DHT cache.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.cache.Cache;
import javax.cache.CacheException;
import javax.cache.event.CacheEntryEvent;
import javax.cache.event.CacheEntryListenerException;
import javax.cache.event.CacheEntryUpdatedListener;
import javax.management.JMException;
import javax.management.ObjectName;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteException;
import org.apache.ignite2.IgniteSystemProperties;
import org.apache.ignite2.cache.CacheEntryEventSerializableFilter;
import org.apache.ignite2.cache.CacheMode;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.events.DiscoveryEvent;
import org.apache.ignite2.events.Event;
import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.IgniteInternalFuture;
import org.apache.ignite2.internal.NodeStoppingException;
import org.apache.ignite2.internal.cluster.ClusterTopologyCheckedException;
import org.apache.ignite2.internal.cluster.ClusterTopologyServerNotFoundException;
import org.apache.ignite2.internal.managers.eventstorage.GridLocalEventListener;
import org.apache.ignite2.internal.processors.affinity.AffinityTopologyVersion;
import org.apache.ignite2.internal.processors.cache.CacheObject;
import org.apache.ignite2.internal.processors.cache.CacheStoppedException;
import org.apache.ignite2.internal.processors.cache.DynamicCacheDescriptor;
import org.apache.ignite2.internal.processors.cache.GridCacheInternal;
import org.apache.ignite2.internal.processors.cache.GridCacheManagerAdapter;
import org.apache.ignite2.internal.processors.cache.GridCacheSharedContext;
import org.apache.ignite2.internal.processors.cache.GridCacheUtils;
import org.apache.ignite2.internal.processors.cache.IgniteInternalCache;
import org.apache.ignite2.internal.processors.cache.KeyCacheObject;
import org.apache.ignite2.internal.processors.cache.distributed.dht.preloader.GridDhtPartitionsExchangeFuture;
import org.apache.ignite2.internal.processors.cache.distributed.near.GridNearTxLocal;
import org.apache.ignite2.internal.processors.cache.dr.GridCacheReplicationManager;
import org.apache.ignite2.internal.processors.cache.version.GridCacheRawVersionedEntry;
import org.apache.ignite2.internal.processors.cache.version.GridCacheVersion;
import org.apache.ignite2.internal.processors.datastructures.DataStructuresProcessor;
import org.apache.ignite2.internal.processors.dr.GridDrType;
import org.apache.ignite2.internal.transactions.IgniteTxRollbackCheckedException;
import org.apache.ignite2.internal.util.GridSpinBusyLock;
import org.apache.ignite2.internal.util.future.GridFinishedFuture;
import org.apache.ignite2.internal.util.future.GridFutureAdapter;
import org.apache.ignite2.internal.util.lang.GridPlainInClosure;
import org.apache.ignite2.internal.util.lang.GridTuple;
import org.apache.ignite2.internal.util.lang.IgniteThrowableFunction;
import org.apache.ignite2.internal.util.typedef.F;
import org.apache.ignite2.internal.util.typedef.X;
import org.apache.ignite2.internal.util.typedef.internal.CU;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.apache.ignite2.lang.IgniteFutureTimeoutException;
import org.apache.ignite2.lang.IgniteInClosure;
import org.apache.ignite2.lang.IgniteUuid;
import org.apache.ignite2.plugin.CachePluginConfiguration;
import org.apache.ignite2.plugin.CachePluginContext;
import org.apache.ignite2.transactions.TransactionConcurrency;
import org.apache.ignite2.transactions.TransactionIsolation;
import org.melvalia.grid.cache.dr.CacheDrEntryFilter;
import org.melvalia.grid.cache.dr.CacheDrMBean;
import org.melvalia.grid.cache.dr.CacheDrPauseReason;
import org.melvalia.grid.cache.dr.CacheDrSenderConfiguration;
import org.melvalia.grid.cache.dr.CacheDrStateTransfer;
import org.melvalia.grid.cache.dr.CacheDrStatus;
import org.melvalia.grid.configuration.DrSenderConfiguration;
import org.melvalia.grid.configuration.GridGainCacheConfiguration;
import org.melvalia.grid.configuration.GridGainConfiguration;
import org.melvalia.grid.dr.DrSenderLoadBalancingMode;
import org.melvalia.grid.events.DrCacheReplicationEvent;
import org.melvalia.grid.internal.GridPluginUtils;
import org.melvalia.grid.internal.processors.dr.DrProcessor;
import org.melvalia.grid.internal.processors.dr.DrSenderAttributes;
import org.melvalia.grid.internal.processors.dr.DrUtils;
import org.melvalia.grid.internal.processors.dr.fst.StateTransferTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static org.apache.ignite2.events.EventType.EVT_NODE_FAILED;
import static org.apache.ignite2.events.EventType.EVT_NODE_JOINED;
import static org.apache.ignite2.events.EventType.EVT_NODE_LEFT;

/**
 * Cache data center replication writer manager.
 */
public class GridGainCacheDrManager extends GridCacheManagerAdapter implements GridCacheReplicationManager,
    CacheDrManager {
    /** Default system cache scan timeout. */
    private static final long DFLT_GG_DR_SYSTEM_CACHE_SCAN_TIMEOUT = 60 * 1000L;

    /** System cache scan timeout. */
    private final long timeout =
        IgniteSystemProperties.getLong("GG_DR_SYSTEM_CACHE_SCAN_TIMEOUT",
            DFLT_GG_DR_SYSTEM_CACHE_SCAN_TIMEOUT);

    /** Tx retries with no throttling. */
    private static final int TX_RETRIES_WITH_NO_THROTTLING = 10;

    /** Default sender configuration. */
    private static final CacheDrSenderConfiguration DFLT_CACHE_SND_CFG =
        new CacheDrSenderConfiguration().setSenderGroup(DrSenderConfiguration.DFLT_SENDER_GROUP);

    /** Plugin cache context. */
    private final CachePluginContext<GridGainCacheConfiguration> ggCctx;

    /** DR processor. */
    final DrProcessor drProc;

    /** Configuration. */
    private GridGainCacheConfiguration ccfg;

    /** Replication configuration. */
    private final CacheDrSenderConfiguration sndCfg;

    /** Data center ID. */
    private final byte dataCenterId;

    /** Utility cache. */
    private IgniteInternalCache<Object, Object> sysCache;

    /** System cache continuous query ID. */
    private UUID sysCacheQryId;

    /** Cache dr handler. */
    private CacheDrHandler drHnd;

    /** Full state transfer handler. */
    private CacheDrStateTransferHandler fstHnd;

    /** Sender enabled. */
    private boolean sndEnabled;

    /** Discovery listener. */
    private final GridLocalEventListener discoLsnr = new DiscoveryListener();

    /** Stop info. */
    private volatile CacheDrPauseInfo stopInfo;

    /** Stopping flag. */
    private volatile boolean stopping;

    /** Sender hub nodes. */
    private final CopyOnWriteArrayList<ClusterNode> sndHubs = new CopyOnWriteArrayList<>();

    /** Next sender hub index. */
    private final AtomicLong sndHubIdx = new AtomicLong();

    /** Sender hubs initialized flag. */
    private volatile boolean sndHubInit;

    /** Send hub initialization future. */
    private final GridFutureAdapter<?> sndHubInitFut = new GridFutureAdapter<>();

    /** Sender hub attributes. */
    private volatile DrSenderAttributes sndHubAttrs;

    /** Start stop lock. */
    private final GridSpinBusyLock busyLock = new GridSpinBusyLock();

    /** Cache metrics. */
    protected volatile CacheDrMetrics metrics;

    /** MBean object name. */
    private ObjectName cacheMBean;

    /** Local sender if available. */
    private ClusterNode locSnd;

    /** Support of named caches. */
    private final boolean useCacheNames;

    /** Force override of the cache sender configuration for user caches. */
    private final boolean forceOverrideCacheSndCfg =
        IgniteSystemProperties.getInteger("GG_DR_FORCE_DC_ID", 0) > 0;

    /** System cache executor. */
    private DrControlTaskExecutor controlTask;

    /**
     * @param ggCctx Plugin cache context.
     * @param drProc DR processor.
     */
    public GridGainCacheDrManager(
        CachePluginContext<GridGainCacheConfiguration> ggCctx, DrProcessor drProc) {
        // The constructor runs before start0. Every later decision depends on the node-level
        // plugin configuration, so a missing one fails cache creation here with a CacheException
        // instead of failing later.
        assert ggCctx != null;

        this.ggCctx = ggCctx;
        this.drProc = drProc;

        GridGainConfiguration ggCfg =
            GridPluginUtils.gridPluginConfiguration(ggCctx.grid().configuration());

        if (ggCfg == null)
            throw new CacheException("GridGain plugin configuration was not found. GridGain plugin has to be configured if DR feature is used.");

        // The data center ID is fixed for the life of the manager, is returned by dataCenterId(),
        // and is asserted to be non-negative just below.
        dataCenterId = ggCfg.getDataCenterId();

        // This flag picks one of two matching schemes used throughout the class. Hubs, stop keys
        // and query filters are matched either by cache name or by the effective sender group of
        // the cache.
        useCacheNames = ggCfg.isDrUseCacheNames();

        assert dataCenterId >= 0;

        // ccfg stays null when the cache has no such plugin configuration. In that case the cache
        // neither sends nor receives: sndCfg is null, enabled() is false and receiveEnabled() is
        // false.
        ccfg = GridCacheUtils.cachePluginConfiguration(ggCctx.igniteCacheConfiguration(),
            GridGainCacheConfiguration.class);

        // The forced override applies only to user caches, never to system or data-structure
        // caches. It must run before sndCfg is read below, because it may create ccfg and give it
        // the default sender configuration.
        if (forceOverrideCacheSndCfg && isUserCache(ggCctx.igniteCacheConfiguration().getName()))
            overrideCacheDrConfiguration();

        // A null sndCfg means this cache never sends. start0 then leaves sndEnabled false and
        // builds no handlers, no executor and no listener.
        sndCfg = ccfg != null ? ccfg.getDrSenderConfiguration() : null;
    }

    /**
     * @param cacheName Cache Name.
     * @return {@code True} if it's neither a system cache nor a data structure cache.
     */
    private static boolean isUserCache(String cacheName) {
        // A cache counts as a user cache only when it is neither a system cache nor a
        // data-structure cache, and only user caches get the forced configuration.
        return !CU.isSystemCache(cacheName) && !DataStructuresProcessor.isDataStructureCache(cacheName);
    }

    /** {@inheritDoc} */
    @Override protected void start0() throws IgniteCheckedException {
        // Sending needs both a sender configuration and a non-near context. Near contexts keep
        // sending off and pass their user calls on to the DHT manager.
        sndEnabled = sndCfg != null && !cctx.isNear();

        // The sender flag follows the sender configuration and the receiver flag follows the
        // plugin configuration alone. resetMetrics repeats this same computation.
        boolean isDrSndCache = (ccfg != null && ccfg.getDrSenderConfiguration() != null);
        boolean isDrRcvCache = ccfg != null;
        metrics = new CacheDrMetrics(isDrSndCache, isDrRcvCache);

        if (sndEnabled) {
            assert sndCfg != null;

            // The MBean is registered only for sending caches. unregisterMBean returns early when
            // cacheMBean was never set, so stop still works for caches that do not send.
            registerMBean();

            // Inject resources.
            injectResources(sndCfg.getEntryFilter());

            // Resources are injected into the entry filter first, so they are in place when its
            // lifecycle start runs. stop0 calls the matching lifecycle stop.
            U.startLifecycleAware(Collections.singleton(sndCfg.getEntryFilter()));

            // The executor is created here but not submitted. Tasks queued before onKernalStart0
            // submits it wait in its queue, because accept submits only an initialized executor.
            controlTask = new DrControlTaskExecutor();

            // After the one-time scan in initializeSenderHubs, this listener keeps sndHubs current
            // as nodes join, leave or fail.
            cctx.events().addListener(discoLsnr, EVT_NODE_JOINED, EVT_NODE_LEFT, EVT_NODE_FAILED);

            // The replication handler shares this manager's busy lock. Blocking that lock in
            // onKernalStop0 therefore also fences off handler work.
            drHnd = new CacheDrHandler(cctx, this, drProc, busyLock, sndCfg);

            drHnd.onStart();

            // The state transfer handler gets the same busy lock and a back reference so it can
            // reach the executor and the metrics.
            fstHnd = new CacheDrStateTransferHandler(cctx, sndCfg, busyLock, this);

            if (log.isDebugEnabled())
                log.debug("Started cache data center replication manager [cache=" + cctx.name() +
                    ", configuration=" + sndCfg + ']');

            // A local sender is preferred only when the configuration asks for it and this node is
            // itself a hub for the cache. nextHub then returns locSnd before trying any remote
            // hub.
            if (sndCfg.isPreferLocalSender() &&
                hasLocalSender())
                locSnd = ggCctx.localNode();
        }
    }

    /**
     * @return Local sender availability.
     */
    private boolean hasLocalSender() {
        // The node-level sender configuration decides whether this node is a hub. Without one, the
        // method returns false.
        GridGainConfiguration ggCfg =
            GridPluginUtils.gridPluginConfiguration(cctx.kernalContext().config());

        if (ggCfg != null && ggCfg.getDrSenderConfiguration() != null) {
            DrSenderConfiguration sndHubCfg = ggCfg.getDrSenderConfiguration();

            // In cache-name mode the hub lists the caches it serves. The assertion requires that
            // list to be non-empty, and the node counts as a local sender only if the list
            // contains this cache's name.
            if (useCacheNames) {
                assert !F.isEmpty(sndHubCfg.getCacheNames());

                for (String name : sndHubCfg.getCacheNames()) {
                    if (F.eq(name, cctx.name()))
                        return true;
                }
            }
            else {
                // In group mode cache names are not allowed. The effective group of the cache is
                // looked up among the hub's effective groups, so cache group g1 with hub groups
                // [g0, g1] gives true.
                assert F.isEmpty(sndHubCfg.getCacheNames()) :
                    "cache names are not allowed.";

                String sndGroup = DrUtils.effectiveSenderGroup(sndCfg);

                for (String grpName : DrUtils.effectiveSenderGroups(sndHubCfg)) {
                    if (F.eq(grpName, sndGroup))
                        return true;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * Overrides cache data center replication configuration.
     */
    private void overrideCacheDrConfiguration() {
        // When the cache has no plugin configuration, one is created and appended to the existing
        // plugin array without losing any entry. For example, two existing entries give a new
        // array of length three with ccfg at index two.
        if (ccfg == null) {
            ccfg = new GridGainCacheConfiguration();

            CachePluginConfiguration[] origCfgs = ggCctx.igniteCacheConfiguration().getPluginConfigurations();

            if (F.isEmpty(origCfgs))
                ggCctx.igniteCacheConfiguration().setPluginConfigurations(ccfg);
            else {
                CachePluginConfiguration[] cpCfgs = new CachePluginConfiguration[origCfgs.length + 1];

                System.arraycopy(origCfgs, 0, cpCfgs, 0, origCfgs.length);

                cpCfgs[origCfgs.length] = ccfg;

                ggCctx.igniteCacheConfiguration().setPluginConfigurations(cpCfgs);
            }
        }

        // A sender configuration the cache already has is kept. Only a missing one is replaced
        // with the shared default, whose sender group is the default group.
        if (ccfg.getDrSenderConfiguration() == null)
            ccfg.setDrSenderConfiguration(DFLT_CACHE_SND_CFG);
    }

    /** Registers MBean. */
    @SuppressWarnings("unchecked")
    private void registerMBean() {
        // Registration is skipped when MBeans are disabled globally. A JMX failure is only logged,
        // so cache start goes on without the bean.
        if (U.IGNITE_MBEANS_DISABLED)
            return;

        try {
            cacheMBean = U.registerMBean(
                cctx.gridConfig().getMBeanServer(),
                cctx.igniteInstanceName(),
                cctx.cache().name(),
                "Cache data replication",
                new CacheDrMBeanAdapter(this),
                CacheDrMBean.class);
        }
        catch (JMException e) {
            U.error(log, "Failed to register cache MBean.", e);
        }
    }

    /** Un-registers MBean. */
    private void unregisterMBean() {
        // cacheMBean is set only when registration succeeded, which also implies MBeans were
        // enabled. That is what the assertion below relies on.
        if (cacheMBean == null)
            return;

        assert !U.IGNITE_MBEANS_DISABLED;

        try {
            cctx.gridConfig().getMBeanServer().unregisterMBean(cacheMBean);

            if (log.isDebugEnabled())
                log.debug("Unregistered cache MBean: " + cacheMBean);
        }
        catch (JMException e) {
            U.error(log, "Failed to unregister cache MBean: " + cacheMBean, e);
        }
    }

    /**
     * @param obj Inject resources.
     * @throws IgniteCheckedException If failed.
     */
    private void injectResources(@Nullable Object obj) throws IgniteCheckedException {
        // A null filter is skipped. Otherwise generic resources are injected and then the name of
        // this cache.
        if (obj != null) {
            // Inject resources.
            cctx.kernalContext().resource().injectGeneric(obj);
            cctx.kernalContext().resource().injectCacheName(obj, cctx.config().getName());
        }
    }

    /** {@inheritDoc} */
    @Override protected void onKernalStart0() throws IgniteCheckedException {
        // The utility cache is fetched at kernal start, not in start0. txOp, stopReplication, the
        // query and the tasks all use it from here on.
        sysCache = cctx.kernalContext().cache().utilityCache();

        if (sndEnabled) {
            // The system cache must be replicated so that every node sees the same pause and stop
            // entries for the cache.
            assert sysCache.configuration().getCacheMode() == CacheMode.REPLICATED;

            // The state transfer handler gets the system cache before the continuous query is
            // registered, so events it triggers find the handler ready.
            fstHnd.onKernalStart(sysCache);

            // Server nodes register the continuous query here. Client nodes register it later in
            // initDr, with the third flag passed as false.
            if (!cctx.gridConfig().isClientMode()) {
                // The filter matches the naming mode. In cache-name mode hub stop keys are matched
                // by cache name; in group mode node stop keys are matched by sender group.
                sysCacheQryId = sysCache.context().continuousQueries().executeInternalQuery(new SystemCacheUpdatedListener(),
                    useCacheNames ? new DrEntryEventFilter(ggCctx.igniteCacheConfiguration().getName()) :
                        new DrGroupControlEventFilter(DrUtils.effectiveSenderGroup(sndCfg), ggCctx.igniteCacheConfiguration().getName()),
                    true,
                    true,
                    false,
                    false);
            }

            GridCacheSharedContext sctx = cctx.shared();

            // The executor's first run must wait until affinity for the joining topology version
            // is ready and the system cache has finished preloading. Only then does initDr read
            // complete pause state.
            GridDhtPartitionsExchangeFuture topFuture = sctx.exchange().lastTopologyFuture();

            assert topFuture != null : "DR Worker should start after join to topology (last exchange future is null)";

            IgniteInternalFuture<?> affinityReadyFuture = sctx.exchange().affinityReadyFuture(topFuture.initialVersion());

            // chainCompose runs two waits in order: first affinity readiness, then the system
            // cache preloader's sync future. Only after both finish is the executor submitted, and
            // its first run calls initDr.
            affinityReadyFuture.chainCompose(ignore -> sysCache.context().preloader().syncFuture())
                .listen(f -> {
                    try {
                        f.get();

                        // A node stopping during the wait is ignored silently. Any other failure
                        // is rethrown from the listener as an IgniteException that names the
                        // topology version.
                        drProc.submit(controlTask);
                    } catch (NodeStoppingException e) {
                        // No-op.
                    }
                    catch (Exception e) {
                        throw new IgniteException("Failed to wait for affinity ready future [topVer=" + topFuture.initialVersion() + "]", e);
                    }
                });
        }
    }

    /** {@inheritDoc} */
    @Override protected void onKernalStop0(boolean cancel) {
        // The MBean is unregistered whether or not the cache sends, which is safe because the
        // method returns early if nothing was registered.
        unregisterMBean();

        if (sndEnabled) {
            // The stopping flag is raised before the lock is blocked. stopped(), txOp and the
            // executor's stop check then see shutdown even inside sections that are already
            // running.
            stopping = true;

            // Blocking waits for current busy sections to leave and refuses new ones. The while
            // loop in txOp then exits and returns false.
            busyLock.block();

            // The listener and the query are removed before the executor stops, so discovery and
            // system cache events no longer add tasks to the queue.
            cctx.events().removeListener(discoLsnr);

            if (sysCacheQryId != null)
                sysCache.context().continuousQueries().cancelInternalQuery(sysCacheQryId);

            // Stopping the executor cancels it, interrupts its running thread and fails every
            // queued task with a grid-stopping error.
            if (controlTask != null)
                controlTask.stop();

            if (fstHnd != null)
                fstHnd.onKernalStop();

            if (drHnd != null)
                drHnd.onKernalStop();

            // Callers blocked in awaitDrInitialization are released with an error instead of
            // waiting forever. A future that is already done is left as it is.
            if (!sndHubInitFut.isDone())
                sndHubInitFut.onDone(new IgniteCheckedException("Failed to initialize send hubs " +
                    "because grid is stopping."));

            // The state transfer handler is fully stopped last, after both handlers have gone
            // through their kernal-stop step.
            if (fstHnd != null)
                fstHnd.stop();

            if (log.isDebugEnabled())
                log.debug("Stopped cache replication manager.");
        }
    }

    /** {@inheritDoc} */
    @Override protected void stop0(boolean cancel, boolean destroy) {
        // This pairs with the lifecycle start in start0 and runs only for sending caches, where
        // the filter was started.
        if (sndEnabled)
            U.stopLifecycleAware(log, Collections.singleton(sndCfg.getEntryFilter()));
    }

    /** {@inheritDoc} */
    @Override public byte dataCenterId() {
        return dataCenterId;
    }

    /** {@inheritDoc} */
    @Override public void replicate(KeyCacheObject key,
                                    @Nullable CacheObject val,
                                    long ttl,
                                    long expireTime,
                                    GridCacheVersion ver,
                                    GridDrType drType,
                                    AffinityTopologyVersion topVer) throws IgniteCheckedException {
        // Only server nodes of a sending cache call this. The entry carries the conflict version
        // taken from ver, not ver itself.
        assert sndEnabled;
        assert !cctx.localNode().isClient();

        // Convert entry and replicate.
        GridCacheRawVersionedEntry entry = new GridCacheRawVersionedEntry<>(key, val, ttl,
            expireTime, ver.conflictVersion());

        // The private overload below applies the filter, checks for hubs and checks the pause
        // state before the entry reaches the handler.
        replicate(entry, drType, topVer);
    }

    /**
     * Replicates batch entry to remote cache.
     *
     * @param entry Entry.
     * @param drType DR type for entry's processing.
     * @param topVer Topology version.
     * @throws IgniteCheckedException If failed.
     */
    private void replicate(GridCacheRawVersionedEntry entry, GridDrType drType, AffinityTopologyVersion topVer)
        throws IgniteCheckedException {
        // A configured filter sees every entry before it is queued. Without a filter, every entry
        // is accepted.
        CacheDrEntryFilter drFilter = sndCfg.getEntryFilter();

        boolean apply = drFilter == null;

        if (!apply) {
            // The entry is unmarshalled only when a filter exists, because the filter reads the
            // key and value through a wrapper.
            entry.unmarshal(cctx.cacheObjectContext());

            apply = drFilter.accept(new CacheDrEntryImpl<>(entry, cctx.cacheObjectContext()));
        }

        // A rejected entry is counted in the metrics and dropped. It never reaches the handler.
        if (!apply) {
            metrics.onSenderCacheEntryFiltered();

            return;
        }

        // The first replicated entry may trigger the lazy scan for hubs. While no hub is known,
        // the entry is dropped without being queued.
        if (!initializeSenderHubs())
            return;

        // Entries arriving while replication is paused or the node is stopping are dropped here.
        if (!stopped())
            drHnd.onReplicate(entry, drType, topVer);
    }

    /**
     * @param dataCenterIds Data center IDs.
     * @param sync Synchronous flag.
     * @return State transfer future.
     */
    private IgniteInternalFuture<?> stateTransfer(Collection<Byte> dataCenterIds, boolean sync) {
        // Failures come back as finished futures, not exceptions. The caller always gets a future.
        if (!sndEnabled)
            return new GridFinishedFuture<>(new IgniteCheckedException("Failed to initiate state transfer " +
                "because data center replication is disabled in cache: " + cctx.name()));

        // This blocks until the hub scan has finished. A false result means the init future
        // failed, for example because the grid is stopping.
        if (!awaitDrInitialization())
            return new GridFinishedFuture<>(new IgniteCheckedException("Failed to initiate state transfer " +
                "because sender hubs are not initialized."));

        // The outer future carries the inner transfer future. fut.get() waits only until the
        // executor has run the task, not until the transfer is done. The returned inner future
        // completes when the transfer ends. A failed task turns into an IllegalStateException.
        GridFutureAdapter<GridFutureAdapter<?>> fut = new GridFutureAdapter<>();

        enqueueDrMgmtTask(new StateTransferStartTask(fut, dataCenterIds, sync));

        try {
            return fut.get();
        }
        catch (IgniteCheckedException e) {
            throw new IllegalStateException("Failed to initiate state transfer.", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override public boolean enabled() {
        // This mirrors sndEnabled as decided in start0, so it is false for near contexts and for
        // caches without a sender configuration.
        return sndEnabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override public boolean receiveEnabled() {
        // Receiving needs only a plugin configuration, so a cache can receive without having a
        // sender configuration.
        return ccfg != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override public CacheDrStatus drStatus() {
        // A near context answers with its DHT cache's status, since only that manager holds the
        // pause state.
        if (cctx.isNear())
            return ((GridGainCacheDrManager)cctx.near().dht().context().dr()).drStatus();

        checkDrEnabled();

        // The result is ignored. The call only keeps the status from being read before the hub
        // scan finishes.
        awaitDrInitialization();

        // A single read of the volatile field makes the reason and the error come from the same
        // snapshot.
        CacheDrPauseInfo stopInfo = this.stopInfo;

        // A non-null reason means paused, and the status carries that reason and error. A missing
        // info or a null reason reports ACTIVE.
        return stopInfo != null && stopInfo.reason() != null ? new CacheDrStatus(stopInfo.reason(), stopInfo.error()) :
            CacheDrStatus.ACTIVE;
    }

    /**
     * {@inheritDoc}
     */
    @Override public void onExchange(AffinityTopologyVersion topVer, boolean left) throws IgniteCheckedException {
        assert cctx.isDrEnabled();

        // The handler gets the current paused or stopping flag along with the exchange details.
        drHnd.onExchange(topVer, left, stopped());
    }

    /**
     * {@inheritDoc}
     */
    @Override public void partitionEvicted(int part) {
        assert cctx.isDrEnabled();
        assert part >= 0;

        // Evictions are passed to the handler only while replication is running.
        if (!stopped())
            drHnd.onPartitionEvicted(part);
    }

    /**
     * Stops or starts DR depending on {@code stopped} parameter.
     *
     * @param stopped Stop flag.
     * @throws IgniteCheckedException If failed.
     */
    private void userStateChange(boolean stopped) throws IgniteCheckedException {
        // Failures are thrown as checked exceptions. The public start and stop methods wrap them
        // as IllegalStateException.
        if (!sndEnabled)
            throw new IgniteCheckedException("Failed to initiate state transfer " +
                "because data center replication is disabled in cache: " + cctx.name());

        if (!awaitDrInitialization())
            throw new IgniteCheckedException("Failed to change start/stop DR because grid is stopping.");

        // Stopping uses the USER_REQUEST reason and starting uses a null reason. With no remote
        // info, the task calls stopReplication on this node.
        DrStopTask task = new DrStopTask(stopped ? CacheDrPauseReason.USER_REQUEST : null, null, null);

        enqueueDrMgmtTask(task);

        // This blocks until the executor has committed the change. A task error, or the
        // grid-stopping error from a cancelled executor, is thrown from get.
        task.fut.get();
    }

    /**
     * Gets a reference to kernal context.
     *
     * @return Kernal context.
     */
    private GridKernalContext kernalCtx() {
        return cctx.kernalContext();
    }

    /**
     * Records cache replication state changed event.
     *
     * @param info Cause info.
     */
    private void recordCacheReplicationStateChangedEvt(CacheDrPauseInfo info) {
        // The event type and message depend only on whether info carries a pause reason. A null
        // reason means replication is running.
        assert info != null : "info";

        int type;
        String msg;

        if (info.reason() == null) {
            // Replication started event type.
            type = 1023;

            msg = "Replication started.";
        } else {
            // Replication paused event type.
            type = 1022;

            msg = "Replication stopped.";
        }

        // Don't generate anything if event is not recordable.
        if (!kernalCtx().event().isUserRecordable(type))
            return;

        // The event is recorded against the local node even when the info was written by another
        // node.
        ClusterNode node = kernalCtx().discovery().localNode();

        kernalCtx().event().record(new DrCacheReplicationEvent(node, msg, type, cctx.name(), info));
    }

    /**
     * {@inheritDoc}
     */
    @Override public void onBatchFailed(Map<UUID, Throwable> err) {
        // err maps hub node IDs to their failures. The trace line joins them as (id, message)
        // pairs with no separator.
        assert !F.isEmpty(err);

        if (log.isTraceEnabled()) {
            log.trace("DR batch failed: " + err.entrySet().stream()
                .map(e -> '(' + e.getKey().toString() + ", " + e.getValue().getMessage() + ')')
                .collect(Collectors.joining()));
        }

        // The pause is queued and not applied inline, so the caller does not wait on a system
        // cache transaction.
        enqueueDrMgmtTask(new DrStopTask(CacheDrPauseReason.BATCH_FAILED,
            "All available sender hubs failed to process data center replication batch.", null));
    }

    /**
     * Full state transfer batch receiver.
     *
     * @param dataCenterIds Data center IDs.
     * @param entryBuffers Entries map.
     * @param permitFunction Permit function.
     * @param syncFst Sync mode flag.
     * @param fstId Full state transfer ID.
     * @throws IgniteCheckedException If failed.
     */
    IgniteInternalFuture<CacheDrResultType> fullStateTransferReplicate(Collection<Byte> dataCenterIds,
        Map<Byte, EntryBuffer> entryBuffers, IgniteThrowableFunction<Integer, Permit> permitFunction,
        boolean syncFst, @Nullable IgniteUuid fstId) throws IgniteCheckedException {
        // Unlike replicate, a full state transfer with no hub fails with an exception instead of
        // dropping data silently.
        if (!initializeSenderHubs()) {
            throw new IgniteCheckedException("No sender hub found. " +
                "Full state transfer will be stopped: [cache=" + cctx.name() + ", fstId=" + fstId + ']');
        }

        // While paused, the transfer batch is acknowledged as IGNORED through an already finished
        // future.
        if (stopped()) {
            if (log.isDebugEnabled())
                log.debug("Data center replication is stopped, ignoring full state transfer [cache=" + cctx.name() + ']');

            return new GridFinishedFuture<>(CacheDrResultType.IGNORED);
        }

        return drHnd.fullStateTransferReplicate(dataCenterIds, entryBuffers, permitFunction, syncFst, fstId);
    }

    /**
     * Stops replication.
     *
     * @param oldStopInfo Current stop info.
     * @param reason Reason.
     * @param errMsg Error message.
     * @return New stop info, or the old one if the state has not changed.
     * @throws IgniteCheckedException If failed.
     */
    private CacheDrPauseInfo stopReplication(@Nullable CacheDrPauseInfo oldStopInfo, @Nullable CacheDrPauseReason reason,
        @Nullable String errMsg) throws IgniteCheckedException {
        // State is written only when nothing is stored yet or when it flips between running (null
        // reason) and paused. Example: stored reason USER_REQUEST and new reason BATCH_FAILED
        // gives no write, and the first reason is kept. Stored null reason and new NO_SND_HUBS
        // gives a write.
        boolean save = oldStopInfo == null;

        if (!save) {
            CacheDrPauseReason oldReason = oldStopInfo.reason();

            save = (oldReason == null && reason != null) || (oldReason != null && reason == null);
        }

        if (save) {
            // The creator ID from the cache descriptor goes into the info. txOp later drops stored
            // info whose creator differs from the current descriptor.
            DynamicCacheDescriptor cacheDesc = cctx.shared().cache().cacheDescriptor(cctx.cacheId());

            CacheDrPauseInfo newStopInfo =
                new CacheDrPauseInfo(cctx.localNodeId(), reason, errMsg, cacheDesc.receivedFrom());

            // Every caller runs this inside a txOp closure, so the put commits together with the
            // rest of that transaction. It then reaches other nodes through the continuous query
            // as a pause key update.
            sysCache.put(new CacheDrPauseKey(cctx.name()), newStopInfo);

            if (reason != null) {
                // The state transfer handler is told about a pause before it is logged.
                fstHnd.onReplicationStop(newStopInfo);

                if (log.isInfoEnabled())
                    log.info("Data center replication is stopped [cache=" + cctx.name() + ", info=" + newStopInfo +
                        ", reason=" + reason + "]");
            }
            else {
                // Replication is started. Check senders.
                if (sndHubs.isEmpty())
                    throw new IgniteCheckedException("Failed to start replication because " +
                        "there are no sender hubs available.");

                if (log.isInfoEnabled())
                    log.info("Data center replication is started [cache=" + cctx.name() + ']');
            }

            return newStopInfo;
        }

        return oldStopInfo;
    }

    /**
     * Executes the closure in a system cache transaction, passing it the stop info stored in the system cache.
     *
     * @param clo Closure executed in a transaction.
     * @param globalSync If {@code true}, the stored stop info is read and passed to the closure.
     *
     * @return Operation result.
     * @throws IgniteCheckedException If failed.
     */
    public boolean txOp(GridPlainInClosure<CacheDrPauseInfo> clo, boolean globalSync)
        throws IgniteCheckedException {
        // retryCnt counts failed attempts so that retries can be throttled. It is not a cap; the
        // loop ends only by success, an error, or the busy lock refusing entry.
        int retryCnt = 0;

        // Each attempt enters the busy lock again. Once onKernalStop0 has blocked it, enterBusy
        // fails and the method returns false.
        while (busyLock.enterBusy()) {
            try {
                if (stopping)
                    return false;

                // The cache gate is held for the whole transaction and released in the inner
                // finally block on every path.
                cctx.gate().enter();

                try {
                    CacheDrPauseInfo info;

                    // In a pessimistic repeatable-read transaction, reading the pause key locks it
                    // until commit. Concurrent txOp calls for the same cache on different nodes
                    // therefore run one at a time.
                    try (GridNearTxLocal tx = sysCache.txStartEx(TransactionConcurrency.PESSIMISTIC,
                        TransactionIsolation.REPEATABLE_READ)) {
                        // When globalSync is false, nothing is read and the closure gets null.
                        if (globalSync) {
                            CacheDrPauseKey stopKey = new CacheDrPauseKey(cctx.name());

                            info = (CacheDrPauseInfo)sysCache.get(stopKey);

                            DynamicCacheDescriptor cacheDesc = cctx.shared().cache().cacheDescriptor(cctx.cacheId());

                            // Stored info from a different cache creator, or left after the
                            // descriptor is gone, is deleted and treated as absent. Example:
                            // creator A against descriptor receivedFrom B gives remove and null.
                            // Info with a null creator is kept.
                            if (info != null && info.cacheCreatorUUID() != null && (cacheDesc == null ||
                                !info.cacheCreatorUUID().equals(cacheDesc.receivedFrom()))) {
                                sysCache.remove(stopKey);

                                info = null;
                            }
                        } else
                            info = null;

                        // The closure's own system cache writes share this transaction and commit
                        // only if the closure returns normally.
                        clo.apply(info);

                        tx.commit();
                    }

                    return true;
                }
                catch (IgniteTxRollbackCheckedException e) {
                    if (stopping)
                        return false;

                    if (log.isDebugEnabled())
                        log.warning("System transaction has been aborted. Will retry.", e);
                } catch (CacheException e) {
                    // A CacheException caused by a future timeout is retried at once. continue
                    // still runs both finally blocks but skips the retry counter, so no sleep
                    // follows. Any other CacheException is rethrown.
                    if (e.getCause() != null && e.getCause().getClass() == IgniteFutureTimeoutException.class) {
                        U.warn(log, "Transaction on ignite-system-cache in GridGain DR Managed was restarted");

                        continue;
                    }
                    else
                        throw e;
                }
                finally {
                    cctx.gate().leave();
                }
            }
            catch (ClusterTopologyCheckedException e) {
                // Topology errors are retried unless this node or the topology is stopping. The
                // warning is logged only on the first failure.
                if (stopping || cctx.topology().stopping())
                    throw e;

                if (retryCnt == 0)
                    U.warn(log, "Failed to execute transaction on system cache, will repeat: " + e);

                // When no server node is found, the counter jumps by ten so the next retry already
                // sleeps. Example: 0 becomes 10, the increment at the bottom makes it 11, and
                // since 11 >= 10 there is a 100 ms sleep.
                if (e instanceof ClusterTopologyServerNotFoundException)
                    retryCnt += TX_RETRIES_WITH_NO_THROTTLING;
            }
            catch (NodeStoppingException ignore) {
                if (log.isDebugEnabled())
                    log.debug("Failed to execute transaction on system cache, node is about to stop.");

                // A stopping node makes the method give up with false. Callers then fail their
                // task as cancelled.
                return false;
            }
            catch (Throwable e) {
                // Any other throwable is rethrown. The debug stack trace is logged only when
                // nothing is stopping.
                if (stopping || cctx.topology().stopping())
                    throw e;

                if (log.isDebugEnabled())
                    log.debug("Error during a transaction over the system cache. " + X.getFullStackTrace(e));

                throw e;
            }
            finally {
                // The lock is left on every path, including return, continue and throw, so the
                // next attempt re-enters it.
                busyLock.leaveBusy();
            }

            // The first nine failed attempts retry at once. From the tenth onward, each retry
            // waits 100 ms.
            if (++retryCnt >= TX_RETRIES_WITH_NO_THROTTLING)
                U.sleep(100L);
        }

        // This is reached only when the busy lock refuses entry, which happens during stop.
        return false;
    }

    /**
     * @return Number of keys queued for replication.
     */
    public int queuedKeysCount() {
        // Zero is reported when sending is off, because drHnd is never created then.
        return sndEnabled ? drHnd.queuedKeysCount() : 0;
    }

    /**
     * @return Number of batches waiting to be sent.
     */
    public int batchWaitingSendCount() {
        return sndEnabled ? drHnd.batchWaitingSendCount() : 0;
    }

    /**
     * @return Number of batches waiting for acknowledgement.
     */
    public int batchWaitingAcknowledgeCount() {
        return sndEnabled ? drHnd.batchWaitingAcknowledgeCount() : 0;
    }

    /**
     * @return Number of known sender hubs.
     */
    public int senderHubsCount() {
        return sndHubs.size();
    }

    /**
     * @return Effective sender group or {@code null} if cache names are used or sending is not configured.
     */
    @Nullable public String getDrSenderGroup() {
        // A group is reported only in group mode with a sender configuration present.
        return sndCfg == null || useCacheNames ? null : DrUtils.effectiveSenderGroup(sndCfg);
    }

    /**
     * Sets state transfer throttling in milliseconds.
     *
     * @param stateTransferThrottle State transfer throttling.
     */
    void setStateTransferThrottle(long stateTransferThrottle) {
        // The field is read into a local once. Before start0, or when the cache does not send, the
        // handler is null: the setter does nothing and the getter returns 0.
        CacheDrStateTransferHandler fstHnd = this.fstHnd;

        if (fstHnd != null)
            fstHnd.setStateTransferThrottle(stateTransferThrottle);
    }

    /**
     * @return State transfer throttling in milliseconds.
     */
    long getStateTransferThrottle() {
        CacheDrStateTransferHandler fstHnd = this.fstHnd;

        if (fstHnd != null)
            return fstHnd.getStateTransferThrottle();

        return 0;
    }

    /**
     * @return {@code true} if sender hubs are initialized and initialization is successful.
     */
    private boolean initializeSenderHubs() {
        // A fast path on the volatile flag, then a check again under the monitor, makes the
        // discovery scan run once. Later, addHub and removeHub keep the list current, and the
        // result follows sndHubAttrs.
        if (sndHubInit)
            return sndHubAttrs != null;

        synchronized (this) {
            if (sndHubInit)
                return sndHubAttrs != null;

            // Every node known to discovery is tested with isSenderHub, and the matches are added
            // to sndHubs.
            cctx.discovery().allNodes().stream()
                .filter(this::isSenderHub)
                .forEach(sndHubs::add);

            // Attributes come from the first hub found. A true result means at least one hub is
            // known right now.
            if (!sndHubs.isEmpty())
                sndHubAttrs = sndHubs.get(0).attribute("plugins.gg.replication.snd.hub");

            sndHubInit = true;

            // The init future completes even when no hub was found, so callers waiting in
            // awaitDrInitialization go on and then check for hubs themselves.
            sndHubInitFut.onDone();

            return sndHubAttrs != null;
        }
    }

    /**
     * @return {@code true} if sender hubs initialization has completed successfully.
     */
    private boolean awaitDrInitialization() {
        // This returns true once the scan has run, even with zero hubs. It returns false only when
        // the init future failed, from an initDr error or from stop, and it blocks while neither
        // has happened.
        if (sndHubInit)
            return true;

        try {
            sndHubInitFut.get();

            return true;
        } catch (IgniteCheckedException e) {
            U.error(log, "Failed to wait for sender hubs initialization.", e);

            return false;
        }
    }

    /** Initialize this manager. */
    public boolean initDr() {
        // The executor calls this on its first run. On success it publishes stopInfo and moves the
        // executor to INITIALIZED.
        try {
            // Client nodes register the continuous query here instead of in onKernalStart0, with
            // the third flag set to false.
            if (cctx.gridConfig().isClientMode()) {
                sysCacheQryId = sysCache.context().continuousQueries()
                    .executeInternalQuery(
                        new SystemCacheUpdatedListener(),
                        useCacheNames ? new DrEntryEventFilter(ggCctx.igniteCacheConfiguration().getName()) :
                            new DrGroupControlEventFilter(DrUtils.effectiveSenderGroup(sndCfg), ggCctx.igniteCacheConfiguration().getName()),
                        false,
                        true,
                        false,
                        false
                    );
            }

            // A server node that sees no hub pauses the cache with NO_SND_HUBS. Client nodes never
            // pause for that reason.
            boolean shouldStopReplication = !initializeSenderHubs() && !cctx.localNode().isClient();

            // A one-slot holder carries the closure's result out of the lambda and out of the
            // transaction.
            GridTuple<CacheDrPauseInfo> newStopInfo = F.t(null);

            AtomicBoolean infoChanged = new AtomicBoolean(false);

            // Inside the transaction, the closure either pauses because no hub exists, starts
            // replication automatically when nothing is stored, or takes the stored state as it
            // is, so a cache paused earlier by a user stays paused.
            boolean res = txOp(oldStopInfo -> {
                CacheDrPauseInfo stopInfo;

                if (shouldStopReplication)
                    stopInfo = stopReplication(oldStopInfo, CacheDrPauseReason.NO_SND_HUBS, null);
                else
                    // Enable replication automatically if there is no previously stored stop info.
                    if (oldStopInfo == null)
                        stopInfo = stopReplication(null, null, null);
                    else
                        stopInfo = oldStopInfo;

                infoChanged.set(oldStopInfo != stopInfo);

                newStopInfo.set(stopInfo);
            }, true);

            // false means the node is stopping. The executor then stays NOT_STARTED.
            if (!res)
                return false;

            // Publishing into the volatile field lets stopped(), and so replicate, see the agreed
            // state.
            stopInfo = newStopInfo.get();

            assert stopInfo != null;

            metrics.onStopStateChanged(stopInfo.reason(), stopInfo.error());

            return true;
        }
        catch (Throwable e) {
            // Failures are logged unless stopping. Failing the init future makes callers of
            // awaitDrInitialization return false instead of waiting. Errors are rethrown after
            // that, other throwables become false.
            if (!stopping)
                U.error(log, "Failed to initialize data center replication state.", e);

            sndHubInitFut.onDone(e);

            if (e instanceof Error)
                throw (Error)e;

            return false;
        }
    }

    /**
     * @param sndHub New sender hub.
     */
    private void addHub(ClusterNode sndHub) {
        // addIfAbsent ignores a repeated join of the same node. The attributes are refreshed from
        // the newly added hub, so initializeSenderHubs reports true afterwards.
        if (sndHubs.addIfAbsent(sndHub))
            sndHubAttrs = sndHub.attribute("plugins.gg.replication.snd.hub");
    }

    /**
     * @param nodeId Node ID.
     * @return Removed hub or {@code null} if it was not found.
     */
    private ClusterNode removeHub(UUID nodeId) {
        // The hub is found by node ID with a linear scan. An unknown ID returns null, which lets
        // onSenderHubLeave ignore a second report about the same hub.
        ClusterNode rmv = null;

        for (ClusterNode sndHub : sndHubs) {
            if (sndHub.id().equals(nodeId)) {
                rmv = sndHub;

                break;
            }
        }

        if (rmv == null)
            return null;

        sndHubs.remove(rmv);

        // Once the last hub is gone, the attributes become null. initializeSenderHubs then returns
        // false and replicate drops entries.
        if (sndHubs.isEmpty())
            sndHubAttrs = null;
        else {
            // Otherwise the attributes are taken from whichever hub is now last in the list.
            ClusterNode lastSndHub = sndHubs.get(sndHubs.size() - 1);

            sndHubAttrs = lastSndHub.attribute("plugins.gg.replication.snd.hub");

            assert sndHubAttrs != null;
        }

        return rmv;
    }

    /**
     * Gets the next sender hub for sending data.
     *
     * @param failedHubs Nodes that have previously failed to send data.
     * @return Sender hub node or {@code null} if there is no sender hubs available.
     */
    @Nullable public ClusterNode nextHub(Collection<UUID> failedHubs) {
        // Without known hubs, null is returned and the caller has nothing to send to.
        if (!initializeSenderHubs())
            return null;

        // The preferred local sender wins unless it is already among the failed hubs.
        if (locSnd != null && !failedHubs.contains(locSnd.id()))
            return locSnd;

        // The selection works on a snapshot copy and filters it against failedHubs. An empty
        // result means null.
        List<ClusterNode> sndHubs0 = new ArrayList<>(sndHubs);

        sndHubs0 = F.isEmpty(failedHubs) ? sndHubs0 :
            F.filterList(sndHubs0, false, (ClusterNode node) -> failedHubs.contains(node.id()));

        if (sndHubs0.isEmpty())
            return null;

        assert sndCfg.getLoadBalancingMode() != null;

        int idx;

        // In random mode, any hub of the filtered snapshot may be picked on each call.
        if (sndCfg.getLoadBalancingMode() == DrSenderLoadBalancingMode.DR_RANDOM)
            idx = ThreadLocalRandom.current().nextInt(sndHubs0.size());
        else {
            assert sndCfg.getLoadBalancingMode() == DrSenderLoadBalancingMode.DR_ROUND_ROBIN;

            // In round-robin mode, one shared counter steps on each call, and floorMod keeps the
            // index in range even if the long ever goes negative. Example: counter 7 with 3 hubs
            // gives index 1.
            idx = (int)Math.floorMod(sndHubIdx.incrementAndGet(), (long)sndHubs0.size());
        }

        return sndHubs0.get(idx);
    }

    /**
     * @param node Target node.
     * @return If node is a sender hub.
     */
    boolean isSenderHub(ClusterNode node) {
        // In cache-name mode a node is a hub when its hub attribute lists this cache. In group
        // mode it is a hub when any of its groups equals the cache's effective group.
        if (useCacheNames) {
            DrSenderAttributes attr = node.attribute("plugins.gg.replication.snd.hub");

            return isSenderHubAttribute(attr);
        }
        else {
            String[] sndGroups = node.attribute("plugins.gg.replication.snd.groups");

            // A node that publishes no groups is never a hub in group mode.
            if (F.isEmpty(sndGroups))
                return false;

            String sndGroup = DrUtils.effectiveSenderGroup(sndCfg);

            for (String grp : sndGroups) {
                if (sndGroup.equals(grp))
                    return true;
            }

            return false;
        }
    }

    /**
     * @param attr Sender hub attribute.
     * @return If node is a sender hub.
     */
    private boolean isSenderHubAttribute(@Nullable DrSenderAttributes attr) {
        // A node without the hub attribute is not a hub. Otherwise each listed name is matched
        // against this cache's name as passed through CU.mask.
        if (attr != null) {
            assert attr.getCacheNames() != null;

            assert sndEnabled;

            for (String cacheName : attr.getCacheNames()) {
                if (F.eq(CU.mask(cctx.name()), cacheName))
                    return true;
            }
        }

        return false;
    }

    /**
     * @return If replication is stopped.
     */
    public boolean stopped() {
        // Replication counts as stopped during node shutdown and while the published pause info
        // carries a reason.
        return stopping || (stopInfo != null && stopInfo.reason() != null);
    }

    /**
     * @return Metrics.
     */
    @Override public CacheDrMetrics metrics() {
        // The backup queue size is sampled from drHnd on each call and set on the object returned
        // by copyOf, or set to 0 when sending is off.
        CacheDrMetrics cp = CacheDrMetrics.copyOf(metrics);

        if (cp != null) {
            CacheDrSenderMetricsAdapter drSndMetrics = cp.drSendMetrics0();

            if (drSndMetrics != null)
                drSndMetrics.backupQueueSize(sndEnabled ? drHnd.backupQueueSize() : 0);
        }

        return cp;
    }

    /**
     * @return Metrics.
     */
    CacheDrMetrics metrics0() {
        // This returns the live metrics object, unlike metrics(). resetMetrics on a DHT context
        // links its new metrics to the near manager's object through this call.
        return metrics;
    }

    /** {@inheritDoc} */
    @Override public IgniteInternalFuture<?> startStateTransfer(Collection<Byte> dataCenterIds, boolean sync) {
        // A near context passes the request to its DHT manager, which owns the executor and the
        // handlers.
        if (cctx.isNear()) {
            return ((GridGainCacheDrManager)cctx.near().dht().context().dr())
                .stateTransfer(dataCenterIds, sync);
        }

        checkDrEnabled();

        // This blocks until the start task has run and then returns the inner transfer future.
        return stateTransfer(dataCenterIds, sync);
    }

    /** {@inheritDoc} */
    @Override public IgniteInternalFuture<?> stopStateTransfer(CacheDrStateTransferKey stateTransferKey) {
        // The near context passes the call on, and a cache that does not send fails through
        // checkDrEnabled.
        if (cctx.isNear())
            return ((CacheDrManager)cctx.near().dht().context().dr()).stopStateTransfer(stateTransferKey);

        checkDrEnabled();

        if (!sndEnabled)
            return new GridFinishedFuture<>(new IgniteCheckedException("Failed to stop state transfer " +
                "because data center replication is disabled in cache: " + cctx.name()));

        GridFutureAdapter<GridFutureAdapter<?>> fut = new GridFutureAdapter<>();

        // The outer future is returned at once. It completes when the executor has handed the key
        // to the state transfer handler, not when the transfer has stopped. USER_REQUEST makes the
        // task build a cancellation stop info.
        enqueueDrMgmtTask(new StateTransferStopTask(fut, stateTransferKey, CacheDrPauseReason.USER_REQUEST));

        return fut;
    }

    /** {@inheritDoc} */
    @Override public Collection<CacheDrStateTransfer> activeStateTransferTasks() {
        if (cctx.isNear())
            return ((CacheDrManager)cctx.near().dht().context().dr()).activeStateTransferTasks();

        checkDrEnabled();

        // The listing comes straight from the state transfer handler, and its checked failure is
        // reported as grid stopping.
        try {
            return fstHnd.listStateTransfers();
        } catch (IgniteCheckedException ignored) {
            throw new IllegalStateException("Failed to list state transfers because grid is stopping.");
        }
    }

    /** {@inheritDoc} */
    @Override public void stopReplication() {
        if (cctx.isNear()) {
            ((CacheDrManager)cctx.near().dht().context().dr()).stopReplication();

            return;
        }

        checkDrEnabled();

        try {
            // This waits until the pause is committed. A checked failure becomes an
            // IllegalStateException with the same message and cause.
            userStateChange(true);
        }
        catch (IgniteCheckedException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** {@inheritDoc} */
    @Override public void startReplication() {
        if (cctx.isNear()) {
            ((CacheDrManager)cctx.near().dht().context().dr()).startReplication();

            return;
        }

        checkDrEnabled();

        try {
            // This waits until the start is committed. stopReplication in the DHT context throws
            // if no hub is known.
            userStateChange(false);
        }
        catch (IgniteCheckedException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Validates that data center replication is enabled in this cache throwing exception if not.
     */
    private void checkDrEnabled() {
        // enabled() is false for near contexts, so a near context never gets this far. Each public
        // operation calls it after handling the near context.
        if (!enabled())
            throw new IllegalStateException("Data center replication is not configured for cache: " + cctx.name());
    }

    /**
     * {@inheritDoc}
     */
    @Override public void onReceiveCacheEntriesReceived(int entriesCnt) {
        // Receive-side counts go straight to the current metrics object.
        metrics.onReceiveCacheEntriesReceived(entriesCnt);
    }

    /**
     * {@inheritDoc}
     */
    @Override public void onReceiveCacheConflictResolved(boolean useNew, boolean useOld, boolean merge) {
        metrics.onReceiveCacheConflictResolved(useNew, useOld, merge);
    }

    /** {@inheritDoc} */
    @Override public void resetMetrics() {
        // The metrics object is replaced, not cleared. The field is volatile, so readers move to
        // the fresh instance.
        boolean isDrSndCache = (ccfg != null && ccfg.getDrSenderConfiguration() != null);
        boolean isDrRcvCache = ccfg != null;
        metrics = new CacheDrMetrics(isDrSndCache, isDrRcvCache);

        // A non-colocated cache with a near cache links its new metrics to the near manager's live
        // metrics by calling delegate.
        if (!cctx.isColocated() && cctx.dht().near() != null)
            metrics.delegate(((GridGainCacheDrManager)cctx.dht().near().context().dr()).metrics0());
    }

    /**
     * @return Send hub attributes.
     */
    DrSenderAttributes sendHubAttributes() {
        // The value may be null while no hub is known.
        return sndHubAttrs;
    }

    /**
     * @param key System cache's key.
     * @return {@code True} if it's a stop key of this cache or its sender group.
     */
    boolean stopKey(Object key) {
        // A key of the other naming mode's type never matches, so only stop keys for this cache or
        // this sender group count.
        if (useCacheNames && key instanceof CacheDrSenderHubStopKey) {
            CacheDrSenderHubStopKey key0 = (CacheDrSenderHubStopKey)key;

            String cacheName = ggCctx.igniteCacheConfiguration().getName();

            return F.eq(cacheName, key0.cacheName());
        }
        else if (!useCacheNames && key instanceof DrSenderGroupNodeStopKey) {
            DrSenderGroupNodeStopKey key0 = (DrSenderGroupNodeStopKey)key;

            String grpName = DrUtils.effectiveSenderGroup(sndCfg);

            return F.eq(grpName, key0.groupName());

        }

        return false;
    }

    /**
     * @param key System cache's key.
     * @return {@code True} if it's pause info key of this cache.
     */
    boolean pauseKey(Object key) {
        // A pause key matches only when it names this cache.
        return key instanceof CacheDrPauseKey &&
            F.eq(ggCctx.igniteCacheConfiguration().getName(), ((CacheDrPauseKey)key).cacheName());
    }

    /**
     * @param key System cache's key.
     * @return {@code True} if it's full state transfer result key of this cache.
     */
    boolean stateTransferResultKey(Object key) {
        // A state transfer result key matches only when it names this cache.
        return key instanceof CacheDrStateTransferResultKey &&
            F.eq(ggCctx.igniteCacheConfiguration().getName(),
                ((CacheDrStateTransferResultKey)key).cacheName());
    }

    /**
     * @param key System cache's key.
     * @return {@code True} if it's full state transfer info key of this cache.
     */
    boolean stateTransferKey(Object key) {
        // A state transfer info key matches only when it names this cache.
        return key instanceof CacheDrStateTransferKey &&
            F.eq(ggCctx.igniteCacheConfiguration().getName(),
                ((CacheDrStateTransferKey)key).cacheName());
    }

    /**
     * Disables adaptive throttling.
     */
    void disableAdaptiveThrottling() {
        // The handler is read into a local once. Before start0, or on caches that do not send, it
        // is null and nothing happens.
        CacheDrHandler drHnd = this.drHnd;

        if (drHnd != null)
            drHnd.setDisableThrottling(true);
    }

    /**
     * Enables adaptive throttling.
     */
    void enableAdaptiveThrottling() {
        // As with disabling, a null handler leaves throttling unchanged.
        CacheDrHandler drHnd = this.drHnd;

        if (drHnd != null)
            // Enable adaptive throttling.
            drHnd.setDisableThrottling(false);
    }

    /**
     * {@code CacheEntryEventSerializableFilter} implementation that passes only DR system cache events
     * related to the given cache.
     */
    public static class DrEntryEventFilter implements CacheEntryEventSerializableFilter, Externalizable {
        /** */
        private static final long serialVersionUID = 0L;

        /** Cache name. */
        protected String cacheName;

        /**
         * Default constructor.
         */
        public DrEntryEventFilter() {
            // No-op..
        }

        /**
         * @param cacheName Cache name.
         */
        public DrEntryEventFilter(String cacheName) {
            // The no-argument constructor above exists for Externalizable. This one sets the only
            // state the filter keeps.
            this.cacheName = cacheName;
        }

        /** {@inheritDoc} */
        @Override public boolean evaluate(CacheEntryEvent evt) throws CacheEntryListenerException {
            // Only four kinds of system cache keys can pass, and each only when it names this
            // cache. Any other key, including group stop keys, is rejected.
            Object key = evt.getKey();

            if (key instanceof CacheDrStateTransferKey)
                return F.eq(cacheName, ((CacheDrStateTransferKey)key).cacheName());

            if (key instanceof CacheDrStateTransferResultKey)
                return F.eq(cacheName, ((CacheDrStateTransferResultKey)key).cacheName());

            if (key instanceof CacheDrPauseKey)
                return F.eq(cacheName, ((CacheDrPauseKey)key).cacheName());

            if (key instanceof CacheDrSenderHubStopKey)
                return F.eq(cacheName, ((CacheDrSenderHubStopKey)key).cacheName());

            return false;
        }

        /** {@inheritDoc} */
        @Override public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // The cache name is read in the same single-field order that writeExternal writes it.
            cacheName = U.readString(in);
        }

        /** {@inheritDoc} */
        @Override public void writeExternal(ObjectOutput out) throws IOException {
            U.writeString(out, cacheName);
        }
    }

    /**
     * {@code CacheEntryEventSerializableFilter} implementation that passes only DR system cache events
     * related to the given cache, with stop keys matched by sender group.
     */
    public static class DrGroupControlEventFilter extends DrEntryEventFilter {
        /** */
        private static final long serialVersionUID = 0L;

        /** Group name. */
        private String grpName;

        /**
         * Default constructor.
         */
        public DrGroupControlEventFilter() {
            // No-op..
        }

        /**
         * @param grpName Sender group name.
         * @param cacheName Cache name.
         */
        public DrGroupControlEventFilter(String grpName, String cacheName) {
            // The superclass keeps the cache name, and this class adds the sender group used to
            // match stop keys.
            super(cacheName);

            this.grpName = grpName;
        }

        /** {@inheritDoc} */
        @Override public boolean evaluate(CacheEntryEvent evt) throws CacheEntryListenerException {
            // State transfer, result and pause keys are matched by cache name as in the parent.
            // Stop keys are matched only as group node stop keys, by group name.
            Object key = evt.getKey();

            if (key instanceof CacheDrStateTransferKey)
                return F.eq(cacheName, ((CacheDrStateTransferKey)key).cacheName());

            if (key instanceof CacheDrStateTransferResultKey)
                return F.eq(cacheName, ((CacheDrStateTransferResultKey)key).cacheName());

            if (key instanceof CacheDrPauseKey)
                return F.eq(cacheName, ((CacheDrPauseKey)key).cacheName());

            if (key instanceof DrSenderGroupNodeStopKey)
                return F.eq(grpName, ((DrSenderGroupNodeStopKey)key).groupName());

            return false;
        }

        /** {@inheritDoc} */
        @Override public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // Superclass fields are read first and the group last, the same order writeExternal
            // uses.
            super.readExternal(in);

            grpName = U.readString(in);
        }

        /** {@inheritDoc} */
        @Override public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);

            U.writeString(out, grpName);
        }
    }

    /**
     * Discovery listener to handle sender hub node join / leave events.
     */
    private class DiscoveryListener implements GridLocalEventListener {
        /** {@inheritDoc} */
        @Override public void onEvent(Event evt) {
            // The listener is registered only for join, leave and fail, so any other type reaching
            // the default branch is a join.
            DiscoveryEvent evt0 = (DiscoveryEvent)evt;

            switch (evt0.type()) {
                case EVT_NODE_LEFT:
                case EVT_NODE_FAILED:
                    ClusterNode shadow = evt0.eventNode();

                    // The listener checks whether the departed node hosted this cache and whether
                    // it was a hub. Either one triggers the cleanup task below.
                    boolean cacheNode = GridGainCacheDrManager.this.cctx.discovery().cacheNode(shadow,
                        GridGainCacheDrManager.this.cctx.name());
                    boolean sndHubNode = isSenderHub(shadow);

                    // A departed hub leaves sndHubs at once on the discovery thread, so nextHub
                    // stops choosing it before any task runs.
                    if (sndHubNode)
                        GridGainCacheDrManager.this.onSenderHubLeave(shadow.id(), null);

                    // Server nodes also queue a cleanup task tied to the event's topology version.
                    // Clients never queue it.
                    if (!kernalCtx().clientNode() && (cacheNode || sndHubNode)) {
                        GridGainCacheDrManager.this.enqueueDrMgmtTask(
                            new NodeLeaveTask(evt0.topologyVersion(), shadow.id(), cacheNode, sndHubNode));
                    }

                    break;

                default:
                    assert evt.type() == EVT_NODE_JOINED;

                    // The node is looked up in discovery again. A null result means it has already
                    // left.
                    ClusterNode node = GridGainCacheDrManager.this.cctx.discovery().node(evt0.eventNode().id());

                    if (node == null) {
                        // Node has left immediately after join.
                        return;
                    }

                    if (isSenderHub(node))
                        addHub(node);
            }
        }
    }

    /**
     * Handles sender hub leave.
     *
     * @param nodeId Sender hub node ID.
     * @param errMsg Optional error message.
     */
    private void onSenderHubLeave(UUID nodeId, @Nullable String errMsg) {
        // The same hub may be reported by discovery and by a system cache stop key. The second
        // report finds nothing and returns here.
        ClusterNode hub = removeHub(nodeId);

        if (hub == null)
            return; // Hub already removed.

        // The handler is told about the departed hub before any pause decision is made.
        drHnd.onSenderHubsLeave(Collections.singletonList(nodeId));

        // Unless this is a client node, run pause task which will validate and maybe stop replication.
        if (cctx.kernalContext().clientNode())
            return;

        // Losing the last hub pauses with NO_SND_HUBS, and an optional error message is appended.
        // Example: errMsg "x" gives "No sender hubs. x".
        if (sndHubs.isEmpty()) {
            String causeMessage = errMsg == null ? "" : " " + errMsg;

            enqueueDrMgmtTask(new DrStopTask(CacheDrPauseReason.NO_SND_HUBS, "No sender hubs." + causeMessage, null));
        }
        else {
            // When other hubs remain, a pause happens only if the departed hub reported a
            // non-persistent store. A missing attribute counts as persistent.
            Boolean isStorePersistent = hub.attribute("plugins.gg.replication.snd.store.persistent");

            if (isStorePersistent == null)
                isStorePersistent = true;

            if (!isStorePersistent) {
                String causeMessage = errMsg == null ? "" : " " + errMsg;

                enqueueDrMgmtTask(new DrStopTask(CacheDrPauseReason.BATCH_FAILED,
                    "Sender with non-persistent sender store has gone." + causeMessage, null));
            }
        }
    }

    /**
     * @param task Task.
     */
    void enqueueDrMgmtTask(DrTask task) {
        // controlTask is created only in start0 for sending caches, so only sending managers may
        // enqueue tasks.
        controlTask.accept(task);
    }

    /**
     * Submits task.
     *
     * @param task Task.
     */
    void submitStateTransferTask(StateTransferTask task) {
        // State transfer tasks go to the DR processor directly and skip the serial executor.
        drProc.submitStateTransferTask(task);
    }

    /**
     * @param task Task to submit.
     */
    void runAsync(DrTask task) {
        // This path bypasses the serial queue. It runs on the DR processor, waits for affinity at
        // the last topology version, then runs the task inside txOp. The returned stop info is
        // discarded, and stopInfo and metrics are left untouched.
        drProc.submit(new Runnable() {
            @Override public void run() {
                try {
                    GridCacheSharedContext sctx = cctx.shared();

                    GridDhtPartitionsExchangeFuture topFuture = sctx.exchange().lastTopologyFuture();

                    assert topFuture != null : "DR Worker should start after join to topology (last exchange future is null)";

                    IgniteInternalFuture<?> affinityReadyFuture = sctx.exchange().affinityReadyFuture(topFuture.initialVersion());

                    affinityReadyFuture.get();

                    // The task runs with the stored pause info read in the same transaction.
                    boolean res = txOp(stopInfo -> task.run(stopInfo), true);

                    // A false result means the node is stopping, and the task is failed as
                    // cancelled.
                    if (!res) {
                        task.onError(new CacheStoppedException("Dr task is cancelled due to cache stop: task=" + task +
                            ", cache=" + cctx.name()));

                        return;
                    }

                    task.onDone();
                } catch (Throwable e) {
                    // An error is logged loudly only while the topology is not stopping, and the
                    // task is notified in both cases.
                    if (!cctx.topology().stopping())
                        U.error(log, "An exception occurred during DR task processing.", e);
                    else if (log.isDebugEnabled())
                        log.debug("An exception occurred during DR task processing: " + e);

                    task.onError(e);

                    // Errors reach the task first and are then rethrown to the pool thread.
                    if (e instanceof Error)
                        throw (Error)e;
                }
            }

            // The wrapper prints as the task it runs, which makes queue and pool diagnostics show
            // the task.
            @Override public String toString() {
                return task.toString();
            }
        });
    }

    /** System cache executor state. */
    private enum TaskExecutorState {
        /** */
        NOT_STARTED,
        /** */
        INITIALIZED,
        /** */
        CANCELLED
    }

    /**
     * Sequential system cache task executor.
     */
    private class DrControlTaskExecutor implements Consumer<DrTask>, Runnable {
        /** */
        private final BlockingQueue<DrTask> tasksQ = new LinkedBlockingDeque<>();

        /** */
        private boolean hasTasks;

        /** */
        private volatile TaskExecutorState state = TaskExecutorState.NOT_STARTED;

        /** */
        private volatile Thread thread;

        /** {@inheritDoc} */
        @Override public void run() {
            // One run drains the queue until it is empty. accept submits a new run when a task
            // arrives after the executor went idle.
            if (isCancelled())
                return;

            // The first run calls initDr once. On success the state becomes INITIALIZED under the
            // monitor, and the run returns if nothing is queued. If initDr fails, the state stays
            // NOT_STARTED and the run goes on to drain the queue.
            if (state == TaskExecutorState.NOT_STARTED && initDr()) {
                synchronized (this) {
                    if (isCancelled())
                        return;

                    state = TaskExecutorState.INITIALIZED;

                    if (!hasTasks)
                        return;
                }
            }

            // The running thread is recorded so stop() can interrupt a task that is blocked.
            thread = Thread.currentThread();

            try {
                for (; ; ) {
                    // Dequeue all pending tasks.
                    DrTask t;

                    // Tasks run strictly one at a time in arrival order, until the queue is empty
                    // or the executor is cancelled.
                    while (!isCancelled() && (t = tasksQ.poll()) != null)
                        processDrTask(t);

                    // Emptiness is checked again under the same monitor that accept uses. A task
                    // offered after poll returned null keeps the loop going. Otherwise hasTasks is
                    // cleared, and the next accept submits a new run.
                    synchronized (this) {
                        // Tasks may have appeared just now. Check is done under lock in this method.
                        if (tasksQ.isEmpty()) {
                            hasTasks = false;

                            break;
                        }
                    }

                    // Cancellation leaves the outer loop even when tasks remain. stop() fails
                    // those tasks.
                    if (isCancelled())
                        break;
                }
            }
            finally {
                // Clearing the thread under the monitor keeps stop() from interrupting a pool
                // thread that has moved on to other work.
                synchronized (this) {
                    thread = null;
                }
            }
        }

        /**
         * @return {@code True} if executor is cancelled.
         */
        private boolean isCancelled() {
            // Only stop() sets CANCELLED, and it never changes again after that.
            return state == TaskExecutorState.CANCELLED;
        }

        /** {@inheritDoc} */
        @Override public void accept(DrTask drTask) {
            // A task offered after cancellation fails at once with a cache-stopped error and is
            // never queued.
            synchronized (this) {
                if (isCancelled()) {
                    drTask.onError(new CacheStoppedException("Dr task is cancelled due to cache stop: task=" + drTask +
                        ", cache=" + cctx.name()));

                    return;
                }

                tasksQ.offer(drTask);

                // A run is submitted only when hasTasks goes from false to true and the executor
                // is initialized. Tasks offered earlier wait for the first run, which
                // onKernalStart0 submits.
                if (!hasTasks) {
                    hasTasks = true;

                    // We can submit module in case of executor is initialized.
                    if (isInitialized())
                        drProc.submit(this);
                }
            }
        }

        /**
         * @return @{code True} if executor is initialized.
         */
        private boolean isInitialized() {
            // INITIALIZED is set only by run after initDr succeeds.
            return state == TaskExecutorState.INITIALIZED;
        }

        /**
         * Stops system cache executor.
         */
        void stop() {
            // The caller must have set stopping first, which onKernalStop0 does before calling
            // this.
            assert stopping;

            synchronized (this) {
                // Cancelling and interrupting under the monitor means no new run can start and the
                // current one can be woken.
                this.state = TaskExecutorState.CANCELLED;

                Thread thread0 = thread;

                if (thread0 != null)
                    thread0.interrupt();
            }

            // Tasks still queued fail with a grid-stopping error, which releases any caller
            // waiting on their futures.
            IgniteCheckedException reason = new IgniteCheckedException("Failed to perform DR task " +
                "because grid is stopping.");

            DrTask t;

            while ((t = tasksQ.poll()) != null)
                t.onError(reason);
        }

        /**
         * @param task Task to process.
         */
        private void processDrTask(DrTask task) {
            // A task tied to a topology version, such as node-leave cleanup, waits until affinity
            // for that version is ready.
            try {
                AffinityTopologyVersion topVer = task.topologyVersion();

                if (topVer != null)
                    cctx.affinity().affinityReadyFuture(topVer).get();

                GridTuple<CacheDrPauseInfo> newStopInfo = F.t(null);

                // The task runs inside a system cache transaction with the stored pause info, and
                // its returned info is captured for publishing.
                boolean res = txOp(stopInfo -> {
                    newStopInfo.set(task.run(stopInfo));
                }, true);

                // A false result means the node is stopping, and the task fails as cancelled.
                if (!res) {
                    task.onError(new CacheStoppedException("Dr task is cancelled due to cache stop: task=" + task +
                        ", cache=" + cctx.name()));

                    return;
                }

                CacheDrPauseInfo newInfo = newStopInfo.get();

                // Update metrics.
                if (!F.eq(stopInfo, newInfo)) {
                    stopInfo = newInfo;

                    if (newInfo != null)
                        metrics.onStopStateChanged(newInfo.reason(), newInfo.error());
                    else
                        metrics.onStopStateChanged(null, null);
                }

                // onDone runs after the new state is published, so a caller released by a
                // DrStopTask future sees it in drStatus.
                task.onDone();
            } catch (Throwable e) {
                // The task always gets the error. The log level depends on whether the node or the
                // topology is stopping, and Errors are rethrown afterwards.
                if (!stopping && !cctx.topology().stopping())
                    U.error(log, "An exception occurred during DR task processing.", e);
                else if (log.isDebugEnabled())
                    log.debug("An exception occurred during DR task processing: " + e);

                task.onError(e);

                if (e instanceof Error)
                    throw (Error)e;
            }
        }

        /** {@inheritDoc} */
        @Override public String toString() {
            return "DrControlTaskExecutor{" +
                "hasTasks=" + hasTasks +
                ", state=" + state +
                '}';
        }
    }

    /**
     * DR task that changes cache replication state.
     */
    private class DrStopTask extends DrTask {
        /** Reason. */
        private final CacheDrPauseReason reason;

        /** Error message. */
        private final String errMsg;

        /** Remote stop info. */
        private final CacheDrPauseInfo rmtStopInfo;

        /** */
        private final GridFutureAdapter<?> fut = new GridFutureAdapter<>();

        /**
         * @param reason Reason.
         * @param errMsg Error message.
         * @param rmtStopInfo Remote stop info.
         */
        private DrStopTask(
            @Nullable CacheDrPauseReason reason,
            @Nullable String errMsg,
            @Nullable CacheDrPauseInfo rmtStopInfo
        ) {
            // With no remote info, the task applies reason on this node, where a null reason means
            // start. With remote info, it follows another node's state.
            this.reason = reason;
            this.errMsg = errMsg;
            this.rmtStopInfo = rmtStopInfo;
        }

        /** {@inheritDoc} */
        @Override
        @Nullable public CacheDrPauseInfo run(@Nullable CacheDrPauseInfo oldStopInfo)
            throws IgniteCheckedException {
            // The log line shows the reason, the remote and old infos, and the hub list, which
            // helps trace the pause changes on each node.
            if (log.isInfoEnabled())
                log.info("Data center replication executes a " + taskPurpose() + " task [reason=" + reason +
                    ", rmtStopInfo=" + rmtStopInfo + ", oldStopInfo=" + oldStopInfo + ", sndHubs=" + sndHubs + "]");

            // A request made on this node goes through stopReplication, which writes only on a
            // running and paused flip.
            if (rmtStopInfo == null)
                // Local processing task.
                return stopReplication(oldStopInfo, reason, errMsg);
            else if (rmtStopInfo.reason() == null && sndHubs.isEmpty() && !cctx.localNode().isClient())
                // Stop replication due to absence of sender hub locally.
                return stopReplication(rmtStopInfo, CacheDrPauseReason.NO_SND_HUBS, null);
            else
                // Update replication state in accordance with remote state.
                return rmtStopInfo;
        }

        /**
         * @return Task purpose.
         */
        @NotNull private String taskPurpose() {
            // The purpose is "start" only when neither the local reason nor a remote reason is
            // set. Otherwise it is "stop".
            return reason == null && (rmtStopInfo == null || rmtStopInfo.reason() == null) ?
                "start" : "stop";
        }

        /** {@inheritDoc} */
        @Override public void onDone() {
            // This completes the future that userStateChange blocks on.
            fut.onDone();
        }

        /** {@inheritDoc} */
        @Override public void onError(Throwable err) {
            fut.onDone(err);
        }
    }

    /**
     * DR task that starts a state transfer.
     */
    private class StateTransferStartTask extends DrTask {
        /** Future. */
        private final GridFutureAdapter<GridFutureAdapter<?>> fut;

        /** Inner future. */
        private final GridFutureAdapter<?> innerFut = new GridFutureAdapter<>();

        /** Data center IDs. */
        private final Collection<Byte> dataCenterIds;

        /** Synchronization flag. */
        private final boolean syncFst;

        /**
         * @param fut Future.
         * @param dataCenterIds Data center IDs.
         * @param syncFst Synchronization flag.
         */
        private StateTransferStartTask(GridFutureAdapter<GridFutureAdapter<?>> fut, Collection<Byte> dataCenterIds,
            boolean syncFst) {
            // The outer future is completed with innerFut once the task has run, and innerFut
            // tracks the transfer itself.
            this.fut = fut;
            this.dataCenterIds = dataCenterIds;
            this.syncFst = syncFst;
        }

        /** {@inheritDoc} */
        @Override @Nullable public CacheDrPauseInfo run(@Nullable CacheDrPauseInfo oldStopInfo)
            throws IgniteCheckedException {
            // The assertion requires stored pause info, which initDr writes before the executor
            // takes ordinary tasks.
            assert oldStopInfo != null;

            // A paused cache fails only the inner future. The task itself succeeds, so the caller
            // gets a failed transfer future.
            if (oldStopInfo.reason() != null)
                innerFut.onDone(new IgniteCheckedException("Failed to initiate state transfer " +
                    "because data center replication is stopped: " + oldStopInfo));
            else {
                // The transfer runs with the scan timeout from the system property, and its
                // outcome, success or error, is copied onto innerFut.
                fstHnd.stateTransfer(dataCenterIds, syncFst, timeout).listen(new IgniteInClosure<IgniteInternalFuture<?>>() {
                    private static final long serialVersionUID = 0L;

                    @Override public void apply(IgniteInternalFuture<?> transferFut) {
                        try {
                            transferFut.get();

                            innerFut.onDone();
                        }
                        catch (Throwable e) {
                            innerFut.onDone(e);
                        }
                    }
                });
            }

            // Starting a transfer never changes the pause state.
            return oldStopInfo;
        }

        /** {@inheritDoc} */
        @Override public void onDone() {
            // This unblocks stateTransfer's fut.get() and hands the caller the inner future.
            fut.onDone(innerFut);
        }

        /** {@inheritDoc} */
        @Override public void onError(@Nullable Throwable err) {
            // The outer future fails with err and no inner future is handed out.
            fut.onDone(err);
        }
    }

    /**
     * DR task that stops a state transfer.
     */
    private class StateTransferStopTask extends DrTask {
        /** Future. */
        private final GridFutureAdapter<GridFutureAdapter<?>> fut;

        /** State transfer key. */
        private final CacheDrStateTransferKey key;

        /** Stop info. */
        private final CacheDrPauseInfo stopInfo;

        /**
         * @param fut Future.
         * @param key State transfer key.
         * @param reason Reason.
         */
        StateTransferStopTask(GridFutureAdapter<GridFutureAdapter<?>> fut, CacheDrStateTransferKey key,
            CacheDrPauseReason reason) {
            // The outer future completes with null when the task ends, since there is no inner
            // transfer future here.
            this.fut = fut;
            this.key = key;

            // The cancellation info is built on the caller's thread and records this node and the
            // cache creator. A null reason leaves it null.
            DynamicCacheDescriptor cacheDesc = cctx.shared().cache().cacheDescriptor(cctx.cacheId());

            stopInfo = reason == null ? null :
                new CacheDrPauseInfo(kernalCtx().localNodeId(), reason, "State transfer cancelled.",
                    cacheDesc.receivedFrom());
        }

        /** {@inheritDoc} */
        @Override @Nullable public CacheDrPauseInfo run(@Nullable CacheDrPauseInfo oldStopInfo)
            throws IgniteCheckedException {
            // The handler receives the key and the prepared info. The pause state stays as it was.
            fstHnd.stopStateTransfer(key, stopInfo);

            return oldStopInfo;
        }

        /** {@inheritDoc} */
        @Override public void onDone() {
            fut.onDone();
        }

        /** {@inheritDoc} */
        @Override public void onError(Throwable err) {
            fut.onDone(err);
        }
    }

    /**
     * State transfer change task.
     */
    private class StateTransferChangeTask extends DrTask {
        /** Key. */
        private final CacheDrStateTransferKey key;

        /** Info. */
        private final CacheDrStateTransferInfo info;

        /**
         * @param key Key.
         * @param info Info.
         */
        StateTransferChangeTask(CacheDrStateTransferKey key, CacheDrStateTransferInfo info) {
            // The key and info come from a system cache update event and are handed unchanged to
            // the state transfer handler.
            this.key = key;
            this.info = info;
        }

        /** {@inheritDoc} */
        @Override @Nullable public CacheDrPauseInfo run(@Nullable CacheDrPauseInfo oldStopInfo)
            throws IgniteCheckedException {
            // Applying the changed info inside the executor keeps it in order with other DR tasks
            // for this cache.
            fstHnd.onStateTransferInfoChanged(key, info);

            return oldStopInfo;
        }
    }

    /**
     * State transfer result task.
     */
    private class StateTransferResultTask extends DrTask {
        /** Key. */
        private final CacheDrStateTransferResultKey key;

        /** Has result changed to final state. */
        private final boolean transferCompleted;

        /**
         * @param key Key.
         * @param completed Whether transfer completed or not.
         */
        private StateTransferResultTask(CacheDrStateTransferResultKey key, boolean completed) {
            // completed is true only when the result went from not done to done in the event that
            // queued this task.
            this.key = key;
            this.transferCompleted = completed;
        }

        /** {@inheritDoc} */
        @Override @Nullable public CacheDrPauseInfo run(@Nullable CacheDrPauseInfo oldStopInfo)
            throws IgniteCheckedException {
            // The result is read again inside the transaction, not taken from the event, so the
            // latest stored value is used. A removed entry reads as null and is skipped.
            Object info = sysCache.get(key);

            if (info != null)
                fstHnd.onStateTransferResultChanged(key, (CacheDrStateTransferResultInfo)info, transferCompleted);

            // Result handling never changes the pause state.
            return oldStopInfo;
        }
    }

    /**
     * Node leave task.
     */
    private class NodeLeaveTask extends DrTask {
        /** Topology version. */
        private final AffinityTopologyVersion topVer;

        /** Node ID. */
        private final UUID nodeId;

        /** Data node flag. */
        private final boolean dataNode;

        /** Sender hub node flag. */
        private final boolean sndHubNode;

        /**
         * @param topVer Topology version.
         * @param nodeId Node ID.
         * @param dataNode Data node flag.
         * @param sndHubNode Sender hub node flag.
         */
        private NodeLeaveTask(long topVer, UUID nodeId, boolean dataNode, boolean sndHubNode) {
            // The event's topology version is wrapped as an affinity version, and processDrTask
            // waits for affinity at that version.
            this.topVer = new AffinityTopologyVersion(topVer);
            this.nodeId = nodeId;
            this.dataNode = dataNode;
            this.sndHubNode = sndHubNode;
        }

        /** {@inheritDoc} */
        @Override
        @Nullable public AffinityTopologyVersion topologyVersion() {
            return topVer;
        }

        /** {@inheritDoc} */
        @Override @Nullable public CacheDrPauseInfo run(@Nullable CacheDrPauseInfo oldStopInfo)
            throws IgniteCheckedException {
            // Cleanup runs only on the oldest alive server node at that version, so a single node
            // does it for each departure.
            ClusterNode node = cctx.kernalContext().discovery().oldestAliveServerNode(topVer);

            // Cleanup stale keys only on oldest server node.
            if (!F.eq(cctx.localNode(), node))
                return oldStopInfo;

            // The first pass over the system cache only collects. Removals and rewrites happen
            // after the scan ends.
            Collection<GridCacheInternal> staleStopKeys = new HashSet<>();
            Collection<CacheDrStateTransferResultKey> orphanFstResults = new HashSet<>();

            Map<CacheDrStateTransferResultKey, CacheDrStateTransferResultInfo> fstResults = new HashMap<>();

            // A full scan over the system cache runs inside the task's transaction.
            for (Iterator<Cache.Entry<Object, Object>> it = sysCache.scanIterator(false, null); it.hasNext(); ) {
                Cache.Entry<Object, Object> entry = it.next();

                Object key = entry.getKey();

                // Stop keys for this cache or group are removed when their node is dead or is the
                // node that just left.
                if (stopKey(key)) {
                    UUID stoppedNodeId;

                    if (key instanceof CacheDrSenderHubStopKey)
                        stoppedNodeId = ((CacheDrSenderHubStopKey)key).nodeId();
                    else
                        stoppedNodeId = ((DrSenderGroupNodeStopKey)key).nodeId();

                    // Remove the key only if it belongs to the node from the event or to a dead node.
                    if (!cctx.discovery().alive(stoppedNodeId) || F.eq(nodeId, stoppedNodeId))
                        staleStopKeys.add((GridCacheInternal)key);
                }
                else if (stateTransferResultKey(entry.getKey())) {
                    // Listener IDs of dead nodes are pruned from each result. A result with no
                    // dead listener is skipped.
                    boolean removed =
                        ((CacheDrStateTransferResultInfo)entry.getValue()).listeners().removeIf(uuid -> !cctx.discovery().alive(uuid));

                    if (!removed)
                        continue;

                    // A finished result with no listeners left is an orphan. Its matching state
                    // transfer key and the result itself are removed. Otherwise the pruned result
                    // is written back. Example: listeners {A, B} with B dead gives {A}.
                    if (((CacheDrStateTransferResultInfo)entry.getValue()).done()
                        && ((CacheDrStateTransferResultInfo)entry.getValue()).listeners().isEmpty())
                        orphanFstResults.add((CacheDrStateTransferResultKey)entry.getKey());
                    else
                        fstResults.put((CacheDrStateTransferResultKey)entry.getKey(), (CacheDrStateTransferResultInfo)entry.getValue());

                }
            }

            if (!staleStopKeys.isEmpty())
                sysCache.removeAll(staleStopKeys);

            if (!orphanFstResults.isEmpty()) {
                // The info keys are rebuilt from each orphan result's cache name, ID and data
                // center IDs.
                sysCache.removeAll(orphanFstResults.stream()
                    .map(r -> new CacheDrStateTransferKey(r.cacheName(), r.id(), r.dataCenterIds()))
                    .collect(Collectors.toSet()));

                sysCache.removeAll(orphanFstResults);
            }

            if (!fstResults.isEmpty()) {
                // The pruned results are written back so the other listeners stay registered.
                sysCache.putAll(fstResults);
            }

            // Cleanup leaves the pause state unchanged.
            return oldStopInfo;
        }

        /** {@inheritDoc} */
        @Override public void onDone() {
            // This runs after the cleanup transaction commits, and only when the departed node
            // hosted this cache.
            if (dataNode)
                fstHnd.onDataNodeLeft(topVer, nodeId, timeout);
        }
    }

    /**
     * Task executed over the DR stop info in a system cache transaction.
     */
    public static abstract class DrTask {
        /**
         * @param oldStopInfo Old stop info.
         * @return New stop info.
         */
        @Nullable public abstract CacheDrPauseInfo run(@Nullable CacheDrPauseInfo oldStopInfo)
            throws IgniteCheckedException;

        /**
         * @return Topology version to wait affinity for, or {@code null}.
         */
        @Nullable public AffinityTopologyVersion topologyVersion() {
            // The default returns null, meaning the task needs no affinity wait before it runs.
            return null;
        }

        /** Called when the task completes successfully. */
        public void onDone() {
        }

        /**
         * Called when the task fails.
         *
         * @param err Error.
         */
        public void onError(Throwable err) {
        }
    }

    /**
     * System cache updated listener.
     */
    private class SystemCacheUpdatedListener implements CacheEntryUpdatedListener<Object, Object> {
        /** {@inheritDoc} */
        @Override public void onUpdated(Iterable<CacheEntryEvent<?, ?>> evts) {
            // Each system cache event becomes a queued task, so its effect is applied in order
            // inside a transaction. Hub stop reports are the exception and are handled inline.
            for (CacheEntryEvent<?, ?> e : evts) {
                final Object key = e.getKey();

                // A change to state transfer info is passed on with the event's new value.
                if (stateTransferKey(key)) {
                    GridGainCacheDrManager.this.enqueueDrMgmtTask(
                        new StateTransferChangeTask((CacheDrStateTransferKey)key, (CacheDrStateTransferInfo)e.getValue()));
                }
                else if (stateTransferResultKey(key)) {
                    CacheDrStateTransferResultInfo oldInfo = (CacheDrStateTransferResultInfo)e.getOldValue();
                    CacheDrStateTransferResultInfo newInfo = (CacheDrStateTransferResultInfo)e.getValue();

                    // Only a not-done to done transition counts as completion. Example: old done
                    // false and new done true gives true. A newly created entry, whose old value
                    // is null, gives false.
                    boolean transferCompleted = oldInfo != null && !oldInfo.done() &&
                        newInfo != null && newInfo.done();

                    GridGainCacheDrManager.this.enqueueDrMgmtTask(
                        new StateTransferResultTask((CacheDrStateTransferResultKey) key, transferCompleted));
                }
                else if (stopKey(key)) {
                    // A stop key with a value means some node reported that hub as stopped, and it
                    // is handled like a hub leave with the reported message. A null value is
                    // ignored.
                    CacheDrSenderHubStopInfo stopInfo = (CacheDrSenderHubStopInfo)e.getValue();

                    if (stopInfo != null) {
                        UUID stoppedNodeId;

                        if (key instanceof CacheDrSenderHubStopKey)
                            stoppedNodeId = ((CacheDrSenderHubStopKey)key).nodeId();
                        else
                            stoppedNodeId = ((DrSenderGroupNodeStopKey)key).nodeId();

                        GridGainCacheDrManager.this.onSenderHubLeave(stoppedNodeId, stopInfo.errorMessage());
                    }
                }
                else if (pauseKey(key)) {
                    // Every node records the state change event. Nodes other than the writer then
                    // queue a DrStopTask carrying the remote info, so their local stopInfo
                    // follows.
                    assert key instanceof CacheDrPauseKey : key;

                    CacheDrPauseInfo info = (CacheDrPauseInfo)e.getValue();

                    if (info != null) {
                        recordCacheReplicationStateChangedEvt(info);

                        if (!F.eq(cctx.localNodeId(), info.nodeId()))
                            GridGainCacheDrManager.this.enqueueDrMgmtTask(new DrStopTask(null, null, info));
                    }
                }
            }
        }
    }
}
