/*
 * Runs cache replication in incremental mode on a data node. replicate() appends each accepted
 * update to the local partition's update log. A periodic or event-driven send pass reads each
 * owned primary partition's log after the last sent counter, groups up to a batch of rows by
 * source data center and hands them to the sender hubs; one batch per partition is in flight at a
 * time. An acknowledgement advances the partition's low watermark, a rejection rolls the sent
 * counter back to it, and cluster-wide pause state and state transfers arrive from the system
 * cache state manager through ordered control tasks.
 */
package org.melvalia.grid.internal.processors.cache.dr.ist;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import javax.cache.CacheException;
import javax.management.JMException;
import javax.management.ObjectName;
import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteException;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.events.DiscoveryEvent;
import org.apache.ignite2.events.Event;
import org.apache.ignite2.internal.IgniteInternalFuture;
import org.apache.ignite2.internal.NodeStoppingException;
import org.apache.ignite2.internal.managers.eventstorage.GridLocalEventListener;
import org.apache.ignite2.internal.processors.affinity.AffinityTopologyVersion;
import org.apache.ignite2.internal.processors.cache.CacheObject;
import org.apache.ignite2.internal.processors.cache.GridCacheManagerAdapter;
import org.apache.ignite2.internal.processors.cache.GridCacheUtils;
import org.apache.ignite2.internal.processors.cache.KeyCacheObject;
import org.apache.ignite2.internal.processors.cache.distributed.dht.preloader.GridDhtPartitionsExchangeFuture;
import org.apache.ignite2.internal.processors.cache.distributed.dht.topology.GridDhtLocalPartition;
import org.apache.ignite2.internal.processors.cache.distributed.dht.topology.GridDhtPartitionState;
import org.apache.ignite2.internal.processors.cache.dr.GridCacheReplicationManager;
import org.apache.ignite2.internal.processors.cache.persistence.CacheDataRow;
import org.apache.ignite2.internal.processors.cache.tree.updatelog.UpdateLog;
import org.apache.ignite2.internal.processors.cache.tree.updatelog.UpdateLogRow;
import org.apache.ignite2.internal.processors.cache.version.GridCacheRawVersionedEntry;
import org.apache.ignite2.internal.processors.cache.version.GridCacheVersion;
import org.apache.ignite2.internal.processors.dr.GridDrType;
import org.apache.ignite2.internal.util.GridBusyLock;
import org.apache.ignite2.internal.util.io.GridByteArrayOutputStream;
import org.apache.ignite2.internal.util.lang.GridCursor;
import org.apache.ignite2.internal.util.lang.GridIterator;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.apache.ignite2.plugin.CachePluginContext;
import org.melvalia.grid.cache.dr.CacheDrEntryFilter;
import org.melvalia.grid.cache.dr.CacheDrMBean;
import org.melvalia.grid.cache.dr.CacheDrPauseReason;
import org.melvalia.grid.cache.dr.CacheDrSenderConfiguration;
import org.melvalia.grid.cache.dr.CacheDrStateTransfer;
import org.melvalia.grid.cache.dr.CacheDrStatus;
import org.melvalia.grid.configuration.GridGainCacheConfiguration;
import org.melvalia.grid.configuration.GridGainConfiguration;
import org.melvalia.grid.internal.GridPluginUtils;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrEntryImpl;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrManager;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrMetrics;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrStateTransferKey;
import org.melvalia.grid.internal.processors.cache.dr.EntryBuffer;
import org.melvalia.grid.internal.processors.cache.dr.GridGainCacheDrManager;
import org.melvalia.grid.internal.processors.cache.dr.SerializedDrEntry;
import org.melvalia.grid.internal.processors.cache.dr.ist.distributed.DrStateListener;
import org.melvalia.grid.internal.processors.cache.dr.ist.distributed.StateTransferListener;
import org.melvalia.grid.internal.processors.cache.dr.ist.distributed.SysCacheDrStateManager;
import org.melvalia.grid.internal.processors.dr.DrProcessor;
import org.melvalia.grid.internal.processors.dr.DrUtils;
import org.melvalia.grid.internal.processors.dr.fst.StateTransferTask;
import org.jetbrains.annotations.Nullable;

import static org.apache.ignite2.events.EventType.EVT_NODE_FAILED;
import static org.apache.ignite2.events.EventType.EVT_NODE_JOINED;
import static org.apache.ignite2.events.EventType.EVT_NODE_LEFT;

/**
 * Cache replication manager of the incremental mode: updates go to the partition update log; a periodic job sends
 * each primary partition's log rows after the last sent counter to a sender hub; acknowledged batches advance the
 * partition's low watermark, which cleans the log and is synced to backups.
 */
public class IncrementalCacheDrManager extends GridCacheManagerAdapter implements GridCacheReplicationManager,
    CacheDrManager, DrStateListener, StateTransferListener {
    /** Plug-in cache context. */
    private final CachePluginContext<GridGainCacheConfiguration> ggCctx;

    /** Replication processor. */
    private final DrProcessor drProc;

    /** Plug-in configuration. */
    private final GridGainConfiguration ggCfg;

    /** Cache plug-in configuration. */
    private final GridGainCacheConfiguration ccfg;

    /** Sender configuration, {@code null} if the cache does not send. */
    private final CacheDrSenderConfiguration sndCfg;

    /** Sending enabled. */
    private boolean sndEnabled;

    /** Metrics. */
    private volatile CacheDrMetrics metrics;

    /** Sender hubs of the cache. */
    private CacheSenderHubManager sndHubMgr;

    /** Partition watermarks. */
    private CachePartitionStateManager partStateMgr;

    /** Cluster-wide pause state and state transfers. */
    private SysCacheDrStateManager stateMgr;

    /** Busy lock of the partition state manager, blocked on stop. */
    private final GridBusyLock partBusyLock = new GridBusyLock();

    /** Ordered control task executor. */
    private final OrderedExecutor ctrlExec = new OrderedExecutor();

    /** Discovery listener: sender hubs join and leave. */
    private final GridLocalEventListener discoLsnr = this::onDiscoveryEvent;

    /** Pause reason, {@code null} while active. */
    private volatile CacheDrPauseReason pauseReason;

    /** Whether the cluster-wide state has been read. */
    private volatile boolean initialized;

    /** Stopping flag. */
    private volatile boolean stopping;

    /** Last counter sent per primary partition. */
    private final Map<Integer, Long> sentCntrs = new ConcurrentHashMap<>();

    /** Partitions with a batch in flight. */
    private final Set<Integer> inFlight = ConcurrentHashMap.newKeySet();

    /** Whether a send pass is queued or running. */
    private final AtomicBoolean sendQueued = new AtomicBoolean();

    /** MBean name. */
    private ObjectName mbeanName;

    /** Local state transfer tasks. */
    private final Map<Object, LocalStateTransfer> transfers = new ConcurrentHashMap<>();

    /**
     * @param ggCctx Plug-in cache context.
     * @param drProc Replication processor.
     */
    public IncrementalCacheDrManager(CachePluginContext<GridGainCacheConfiguration> ggCctx, DrProcessor drProc) {
        this.ggCctx = ggCctx;
        this.drProc = drProc;

        // Fails fast: without the plug-in configuration there is no data center ID to stamp or
        // filter by.
        ggCfg = GridPluginUtils.gridPluginConfiguration(ggCctx.grid().configuration());

        if (ggCfg == null)
            throw new CacheException("GridGain plugin configuration was not found. GridGain plugin has to be configured if DR feature is used.");

        // May be null for a cache without plug-in settings; then sndCfg is null too and
        // receiveEnabled() reports false.
        ccfg = GridCacheUtils.cachePluginConfiguration(ggCctx.igniteCacheConfiguration(),
            GridGainCacheConfiguration.class);

        sndCfg = ccfg != null ? ccfg.getDrSenderConfiguration() : null;
    }

    /** {@inheritDoc} */
    @Override protected void start0() throws IgniteCheckedException {
        // Near caches never send; their public calls are forwarded to the DHT manager through
        // dht().
        sndEnabled = sndCfg != null && !cctx.isNear();

        // Created even when sending is off, so receive-side metrics still work.
        metrics = new CacheDrMetrics(sndCfg != null, ccfg != null);

        if (!sndEnabled)
            return;

        // A non-positive setting falls back to the default buffer size given to the sender hub
        // manager.
        long bufSize = sndCfg.getStateTransferThrottleBytes() > 0 ? sndCfg.getStateTransferThrottleBytes() :
            CacheDrSenderConfiguration.DFLT_STATE_TRANSFER_THROTTLE_BYTES;

        sndHubMgr = new CacheSenderHubManager(cctx, ggCfg, sndCfg, drProc, () -> metrics, bufSize);

        partStateMgr = new CachePartitionStateManager(cctx, sndCfg, drProc, partBusyLock);

        // The state manager gets the ordered executor, so its control tasks run one at a time in
        // submission order once the executor is started in onKernalStart0.
        stateMgr = new SysCacheDrStateManager(cctx, ctrlExec, new GridGainCacheDrManager.DrEntryEventFilter(cctx.name()),
            task -> drProc.submit(task));

        // The casts pick the listener overloads; both interfaces are implemented here.
        stateMgr.listen((DrStateListener)this);
        stateMgr.listen((StateTransferListener)this);

        // The entry filter gets its lifecycle start here and its stop in stop0.
        U.startLifecycleAware(Collections.singleton(sndCfg.getEntryFilter()));

        // A registration failure is only logged: mbeanName stays null and onKernalStop0 then skips
        // unregistering.
        if (!U.IGNITE_MBEANS_DISABLED) {
            try {
                mbeanName = U.registerMBean(cctx.gridConfig().getMBeanServer(), cctx.igniteInstanceName(), cctx.name(),
                    "Cache data replication", new MBean(), CacheDrMBean.class);
            }
            catch (JMException e) {
                U.error(log, "Failed to register cache MBean.", e);
            }
        }
    }

    /** {@inheritDoc} */
    @Override protected void onKernalStart0() throws IgniteCheckedException {
        if (!sndEnabled)
            return;

        // The listener is added before the scan of current nodes, so a hub joining meanwhile is
        // still seen; for a hub seen by both, onDiscoveryEvent only schedules a send when
        // registerSender returns true.
        sndHubMgr.startServingRequests();

        cctx.events().addListener(discoLsnr, EVT_NODE_JOINED, EVT_NODE_LEFT, EVT_NODE_FAILED);

        for (ClusterNode node : cctx.discovery().allNodes()) {
            if (sndHubMgr.isSenderNode(node))
                sndHubMgr.registerSender(node);
        }

        // Partition state and cluster state are started before the ready future is chained, so
        // they exist when init() runs.
        partStateMgr.start();

        stateMgr.start();

        GridDhtPartitionsExchangeFuture topFut = cctx.shared().exchange().lastTopologyFuture();

        // The ordered executor starts with init() once affinity is ready and the utility cache is preloaded.
        IgniteInternalFuture<?> readyFut = cctx.shared().exchange().affinityReadyFuture(topFut.initialVersion())
            .chainCompose(ignore -> cctx.kernalContext().cache().utilityCache().context().preloader().syncFuture());

        // Until this future completes the executor is not started and any control task submitted
        // is only queued.
        readyFut.listen(f -> {
            try {
                f.get();

                // Passed to start(), which puts it at the head of the queue, so init() runs before
                // tasks queued earlier. Sending stays off until init() returns true, because
                // sendUpdates() checks initialized.
                ctrlExec.start(() -> {
                    if (stateMgr.init())
                        initialized = true;
                });
            }
            catch (NodeStoppingException ignored) {
                // No-op.
            }
            catch (IgniteCheckedException e) {
                throw new IgniteException("Failed to wait for affinity ready future", e);
            }
        });

        // A non-positive frequency falls back to the default; the first pass runs after one
        // period, then every period.
        long freq = sndCfg.getBatchSendFrequency() > 0 ? sndCfg.getBatchSendFrequency() :
            CacheDrSenderConfiguration.DFLT_BATCH_SND_FREQ;

        cctx.time().schedule(this::scheduleSend, freq, freq);
    }

    /** {@inheritDoc} */
    @Override protected void onKernalStop0(boolean cancel) {
        if (!sndEnabled)
            return;

        // Set first, so send passes, control task drains and transfer loops stop picking up new
        // work.
        stopping = true;

        if (mbeanName != null) {
            try {
                cctx.gridConfig().getMBeanServer().unregisterMBean(mbeanName);
            }
            catch (JMException e) {
                U.error(log, "Failed to unregister cache MBean: " + mbeanName, e);
            }
        }

        cctx.events().removeListener(discoLsnr);

        // Local transfers are cancelled before the state manager stops, so their loops exit
        // instead of reporting to a stopped manager.
        transfers.values().forEach(LocalStateTransfer::cancel);

        stateMgr.stop();

        sndHubMgr.stopServingRequests();

        // Waits for partition state work that already holds the busy lock and refuses new work
        // before the partition state manager is stopped.
        partBusyLock.block();

        partStateMgr.stop();
    }

    /** {@inheritDoc} */
    @Override protected void stop0(boolean cancel, boolean destroy) {
        if (!sndEnabled)
            return;

        U.stopLifecycleAware(log, Collections.singleton(sndCfg.getEntryFilter()));

        // Only a destroyed cache drops its partition state; a plain stop keeps it.
        if (destroy)
            partStateMgr.onCacheDestroy();
    }

    /** {@inheritDoc} */
    @Override public byte dataCenterId() {
        return ggCfg.getDataCenterId();
    }

    /** {@inheritDoc} */
    @Override public void replicate(KeyCacheObject key, @Nullable CacheObject val, long ttl, long expireTime,
        GridCacheVersion ver, GridDrType drType, AffinityTopologyVersion topVer) throws IgniteCheckedException {
        // Rebalanced entries were replicated by their former owner.
        if (!sndEnabled || drType == GridDrType.DR_PRELOAD)
            return;

        // No filter means every update is logged.
        CacheDrEntryFilter filter = sndCfg.getEntryFilter();

        if (filter != null) {
            GridCacheRawVersionedEntry<?, ?> e = new GridCacheRawVersionedEntry<>(key, val, ttl, expireTime,
                ver.conflictVersion());

            // The filter receives unmarshalled user objects; a rejected entry is counted in
            // metrics and never reaches the update log.
            e.unmarshal(cctx.cacheObjectContext());

            if (!filter.accept(new CacheDrEntryImpl<>(e, cctx.cacheObjectContext()))) {
                metrics.onSenderCacheEntryFiltered();

                return;
            }
        }

        // create=false: if the key's partition is not local at this topology version, nothing is
        // logged.
        GridDhtLocalPartition locPart = cctx.topology().localPartition(cctx.affinity().partition(key), topVer, false);

        if (locPart != null)
            UpdateLog.of(cctx.offheap().dataStore(locPart)).append(cctx.cacheId(), key, val, ttl, expireTime, ver);
    }

    /** {@inheritDoc} */
    @Override public void onExchange(AffinityTopologyVersion topVer, boolean left) throws IgniteCheckedException {
        if (!sndEnabled)
            return;

        Set<Integer> primary = cctx.affinity().primaryPartitions(cctx.localNodeId(), topVer);
        Set<Integer> backup = cctx.affinity().backupPartitions(cctx.localNodeId(), topVer);

        // The partition state manager learns which partitions are now primary and which are
        // backups.
        partStateMgr.onPartitionAssignment(primary, backup);

        // A partition that becomes primary is sent from its low watermark on.
        sentCntrs.keySet().retainAll(primary);
    }

    /** {@inheritDoc} */
    @Override public boolean enabled() {
        return sndEnabled;
    }

    /** {@inheritDoc} */
    @Override public boolean receiveEnabled() {
        return ccfg != null;
    }

    /** {@inheritDoc} */
    @Override public void partitionEvicted(int part) {
        if (!sndEnabled)
            return;

        // A later send of this partition starts again from its low watermark.
        sentCntrs.remove(part);

        partStateMgr.onPartitionEvicted(part);
    }

    /** {@inheritDoc} */
    @Override public void onReceiveCacheEntriesReceived(int entriesCnt) {
        metrics.onReceiveCacheEntriesReceived(entriesCnt);
    }

    /** {@inheritDoc} */
    @Override public void onReceiveCacheConflictResolved(boolean useNew, boolean useOld, boolean merge) {
        metrics.onReceiveCacheConflictResolved(useNew, useOld, merge);
    }

    /** {@inheritDoc} */
    @Override public void resetMetrics() {
        // Replaces the whole object; metrics is volatile, so readers switch to the new counters at
        // once.
        metrics = new CacheDrMetrics(sndCfg != null, ccfg != null);
    }

    /** @return Near caches' manager: the DHT one. */
    private IncrementalCacheDrManager dht() {
        // A near cache's replication manager is taken to be this class on the DHT side, reached
        // through the near context.
        return cctx.isNear() ? (IncrementalCacheDrManager)cctx.near().dht().context().dr() : this;
    }

    /** Fails calls on a cache that does not send. */
    private void checkDrEnabled() {
        if (!sndEnabled)
            throw new IllegalStateException("Data center replication is not enabled for cache: " + cctx.name());
    }

    /** {@inheritDoc} */
    @Override public CacheDrStatus drStatus() {
        if (cctx.isNear())
            return dht().drStatus();

        checkDrEnabled();

        // Read once, so the null check and the status built from it see the same value.
        CacheDrPauseReason reason = pauseReason;

        return reason != null ? new CacheDrStatus(reason, null) : CacheDrStatus.ACTIVE;
    }

    /** {@inheritDoc} */
    @Override public void onBatchFailed(Map<UUID, Throwable> errs) {
        // Failed batches are rolled back to the low watermark and sent again.
    }

    /** {@inheritDoc} */
    @Override public Collection<CacheDrStateTransfer> activeStateTransferTasks() {
        if (cctx.isNear())
            return dht().activeStateTransferTasks();

        checkDrEnabled();

        List<CacheDrStateTransfer> res = new ArrayList<>();

        // Each info's key is a CacheDrStateTransferKey, which implements CacheDrStateTransfer.
        stateMgr.activeStateTransfers().forEach(info -> res.add(info.key()));

        return res;
    }

    /** {@inheritDoc} */
    @Override public void stopReplication() {
        if (cctx.isNear()) {
            dht().stopReplication();

            return;
        }

        checkDrEnabled();

        // Only writes the cluster-wide state; the local pauseReason changes when
        // onGlobalDrStatusChanged is called back.
        stateMgr.changeState(CacheDrPauseReason.USER_REQUEST);
    }

    /** {@inheritDoc} */
    @Override public void startReplication() {
        if (cctx.isNear()) {
            dht().startReplication();

            return;
        }

        checkDrEnabled();

        // Null clears the pause; sending resumes through onGlobalDrStatusChanged.
        stateMgr.changeState(null);
    }

    /** {@inheritDoc} */
    @Override public CacheDrMetrics metrics() {
        return cctx.isNear() ? dht().metrics() : metrics;
    }

    /** {@inheritDoc} */
    @Override public IgniteInternalFuture<?> startStateTransfer(Collection<Byte> dataCenterIds, boolean sync) {
        if (cctx.isNear())
            return dht().startStateTransfer(dataCenterIds, sync);

        checkDrEnabled();

        try {
            // Waits on the outer future and returns the future it yields; the sync flag is not
            // used here. A failure while waiting becomes an IllegalStateException.
            return stateMgr.startStateTransfer(dataCenterIds).get();
        }
        catch (IgniteCheckedException e) {
            throw new IllegalStateException("Failed to initiate state transfer.", e);
        }
    }

    /** {@inheritDoc} */
    @Override public IgniteInternalFuture<?> stopStateTransfer(CacheDrStateTransferKey key) {
        if (cctx.isNear())
            return dht().stopStateTransfer(key);

        checkDrEnabled();

        // The local task is cancelled first, then the cluster-wide entry is stopped with no error
        // message.
        LocalStateTransfer t = transfers.remove(key.id());

        if (t != null)
            t.cancel();

        return stateMgr.stopStateTransfer(key, null);
    }

    /** {@inheritDoc} */
    @Override public void onGlobalDrStatusChanged(@Nullable CacheDrPauseReason reason) {
        pauseReason = reason;

        // The metrics object is the current one; a resetMetrics() call afterwards loses this state
        // until the next change.
        metrics.onStopStateChanged(reason, null);

        // On resume a pass is queued at once rather than waiting for the next period.
        if (reason == null)
            scheduleSend();
    }

    /** {@inheritDoc} */
    @Override public void onStateTransferInfoChanged(@Nullable StateTransferInfo oldInfo,
        @Nullable StateTransferInfo newInfo) {
        // A transfer that newly appears starts one local task; the containsKey check keeps a
        // repeated callback from starting a second one for the same transfer ID.
        if (oldInfo == null && newInfo != null && !transfers.containsKey(newInfo.key().id())) {
            LocalStateTransfer t = new LocalStateTransfer(newInfo);

            transfers.put(newInfo.key().id(), t);

            drProc.submitStateTransferTask(t);
        }
        else if (newInfo == null && oldInfo != null)
            transfers.remove(oldInfo.key().id());
    }

    /**
     * @param evt Discovery event.
     */
    private void onDiscoveryEvent(Event evt) {
        ClusterNode node = ((DiscoveryEvent)evt).eventNode();

        // Only joins, leaves and failures are subscribed, so every other event here is a leave or
        // failure and unregisters the node.
        if (evt.type() == EVT_NODE_JOINED) {
            if (sndHubMgr.isSenderNode(node) && sndHubMgr.registerSender(node))
                scheduleSend();
        }
        else
            sndHubMgr.unregisterSender(node.id());
    }

    /** Queues a send pass unless one is queued. */
    private void scheduleSend() {
        // At most one pass is queued at a time; calls while one is queued are absorbed.
        if (!stopping && sendQueued.compareAndSet(false, true)) {
            drProc.submit(() -> {
                // Cleared before the pass runs, so a request arriving during the pass queues
                // another pass instead of being lost.
                sendQueued.set(false);

                sendUpdates();
            });
        }
    }

    /** Sends the update log rows of every primary partition after its last sent counter. */
    private void sendUpdates() {
        // A pass does nothing while stopping, before init() succeeds, while paused, or with no
        // sender hub registered.
        if (stopping || !initialized || pauseReason != null || sndHubMgr.sendersCnt() == 0)
            return;

        AffinityTopologyVersion topVer = cctx.shared().exchange().readyAffinityVersion();

        for (int part : cctx.affinity().primaryPartitions(cctx.localNodeId(), topVer)) {
            if (stopping || pauseReason != null)
                return;

            // Keeps one batch per partition in flight: a partition already waiting for an answer
            // is skipped this pass.
            if (!inFlight.add(part))
                continue;

            boolean sent = false;

            try {
                sent = sendPartition(part);
            }
            catch (IgniteCheckedException | IgniteException e) {
                U.error(log, "Failed to send update log rows [cache=" + cctx.name() + ", part=" + part + ']', e);
            }
            finally {
                // When a batch was sent, its listener frees the partition on ack or rejection;
                // otherwise it is freed here, including after an error.
                if (!sent)
                    inFlight.remove(part);
            }
        }
    }

    /**
     * @param part Primary partition.
     * @return {@code True} if a batch was sent (its listener frees the partition).
     * @throws IgniteCheckedException If failed.
     */
    private boolean sendPartition(int part) throws IgniteCheckedException {
        GridDhtLocalPartition locPart = cctx.topology().localPartition(part);

        // Only a partition this node fully owns is read; a renting or moving partition is skipped.
        if (locPart == null || locPart.state() != GridDhtPartitionState.OWNING)
            return false;

        UpdateLog updLog = UpdateLog.of(cctx.offheap().dataStore(locPart));

        // Rows up to the low watermark are known to be delivered.
        long lwm = partStateMgr.getOrCreateState(part).lwm();

        // Rows up to the low watermark are handled: the log counts on from there.
        updLog.initCounter(cctx.cacheId(), lwm);

        // First pass for this partition, or after its counter was dropped by an exchange or
        // eviction, starts at the low watermark.
        long from = sentCntrs.computeIfAbsent(part, p -> lwm);

        // Finds rows with counters above from: with from 10, the first row read is counter 11.
        GridCursor<UpdateLogRow> cur = updLog.find(new UpdateLogRow(cctx.cacheId(), from + 1),
            new UpdateLogRow(cctx.cacheId(), Long.MAX_VALUE));

        Map<Byte, EntryBuffer> bufs = new HashMap<>();

        // A non-positive configured size falls back to 512 rows per batch.
        int batchSize = sndCfg.getBatchSendSize() > 0 ? sndCfg.getBatchSendSize() : 512;
        int cnt = 0;
        long to = from;

        // Rows of ignored data centers still count toward the batch and advance to. With from 10,
        // rows 11 to 15 and row 12 from an ignored data center: cnt 5, to 15, and 4 entries are
        // buffered.
        while (cnt < batchSize && cur.next()) {
            UpdateLogRow row = cur.get();

            to = row.updateCounter();
            cnt++;

            GridCacheVersion ver = row.version().conflictVersion();

            if (sndHubMgr.shouldIgnoreDc(ver.dataCenterId()))
                continue;

            // One buffer per source data center, so a batch may hold several buffers.
            bufs.computeIfAbsent(ver.dataCenterId(), dc -> new EntryBuffer(cctx)).writeEntry(
                serialize(new GridCacheRawVersionedEntry<>(row.key(), row.value(), row.ttl(), row.expireTime(), ver)));
        }

        // Nothing after from: the partition is freed and the counters stay.
        if (cnt == 0)
            return false;

        // Recorded before sending, so the next pass continues after to; a rejection rolls it back.
        sentCntrs.put(part, to);

        // Every row was from an ignored data center: the watermark moves on at once with no batch,
        // and false frees the partition.
        if (bufs.isEmpty()) {
            partStateMgr.lwm(part, from, to);

            return false;
        }

        sndHubMgr.send(bufs, new PartitionBatchListener(part, from, to));

        return true;
    }

    /**
     * @param entry Entry.
     * @return Serialized entry.
     */
    private SerializedDrEntry serialize(GridCacheRawVersionedEntry<?, ?> entry) {
        try {
            // Marshals key and value before measuring, so the size estimate sees the marshalled
            // form.
            entry.marshal(cctx.cacheObjectContext(), cctx.gridConfig().getMarshaller());

            GridByteArrayOutputStream out = new GridByteArrayOutputStream(DrUtils.drEntrySize(entry));

            try (DataOutputStream dataOut = new DataOutputStream(out)) {
                DrUtils.writeDrEntry(dataOut, entry);
            }

            // The internal array goes straight to the entry with no copy; its length is taken as
            // the entry size.
            return new SerializedDrEntry(entry.version().dataCenterId(), out.internalArray());
        }
        catch (IgniteCheckedException | IOException e) {
            // Rethrown unchecked; sendUpdates and LocalStateTransfer both catch it.
            throw new IgniteException("Failed to marshal data for replication.", e);
        }
    }

    /**
     * Batch of a partition's log rows {@code (from, to]}.
     */
    private class PartitionBatchListener implements DrBatchStateListener {
        /** */
        private final int part;

        /** */
        private final long from;

        /** */
        private final long to;

        /**
         * @param part Partition.
         * @param from Last counter before the batch.
         * @param to Last counter of the batch.
         */
        PartitionBatchListener(int part, long from, long to) {
            this.part = part;
            this.from = from;
            this.to = to;
        }

        /** {@inheritDoc} */
        @Override public void onSent() {
            // No-op.
        }

        /** {@inheritDoc} */
        @Override public void onAcked() {
            // Advances the low watermark over (from, to], then frees the partition and queues a
            // pass so a backlog drains without waiting for the next period.
            partStateMgr.lwm(part, from, to);

            inFlight.remove(part);

            scheduleSend();
        }

        /** {@inheritDoc} */
        @Override public void onRejected(@Nullable Throwable err) {
            // Roll back to the low watermark: the rows are sent again by a later pass.
            sentCntrs.computeIfPresent(part, (p, c) -> partStateMgr.lwmOrDefault(p, from));

            inFlight.remove(part);
        }
    }

    /**
     * Sends the content of the local primary partitions a state transfer still waits for.
     */
    private class LocalStateTransfer implements StateTransferTask {
        /** */
        private final StateTransferInfo info;

        /** */
        private volatile boolean cancelled;

        /**
         * @param info State transfer.
         */
        LocalStateTransfer(StateTransferInfo info) {
            this.info = info;
        }

        /** {@inheritDoc} */
        @Override public void cancel() {
            // Only sets the flag; run() and transferPartition() check it between partitions and
            // between batches.
            cancelled = true;
        }

        /** {@inheritDoc} */
        @Override public void run() {
            CacheDrStateTransferKey key = info.key();

            // Partitions are those primary here at the current ready affinity version; pending
            // partitions that are not primary here are left for other nodes.
            AffinityTopologyVersion topVer = cctx.shared().exchange().readyAffinityVersion();

            try {
                for (int part : cctx.affinity().primaryPartitions(cctx.localNodeId(), topVer)) {
                    if (cancelled || stopping)
                        return;

                    if (!info.pendingParts().get(part))
                        continue;

                    // Each partition is reported with its acked entry count as soon as it
                    // finishes, so progress survives a later failure.
                    stateMgr.markPartitionTransferred(key, part, transferPartition(part, key));
                }
            }
            catch (Exception e) {
                // Any failure ends the whole transfer cluster-wide with the error message; during
                // node stop it is left to the stop path instead.
                if (!stopping)
                    stateMgr.stopStateTransfer(key, "Failed to transfer partitions: " + e.getMessage());
            }
            finally {
                // Removes the entry only if it still maps to this task, so a newer task under the
                // same ID is kept.
                transfers.remove(key.id(), this);
            }
        }

        /**
         * @param part Partition.
         * @param key State transfer key.
         * @return Entries sent.
         * @throws Exception If failed.
         */
        private long transferPartition(int part, CacheDrStateTransferKey key) throws Exception {
            // Reads the partition's current data rows, not the update log, so every entry is sent
            // once whatever its history.
            GridIterator<CacheDataRow> it = cctx.offheap().cachePartitionIterator(cctx.cacheId(), part, null);

            int batchSize = sndCfg.getBatchSendSize() > 0 ? sndCfg.getBatchSendSize() : 512;

            List<IgniteInternalFuture<?>> acks = new ArrayList<>();
            AtomicLong sent = new AtomicLong();

            while (it.hasNext() && !cancelled) {
                Map<Byte, EntryBuffer> bufs = new HashMap<>();
                int cnt = 0;

                while (cnt < batchSize && it.hasNext()) {
                    CacheDataRow row = it.next();

                    GridCacheVersion ver = row.version().conflictVersion();

                    // Unlike sendPartition, no data center is filtered out; entries are sent with
                    // ttl 0 and the row's expire time.
                    bufs.computeIfAbsent(ver.dataCenterId(), dc -> new EntryBuffer(cctx)).writeEntry(
                        serialize(new GridCacheRawVersionedEntry<>(row.key(), row.value(), 0, row.expireTime(), ver)));

                    cnt++;
                }

                // Effectively final copy of the count for the listener below.
                int batchCnt = cnt;

                org.apache.ignite2.internal.util.future.GridFutureAdapter<Void> ack =
                    new org.apache.ignite2.internal.util.future.GridFutureAdapter<>();

                // The transfer ID and its target data centers go with the batch. All batches are
                // sent before any acknowledgement is awaited, throttled only by the sender hub
                // manager.
                sndHubMgr.send(bufs, new DrBatchStateListener() {
                    @Override public void onSent() {
                        // No-op.
                    }

                    @Override public void onAcked() {
                        sent.addAndGet(batchCnt);

                        ack.onDone();
                    }

                    @Override public void onRejected(@Nullable Throwable err) {
                        ack.onDone(err != null ? err : new IgniteCheckedException("State transfer batch rejected."));
                    }
                }, key.id(), key.dataCenterIds());

                acks.add(ack);
            }

            // Waits for every batch in send order; the first failure is thrown from get() and
            // fails the partition. With 1200 rows and batch size 512 the batches hold 512, 512 and
            // 176, and 1200 is returned if all are acked.
            for (IgniteInternalFuture<?> ack : acks)
                ack.get();

            // A cancel during the loop still waits for the batches already sent, then throws so
            // the partition is not marked transferred.
            if (cancelled)
                throw new IgniteCheckedException("State transfer cancelled.");

            return sent.get();
        }
    }

    /**
     * Cache replication MBean of the incremental mode.
     */
    private class MBean implements CacheDrMBean {
        /** State transfer throttle (kept for the MBean; the incremental mode throttles by buffer permits). */
        private volatile long throttle;

        /** {@inheritDoc} */
        @Override public void stop() {
            // The MBean is registered only when sending is enabled, so checkDrEnabled() passes for
            // all its calls.
            stopReplication();
        }

        /** {@inheritDoc} */
        @Override public void start() {
            startReplication();
        }

        /** {@inheritDoc} */
        @Override public void transferTo(String dataCenterIds) {
            Collection<Byte> ids = new ArrayList<>();

            // Comma-separated byte IDs, spaces allowed: "1, 2" gives [1, 2]. A token outside
            // -128..127 or not a number throws NumberFormatException.
            for (String id : dataCenterIds.split(","))
                ids.add(Byte.parseByte(id.trim()));

            try {
                // Blocks the JMX caller until the future returned by startStateTransfer completes.
                startStateTransfer(ids, false).get();
            }
            catch (IgniteCheckedException e) {
                throw new IgniteException(e.getMessage(), e);
            }
        }

        /** {@inheritDoc} */
        @Override public boolean isPaused() {
            return drStatus().stopped();
        }

        /** {@inheritDoc} */
        @Override public String getPauseReason() {
            CacheDrPauseReason reason = pauseReason;

            return reason == null ? null : reason.name();
        }

        /** {@inheritDoc} */
        @Override public int getBatchesSent() {
            return metrics.drSendMetrics0().batchesSent();
        }

        /** {@inheritDoc} */
        @Override public long getEntriesSent() {
            return metrics.drSendMetrics0().entriesSent();
        }

        /** {@inheritDoc} */
        @Override public int getBatchesAcked() {
            return metrics.drSendMetrics0().batchesAcked();
        }

        /** {@inheritDoc} */
        @Override public long getEntriesAcked() {
            return metrics.drSendMetrics0().entriesAcked();
        }

        /** {@inheritDoc} */
        @Override public int getBatchesFailed() {
            return metrics.drSendMetrics0().batchesFailed();
        }

        /** {@inheritDoc} */
        @Override public long getEntriesFiltered() {
            return metrics.drSendMetrics0().entriesFiltered();
        }

        /** {@inheritDoc} */
        @Override public long getEntriesReceived() {
            // A cache without receive metrics reports zero.
            return metrics.drReceiveMetrics0() == null ? 0 : metrics.drReceiveMetrics0().entriesReceived();
        }

        /** {@inheritDoc} */
        @Override public int getQueuedKeysCount() {
            return sndHubMgr.queuedKeysCount();
        }

        /** {@inheritDoc} */
        @Override public int getSenderHubsCount() {
            return sndHubMgr.sendersCnt();
        }

        /** {@inheritDoc} */
        @Override public long getStateTransferThrottle() {
            return throttle;
        }

        /** {@inheritDoc} */
        @Override public void setStateTransferThrottle(long throttle) {
            // Only stored and returned by the getter; nothing shown here reads it.
            this.throttle = throttle;
        }
    }

    /**
     * Strictly ordered executor of control tasks over the replication processor's pool; holds tasks until started.
     */
    private class OrderedExecutor implements Consumer<DrControlTask> {
        /** Queue. */
        private final ConcurrentLinkedDeque<DrControlTask> queue = new ConcurrentLinkedDeque<>();

        /** Whether a drain is running. */
        private final AtomicBoolean running = new AtomicBoolean();

        /** Started flag. */
        private volatile boolean started;

        /**
         * @param first First task.
         */
        void start(DrControlTask first) {
            // Put at the head, so it runs before every task queued while the executor was not
            // started.
            queue.addFirst(first);

            started = true;

            // Tasks accepted before start() waited in the queue; this drains them.
            trySchedule();
        }

        /** {@inheritDoc} */
        @Override public void accept(DrControlTask task) {
            queue.add(task);

            trySchedule();
        }

        /** */
        private void trySchedule() {
            // The compare-and-set lets only one drain run at a time, which keeps tasks strictly in
            // queue order.
            if (started && !queue.isEmpty() && running.compareAndSet(false, true))
                drProc.submit(this::drain);
        }

        /** */
        private void drain() {
            try {
                DrControlTask task;

                while (!stopping && (task = queue.poll()) != null) {
                    try {
                        // A failing task is logged unless stopping and its onError is called; the
                        // drain then goes on to the next task.
                        task.run();
                    }
                    catch (Throwable e) {
                        if (!stopping)
                            U.error(log, "Replication control task failed: " + task, e);

                        task.onError(e);
                    }
                }
            }
            finally {
                running.set(false);
            }

            // Rechecks after releasing the flag, so a task added between the last poll and the
            // reset is not stranded.
            trySchedule();
        }
    }
}
