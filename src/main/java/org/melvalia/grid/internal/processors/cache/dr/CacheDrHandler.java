/*
 * Collects cache updates into batches that close on a size, byte or age limit, ships them to
 * sender hub nodes for replication, and tracks each request in flight until a hub acknowledges it.
 * Updates enter through onReplicate. Primary copies go into the shared current batch held by
 * BatchManager, which can cap how many reserved batches exist at once. Backup copies wait in a
 * bounded set until an exchange finds the local node primary for their keys. A closed batch
 * becomes a BatchRequest registered in reqs under its request ID and sent to a hub picked by the
 * manager; it is resent on send failure or hub departure, and with growing delay when a hub
 * answers with code 1. Responses arrive through the receive-topic listener and are routed by ID to
 * the pending request, while onKernalStop cancels waits and finishes the pending requests as
 * IGNORED.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteException;
import org.apache.ignite2.IgniteInterruptedException;
import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.IgniteSystemProperties;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.internal.IgniteInternalFuture;
import org.apache.ignite2.internal.cluster.ClusterTopologyCheckedException;
import org.apache.ignite2.internal.managers.communication.GridMessageListener;
import org.apache.ignite2.internal.processors.affinity.AffinityTopologyVersion;
import org.apache.ignite2.internal.processors.cache.GridCacheContext;
import org.apache.ignite2.internal.processors.cache.version.GridCacheRawVersionedEntry;
import org.apache.ignite2.internal.processors.dr.GridDrType;
import org.apache.ignite2.internal.processors.timeout.GridTimeoutProcessor;
import org.apache.ignite2.internal.util.GridBoundedConcurrentLinkedHashSet;
import org.apache.ignite2.internal.util.GridSpinBusyLock;
import org.apache.ignite2.internal.util.future.GridFinishedFuture;
import org.apache.ignite2.internal.util.future.GridFutureAdapter;
import org.apache.ignite2.internal.util.io.GridByteArrayOutputStream;
import org.apache.ignite2.internal.util.lang.GridPlainRunnable;
import org.apache.ignite2.internal.util.lang.IgniteThrowableFunction;
import org.apache.ignite2.internal.util.tostring.GridToStringExclude;
import org.apache.ignite2.internal.util.typedef.F;
import org.apache.ignite2.internal.util.typedef.internal.CU;
import org.apache.ignite2.internal.util.typedef.internal.LT;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.apache.ignite2.lang.IgniteUuid;
import org.melvalia.grid.cache.dr.CacheDrSenderConfiguration;
import org.melvalia.grid.internal.processors.dr.DrProcessor;
import org.melvalia.grid.internal.processors.dr.DrSenderAttributes;
import org.melvalia.grid.internal.processors.dr.DrUtils;
import org.melvalia.grid.internal.processors.dr.messages.DrInternalRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrInternalRequestEntry;
import org.melvalia.grid.internal.processors.dr.messages.DrInternalResponse;
import org.jetbrains.annotations.Nullable;

/**
 * Handles replication requests
 */
public class CacheDrHandler {
    /** Unique IDs generator. */
    static final AtomicLong ID_GEN = new AtomicLong();

    /** Batch IDs generator. */
    private static final AtomicLong BATCH_ID_GEN = new AtomicLong();

    /** Scheduled initial delay. */
    static final int INITIAL_DELAY = 100;

    /** Scheduled max delay in millis. */
    static final int MAX_DELAY = 10_000;

    /** Force flag threshold. */
    static final int FORCE_REQUEST_THRESHOLD = 500;

    /** Cache context. */
    @GridToStringExclude
    private final GridCacheContext cctx;

    /** DR manager. */
    private final GridGainCacheDrManager mgr;

    /** Sender configuration. */
    @GridToStringExclude
    private final CacheDrSenderConfiguration sndCfg;

    /** Internal replication topic. */
    private final Object topic;

    /** Logger. */
    @GridToStringExclude
    private final IgniteLogger log;

    /** Pending requests. */
    private final ConcurrentMap<Long, BatchRequest> reqs = new ConcurrentHashMap<>();

    /** Batch manager. */
    private final BatchManager batchMgr;

    /** Backups queue. */
    private GridBoundedConcurrentLinkedHashSet<GridCacheRawVersionedEntry> backup;

    /** Batch timeout scanner. */
    private GridTimeoutProcessor.CancelableTask batchTimeoutTask;

    /** Busy lock. */
    private final GridSpinBusyLock busyLock;

    /** Atomic cache. */
    private final boolean atomic;

    /** Batch send size. */
    private final int batchSendSize;

    /** Batch send size in bytes. */
    private final int batchSendSizeBytes;

    /** Throttling disabled flag. */
    private volatile boolean disableThrottling =
        IgniteSystemProperties.getBoolean("IGNITE_DISABLE_SMART_DR_THROTTLING", false);

    /**
     * The constructor.
     *
     * @param cctx Cache context.
     * @param mgr Data replication manager.
     * @param drProc Data replication processor,
     * @param busyLock Busy lock.
     * @param sndCfg Sender configuration.
     */
    public CacheDrHandler(
        GridCacheContext cctx,
        GridGainCacheDrManager mgr,
        DrProcessor drProc,
        GridSpinBusyLock busyLock,
        CacheDrSenderConfiguration sndCfg
    ) {
        assert cctx != null;
        assert mgr != null;
        assert sndCfg != null;

        this.cctx = cctx;
        this.mgr = mgr;
        this.sndCfg = sndCfg;
        this.busyLock = busyLock;

        log = cctx.logger(CacheDrHandler.class);
        // Used in onReplicate to decide whether a backup-flagged update can be replicated directly
        // when the local node is first in the key's affinity list.
        atomic = cctx.atomic();

        // Responses from sender hubs arrive on this per-cache topic; onStart registers the
        // listener on it and onKernalStop removes it, so both rely on this one value.
        topic = CU.replicationTopicReceive(cctx.name());

        // A configured max batch count of zero or less yields an unlimited manager, because
        // BatchManager clamps it to zero and acquire treats zero as no limit.
        batchMgr = new BatchManager(sndCfg.getMaxBatches());

        batchSendSize = sndCfg.getBatchSendSize();
        // The byte limit comes from the processor-wide config, not the per-cache sender config;
        // zero or less turns off the byte check in Batch.readyToSend.
        batchSendSizeBytes = drProc.ggConfig().getBatchSendSizeBytes();

        // A partitioned cache without backups keeps no backup copies, so backup stays null and
        // each backup path below checks for null.
        if (!cctx.isReplicated() && cctx.config().getBackups() <= 0)
            backup = null;
        else {
            int backupSize = sndCfg.getMaxBackupQueueSize();

            // A non-positive configured size is replaced by an estimate, with replicated caches
            // counted as 2 backups; e.g. maxBatches 32, batchSendSize 100 and 2 backups give 32 *
            // 100 * 2 * 3 / 2 = 9600 entries.
            if (backupSize <= 0) {
                int backups = cctx.isReplicated() ? 2 : cctx.config().getBackups();
                int maxBatchCnt = sndCfg.getMaxBatches();

                if (maxBatchCnt <= 0)
                    maxBatchCnt = 32;

                backupSize = maxBatchCnt * batchSendSize * backups * 3 / 2;
            }

            // The set is bounded to backupSize entries, and its concurrency level follows the
            // processor count.
            backup = new GridBoundedConcurrentLinkedHashSet<>(
                backupSize,
                64,
                0.75f,
                Runtime.getRuntime().availableProcessors());
        }

        String cacheName = cctx.name();

        // Inner system caches shouldn't be replicated.
        assert cctx.userCache() : "replication of inner system caches is deprecated, " +
            "cacheName=" + cacheName;
    }

    /** Disable throttling. */
    void setDisableThrottling(boolean throttlingDisabled) {
        // The field is volatile and read by BatchRequest.send on each attempt, so a change applies
        // to the next send, including resends of requests already pending.
        disableThrottling = throttlingDisabled;
    }

    /**
     * Handler start.
     */
    void onStart() {
        // A positive frequency starts a periodic scan that sends the current batch once it is old
        // enough; with zero or less, batches go out only on the size limits in replicateShared or
        // on onExchange.
        long batchSndPeriod = sndCfg.getBatchSendFrequency();

        if (batchSndPeriod > 0)
            batchTimeoutTask = cctx.kernalContext().timeout().schedule(this::sendBatchOnTimeout, batchSndPeriod, batchSndPeriod);

        // Only DrInternalResponse messages are expected on this topic; any other type trips the
        // assertion and is otherwise ignored.
        cctx.gridIO().addMessageListener(topic, new GridMessageListener() {
            /** {@inheritDoc} */
            @Override public void onMessage(UUID nodeId, Object msg, byte plc) {
                if (msg instanceof DrInternalResponse) {
                    if (log.isDebugEnabled())
                        log.debug("Received internal replication response message [sourceNodeId=" + nodeId +
                            ", msg=" + msg + ']');

                    DrInternalResponse response = (DrInternalResponse)msg;

                    Throwable err;

                    try {
                        // The response must be unmarshalled before its error can be read; if that
                        // fails the response is dropped, and the request stays pending until a
                        // later response, a hub departure or a stop resends or finishes it.
                        response.finishUnmarshal(cctx.marshaller(), U.resolveClassLoader(cctx.gridConfig()));

                        err = response.error();
                    }
                    catch (IgniteCheckedException e) {
                        U.error(log, "Failed to unmarshal message (will ignore): " + response, e);

                        return;
                    }

                    // onReplicationResponse looks the request up in reqs by this ID, so a late
                    // response for a request that has already finished is ignored.
                    onReplicationResponse(response.id(), response.code(), nodeId, err);
                }
                else
                    assert false : "Unexpected message type: " + msg;
            }
        });
    }

    /**
     * Kernal stop callback.
     */
    void onKernalStop() {
        // The timer is closed first so no scan sends another batch, then cancel wakes every thread
        // blocked in BatchManager.acquire and makes later acquires fail at once.
        if (batchTimeoutTask != null)
            batchTimeoutTask.close();

        batchMgr.cancel();

        backup = null;

        cctx.kernalContext().io().removeMessageListener(topic);

        // Finishing each pending request as IGNORED releases its batch permit and completes its
        // future; onFinish turns it into FAILED when hubs had already failed it.
        reqs.forEach((k, f) -> f.onFinish(CacheDrResultType.IGNORED));

        reqs.clear();
    }

    /**
     * Raw entry replication.
     *
     * @param entry Entry.
     * @param drType DR type.
     * @param topVer Topology version.
     */
    void onReplicate(GridCacheRawVersionedEntry entry, GridDrType drType, AffinityTopologyVersion topVer) {
        assert entry != null;
        assert drType != null;

        // A false result means the handler is stopping, and the update is dropped without
        // replication.
        if (!enterBusy())
            return;

        try {
            if (mgr.stopped()) {
                if (log.isDebugEnabled())
                    LT.info(log, "Skipped replication because either no sender hubs are available or the grid is stopping.");

                return;
            }

            // A null value is handled like a stopped manager: the update is at most logged and is
            // dropped.
            DrSenderAttributes sndHubAttrs = mgr.sendHubAttributes();

            if (sndHubAttrs != null) {
                // The ignore-list check comes before the drType switch, so updates whose version
                // carries an ignored data center ID are dropped whether primary, backup or
                // preload.
                if (sndHubAttrs.getIgnoreList().contains(entry.version().dataCenterId()))
                    return;

                // DR_PRIMARY and DR_LOAD go straight into the shared batch; DR_BACKUP and
                // DR_PRELOAD are replicated or parked in the backup set depending on where the
                // local node sits in the key's affinity list at topVer.
                switch (drType) {
                    case DR_PRIMARY:
                    case DR_LOAD:
                        replicateShared(entry);

                        break;

                    case DR_BACKUP:
                        List<ClusterNode> affNodes = cctx.affinity().nodesByKey(entry.getKey(), topVer);

                        // In an atomic cache a backup-flagged update is replicated at once when
                        // the local node is first among the key's affinity nodes; otherwise, as in
                        // a transactional cache, it is only parked in the backup set, subject to
                        // addBackup.
                        if (atomic) {
                            if (F.eq(F.first(affNodes), cctx.localNode()))
                                replicateShared(entry);
                            else if (backup != null && addBackup(affNodes))
                                backup.add(entry);
                        }
                        else if (backup != null && addBackup(affNodes))
                            backup.add(entry);

                        break;

                    case DR_PRELOAD:
                        if (backup != null) {
                            // Preloaded entries are kept only on a node that owns the key but is
                            // not first in its affinity list, so the node listed first never
                            // queues its own entries as backups.
                            List<ClusterNode> nodes = cctx.affinity().nodesByKey(entry.getKey(), topVer);

                            ClusterNode locNode = cctx.localNode();

                            if (nodes.contains(locNode) && !F.eq(F.first(nodes), locNode) && addBackup(nodes))
                                backup.add(entry);
                        }

                        break;

                    default:
                        assert false;
                }
            }
            else if (log.isDebugEnabled())
                LT.info(log, "Skipped replication because either no sender hubs are available or the grid is stopping.");
        }
        finally {
            // Runs in finally after a successful enterBusy, so the lock count balances even on the
            // early returns above.
            busyLock.leaveBusy();
        }
    }

    /**
     * Check whether backup has to be added.
     *
     * @param affNodes Affinity nodes.
     * @return {@code True} if backup has to be added.
     */
    private boolean addBackup(Collection<ClusterNode> affNodes) {
        // In a replicated cache with three or more affinity nodes only the second and third keep a
        // backup copy, matching the factor 2 used for replicated caches when the constructor sizes
        // the queue; e.g. with nodes [A, B, C, D], B and C return true and D returns false.
        // Partitioned caches and shorter lists always return true.
        if (cctx.isReplicated() && affNodes.size() >= 3) {
            Iterator<ClusterNode> iter =  affNodes.iterator();

            // Skip first node.
            iter.next();

            // The first node was already stepped over, so the two next calls read positions two
            // and three; the size check guarantees both exist.
            return iter.next().equals(cctx.localNode()) || iter.next().equals(cctx.localNode());
        }
        else
            return true;
    }

    /**
     * Process replication response.
     *
     * @param id Response ID.
     * @param code Result code.
     * @param nodeId Sender node ID.
     * @param err Error (optional).
     */
    public void onReplicationResponse(long id, byte code, UUID nodeId, @Nullable Throwable err) {
        // Uses the raw busy lock rather than enterBusy, so a response arriving during stop is
        // dropped without a debug log.
        if (!busyLock.enterBusy())
            return;

        try {
            // No entry means the request has already finished or was never registered in this
            // handler.
            BatchRequest req = reqs.get(id);

            if (req != null)
                req.onResponse(nodeId, code, err);
        }
        finally {
            busyLock.leaveBusy();
        }
    }

    /**
     * Handle partition map exchange.
     *
     * @param topVer Topology version.
     * @param left {@code True} if left.
     * @param skipSnd Skip send flag.
     * @throws IgniteCheckedException If failed.
     */
    void onExchange(AffinityTopologyVersion topVer, boolean left, boolean skipSnd) throws IgniteCheckedException {
        if (!enterBusy())
            return;

        try {
            if (!skipSnd) {
                // tryGetCurrentBatch never waits for a permit, so an exchange does not block on
                // the batch limit; null means no batch is open.
                Batch batch = batchMgr.tryGetCurrentBatch();

                if (batch != null) {
                    // Only the caller that wins denyAdditions sends the batch; a concurrent
                    // replicateShared or timeout scan gets false and skips it.
                    if (batch.denyAdditions())
                        sendBatch(batch);
                }
            }

            if (!skipSnd) {
                // When a node has left, backed-up entries for which the local node is now primary
                // are moved into new batches; with skipSnd they stay queued.
                if (left && backup != null)
                    sendBackups(topVer);
            }
        }
        finally {
            busyLock.leaveBusy();
        }
    }

    /**
     * Handle partition eviction.
     *
     * @param part Partition.
     */
    void onPartitionEvicted(int part) {
        if (!enterBusy())
            return;

        try {
            // Entries whose key maps to the evicted partition are removed from the backup set; the
            // scan is skipped once the manager has stopped.
            if (backup != null && !mgr.stopped()) {
                Iterator<GridCacheRawVersionedEntry> iter = backup.iterator();

                while (iter.hasNext()) {
                    GridCacheRawVersionedEntry entry = iter.next();

                    if (cctx.affinity().partition(entry.getKey()) == part)
                        iter.remove();
                }
            }
        }
        finally {
            busyLock.leaveBusy();
        }
    }

    /**
     * Sends a batch of data with FST flag to the replication sender hub.
     *
     * @param dataCenterIds Explicit data center IDs. Replication sender hubs in these data centers will be used for
     *      sending FST data.
     * @param entryBuffers Data packed in entry buffers.
     * @param permitFunction Function for getting permit for sending.
     * @param syncFst Flag indicating if DR batch expects synchronous FST.
     * @param fstId FST ID.
     * @return Future.
     * @throws IgniteCheckedException In case of failure.
     */
    IgniteInternalFuture<CacheDrResultType> fullStateTransferReplicate(Collection<Byte> dataCenterIds,
        Map<Byte, EntryBuffer> entryBuffers, IgniteThrowableFunction<Integer, Permit> permitFunction,
        boolean syncFst, @Nullable IgniteUuid fstId) throws IgniteCheckedException {
        // While stopping, the caller gets an already completed IGNORED future rather than an
        // error.
        if (!enterBusy())
            return new GridFinishedFuture<>(CacheDrResultType.IGNORED);

        try {
            // The request is built before asking for a permit so its size from DrUtils.size can be
            // passed to permitFunction; building it also closes each buffer in entryBuffers.
            DrInternalRequest req = createInternalRequest(entryBuffers, dataCenterIds, fstId);

            BatchRequest batch = new BatchRequest(req, permitFunction.apply(DrUtils.size(req)), syncFst);
            // send registers the request in reqs and picks a hub; the returned future completes
            // when a hub acknowledges the request or it finishes as IGNORED or FAILED.
            batch.send();

            return batch.future();
        }
        finally {
            busyLock.leaveBusy();
        }
    }

    /**
     * Replication specific to replicated and partitioned caches.
     *
     * @param entry Entry.
     */
    private void replicateShared(GridCacheRawVersionedEntry entry) {
        // Loops until the entry lands in an open batch or the manager stops; a failed add means
        // that batch was already closed for sending, so it is discarded and the next pass obtains
        // or creates a fresh one.
        while (true) {
            Batch batch = batchMgr.getCurrentBatch();

            if (batch != null) {
                if (batch.add(entry)) {
                    // Only the caller whose denyAdditions wins sends the batch; the closed batch
                    // stays current until a later add fails on it and discards it.
                    if (batch.readyToSend() && batch.denyAdditions())
                        sendBatch(batch);

                    break;
                }
                else
                    batchMgr.discardBatch(batch);
            }
            // Null batch means that the batch manager is closed or no batch could be acquired in time.
            else if (mgr.stopped())
                return;
        }
    }

    /**
     * Sends batch to replication sender hub.
     *
     * @param batch Batch.
     */
    private void sendBatch(Batch batch) {
        try {
            // createRequest takes the entries out of the batch and sends the resulting request; on
            // failure the permit is released here, and because Batch.release uses compare-and-set
            // a second release has no effect on the permit count.
            batch.createRequest();
        }
        catch (Throwable t) {
            batch.release();

            throw U.convertException(U.cast(t));
        }
    }

    /**
     * Sends batch from backup.
     *
     * @param topVer Topology version.
     */
    private void sendBackups(AffinityTopologyVersion topVer) {
        // Callers reach this only after checking backup for null, since the field is cleared on
        // stop.
        assert backup != null;

        if (mgr.stopped())
            return;

        Batch batch = null;

        Iterator<GridCacheRawVersionedEntry> iter = backup.iterator();

        while (!mgr.stopped() && iter.hasNext()) {
            GridCacheRawVersionedEntry entry = iter.next();

            // Only entries for which the local node is now primary at topVer leave the backup set;
            // the rest wait for a later exchange or an eviction.
            if (cctx.affinity().primaryByKey(cctx.localNode(), entry.getKey(), topVer)) {
                iter.remove();

                if (batch == null)
                    batch = new Batch(BATCH_ID_GEN.incrementAndGet(), false);

                batch.add(entry);

                // A batch is closed and sent as soon as it is ready; e.g. with only a count limit
                // of 100, 250 matching entries give two batches of 100 here and a last batch of 50
                // after the loop.
                if (batch.readyToSend()) {
                    batch.denyAdditions();

                    sendBatch(batch);

                    batch = null;
                }
            }
        }

        // The last, partly filled batch is sent unless the manager stopped during the scan.
        if (!mgr.stopped() && batch != null) {
            batch.denyAdditions();

            sendBatch(batch);
        }
    }

    /**
     * Get number of keys being queued for replication by primary node.
     *
     * @return Number of keys.
     */
    int queuedKeysCount() {
        if (!enterBusy())
            return 0;

        try {
            int cnt = 0;

            // Counts entries of requests still awaiting acknowledgement, not entries in the open
            // batch or the backup set.
            for (BatchRequest req : reqs.values())
                cnt += req.entriesCount();

            return cnt;
        }
        finally {
            busyLock.leaveBusy();
        }
    }

    /**
     * @return Backup queue size.
     */
    int backupQueueSize() {
        if (!enterBusy())
            return 0;

        try {
            // backup is null for caches without backups and after onKernalStop.
            return backup == null ? 0 : backup.sizex();
        }
        finally {
            busyLock.leaveBusy();
        }
    }

    /**
     * @return Count batch waiting for acquired.
     */
    int batchWaitingSendCount() {
        if (!enterBusy())
            return 0;

        try {
            return batchMgr.batchesAcquired();
        }
        finally {
            busyLock.leaveBusy();
        }
    }

    /**
     * @return Count batch waiting for acknowledged.
     */
    int batchWaitingAcknowledgeCount() {
        if (!enterBusy())
            return 0;

        try {
            // reqs holds one mapping per request awaiting acknowledgement, so its size is that
            // count.
            return reqs.size();
        }
        finally {
            busyLock.leaveBusy();
        }
    }

    /**
     * Enter busy callback.
     */
    private boolean enterBusy() {
        if (!busyLock.enterBusy()) {
            if (log.isDebugEnabled())
                log.debug("Failed to perform action on replication handler because it is stopping.");

            return false;
        }

        return true;
    }

    /**
     * Resends pending requests whose sender hubs have left.
     *
     * @param sndHubIds IDs of sender hubs that left.
     */
    void onSenderHubsLeave(Collection<UUID> sndHubIds) {
        // The resend runs on a local closure thread so the caller handling the topology change
        // does not block on sending; an empty map schedules nothing.
        if (!reqs.isEmpty()) {
            cctx.closures().runLocalSafe(new GridPlainRunnable() {
                @Override public void run() {
                    if (!busyLock.enterBusy())
                        return;

                    try {
                        // Each pending request resends only if its current hub is among those that
                        // left.
                        for (BatchRequest req : reqs.values())
                            req.onHubsLeave(sndHubIds);
                    }
                    catch (RuntimeException | Error e) {
                        // Errors are logged before being rethrown so failures on the closure
                        // thread show up in this handler's log.
                        U.error(log, "Unexpected runtime exception.", e);

                        throw e;
                    }
                    finally {
                        busyLock.leaveBusy();
                    }
                }
            });
        }
    }

    /**
     * Manager which limits a number of batches being sent concurrently.
     */
    private class BatchManager {
        /** Current batch. */
        private final AtomicReference<Batch> curBatch = new AtomicReference<>();

        /** Batch get mutex. */
        private final Object getMux = new Object();

        /** Acquire lock. */
        private final Object acquireMux = new Object();

        /** Maximum count. */
        private final long maxCnt;

        /** Acquired batches count. */
        private long curCnt;

        /** Finished flag. */
        private boolean closed;

        /**
         * Constructor.
         *
         * @param maxCnt Maximum count.
         */
        BatchManager(int maxCnt) {
            // A negative limit is clamped to zero, which acquire treats as unlimited.
            this.maxCnt = Math.max(maxCnt, 0);
        }

        /**
         * Get current batch.
         *
         * @return Current batch.
         */
        @Nullable Batch getCurrentBatch() {
            // The fast path reads without locking; only when no batch is installed do callers
            // serialize on getMux, and the second read there stops two threads from each creating
            // a batch.
            Batch batch = curBatch.get();

            if (batch == null) {
                synchronized (getMux) {
                    batch = curBatch.get();

                    // A new batch needs a permit; after waiting at most 500 ms without one, null
                    // is returned and replicateShared tries again. The batch is created reserved
                    // so its later release returns the permit.
                    if (batch == null && acquire(500L)) {
                        batch = new Batch(BATCH_ID_GEN.incrementAndGet(), true);

                        Batch oldBatch = curBatch.getAndSet(batch);

                        assert oldBatch == null;
                    }
                }
            }

            return batch;
        }

        /**
         * Get current batch without waiting.
         *
         * @return Current batch.
         */
        @Nullable Batch tryGetCurrentBatch() {
            return curBatch.get();
        }

        /**
         * Discard current batch.
         *
         * @param batch Batch to discard.
         */
        void discardBatch(Batch batch) {
            // Compare-and-set clears the slot only if it still holds this batch, so a thread
            // discarding a stale batch cannot remove a newer one installed by another thread.
            curBatch.compareAndSet(batch, null);
        }

        /**
         * Acquire permit.
         *
         * @param timeout Timeout.
         * @return {@code True} if permit was acquired.
         */
        private boolean acquire(long timeout) {
            assert timeout > 0;

            synchronized (acquireMux) {
                // The deadline is fixed once and the remaining time is recomputed after each
                // wake-up, so wake-ups that lose the race for a freed slot do not extend the total
                // wait past timeout.
                long endTime = U.currentTimeMillis() + timeout;

                while (true) {
                    if (closed)
                        return false;

                    // maxCnt zero means no limit; e.g. with maxCnt 2 and two reserved batches
                    // outstanding, a third caller waits until release lowers curCnt or the timeout
                    // passes.
                    if (maxCnt == 0 || curCnt < maxCnt) {
                        curCnt++;

                        return true;
                    }

                    long remaining = endTime - U.currentTimeMillis();

                    if (remaining <= 0)
                        break;

                    try {
                        acquireMux.wait(remaining);
                    }
                    catch (InterruptedException ignored) {
                        // The interrupt flag is restored before the unchecked exception is thrown,
                        // so callers up the stack can still see it.
                        Thread.currentThread().interrupt();

                        throw new IgniteInterruptedException("Interrupted while waiting for batch acquire.");
                    }
                }

                return false;
            }
        }

        /**
         * Release batch.
         */
        void release() {
            synchronized (acquireMux) {
                // Called through Batch.release once per reserved batch; notifyAll wakes every
                // waiter, and those that lose the race go back to waiting.
                curCnt--;

                assert curCnt >= 0;

                acquireMux.notifyAll();
            }
        }

        /**
         * Cancel all active waits.
         */
        void cancel() {
            synchronized (acquireMux) {
                // Once closed, acquire returns false for current and later callers; nothing in
                // this class reopens the manager.
                closed = true;

                acquireMux.notifyAll();
            }
        }

        /**
         * @return Count batch acquired.
         */
        int batchesAcquired() {
            synchronized (acquireMux) {
                // A negative result of the cast is reported as Integer.MAX_VALUE.
                int res = (int)curCnt;

                if (res < 0)
                    res = Integer.MAX_VALUE;

                return res;
            }
        }
    }

    /**
     * Entries batch.
     */
    private class Batch implements Permit {
        /** Creation time. */
        private final long created = U.currentTimeMillis();

        /** Entries. */
        private Collection<SerializedDrEntry> entries = new ConcurrentLinkedQueue<>();

        /** Entries count. */
        private final AtomicInteger entriesCnt = new AtomicInteger();

        /** Entries size in bytes. */
        private final AtomicInteger batchSize = new AtomicInteger();

        /** Release guard. */
        private final AtomicBoolean reserved;

        /** Lock for add */
        private final ReadWriteLock lock = new ReentrantReadWriteLock();

        /** No additions flag. */
        private boolean noAdd;

        /** Batch ID. */
        private final long batchId;

        /**
         * Constructor.
         *
         * @param id Batch ID.
         * @param reserved Reserved flag.
         */
        public Batch(long id, boolean reserved) {
            batchId = id;

            // reserved is true only for batches holding a BatchManager permit; Batch.release
            // returns that permit at most once.
            this.reserved = new AtomicBoolean(reserved);
        }

        /**
         * Add entry to the batch.
         *
         * @param entry Entry.
         * @return {@code True} if entry was added successfully.
         */
        boolean add(GridCacheRawVersionedEntry entry) {
            // The read lock lets many threads add at once, since entries and the counters are
            // concurrent, while excluding denyAdditions and createRequest; once additions are
            // denied, no add is still in progress.
            lock.readLock().lock();

            try {
                // Denied additions mean that batch is about to be sent.
                if (noAdd)
                    return false;

                // Serialization happens before the entry is stored or counted, so a marshalling
                // failure throws without changing the batch.
                SerializedDrEntry e = serializeEntry(entry);

                entries.add(e);

                if (log.isTraceEnabled()) {
                    log.trace("Added entry to batch id=" + batchId + ", key = " +
                        entry.getKey() + ", created = " + created);
                }

                entriesCnt.incrementAndGet();

                // batchSize grows by the serialized length and drives the byte limit in
                // readyToSend.
                batchSize.addAndGet(e.size());

                return true;
            }
            finally {
                lock.readLock().unlock();
            }
        }

        /**
         * Serialize entry.
         *
         * @param entry Entry.
         * @return Serialized entry.
         */
        SerializedDrEntry serializeEntry(GridCacheRawVersionedEntry entry) {

            try {
                // The entry must be marshalled before DrUtils can size and write it.
                entry.marshal(cctx.cacheObjectContext(), cctx.gridConfig().getMarshaller());

                // The stream is sized to the exact entry size, and the assertion below requires
                // the written length to match it, so internalArray holds exactly the entry's
                // bytes.
                GridByteArrayOutputStream out = new GridByteArrayOutputStream(DrUtils.drEntrySize(entry));

                try (DataOutputStream dataOutput = new DataOutputStream(out)) {
                    DrUtils.writeDrEntry(dataOutput, entry);
                }

                assert DrUtils.drEntrySize(entry) == out.internalArray().length;

                // The data center ID is kept beside the bytes so createBatchRequest can group
                // entries by data center.
                return new SerializedDrEntry(entry.version().dataCenterId(), out.internalArray());
            }
            catch (IgniteCheckedException | IOException e) {
                // Marshalling failures become unchecked and reach the caller of add, such as
                // onReplicate.
                throw new IgniteException("Failed to marshal data for replication.", e);
            }
        }

        /**
         * Deny additions.
         *
         * @return {@code True} if additions were denied successfully.
         */
        boolean denyAdditions() {
            // Returns true to at most one caller per batch, and that caller alone sends it; taking
            // the write lock waits for each add in progress to finish.
            lock.writeLock().lock();

            try {
                // Additions were already denied previously.
                if (noAdd)
                    return false;

                noAdd = true;

                return true;
            }
            finally {
                lock.writeLock().unlock();
            }
        }

        /**
         * Release batch.
         */
        @Override public boolean release() {
            // Compare-and-set makes release act once; unreserved backup batches return false and
            // never touch BatchManager.
            if (reserved.compareAndSet(true, false)) {
                batchMgr.release();

                return true;
            }

            return false;
        }

        /**
         * Check if batch is ready to be sent.
         *
         * @return {@code True} if ready.
         */
        boolean readyToSend() {
            // Ready when any limit is met; e.g. with batchSendSize 100, a byte limit of 1048576
            // and frequency 2000 ms, 10 entries totalling 5000 bytes become ready only once the
            // batch is 2000 ms old, and an empty batch never becomes ready by age.
            int count = entriesCnt.get();

            return (batchSendSize > 0 && count >= batchSendSize) ||
                (batchSendSizeBytes > 0 && batchSize.get() > batchSendSizeBytes) ||
                (count > 0 && sndCfg.getBatchSendFrequency() > 0
                    && (U.currentTimeMillis() - created >= sndCfg.getBatchSendFrequency()));
        }

        /**
         * Create request.
         */
        void createRequest() {
            Collection<SerializedDrEntry> batchEntries;

            // Additions must already be denied; the write lock ensures no add is half done, and
            // nulling entries hands the collection to the request alone.
            lock.writeLock().lock();

            try {
                assert noAdd;

                batchEntries = entries;

                entries = null;
            }
            finally {
                lock.writeLock().unlock();
            }

            // The batch itself is passed as the permit, so the request's onFinish releases the
            // BatchManager slot.
            createBatchRequest(batchEntries, this, batchId).send();
        }

        public long getBatchId() {
            return batchId;
        }
    }

    /**
     * Replication request.
     */
    private class BatchRequest {
        /** Request. */
        private final DrInternalRequest req;

        /** Completion callback. */
        private final Permit permit;

        /** Failed hubs. */
        private final Map<UUID, Throwable> failedHubs = new ConcurrentHashMap<>();

        /** Future that will be completed as soon as this request is finished. */
        private final GridFutureAdapter<CacheDrResultType> fut = new GridFutureAdapter<>();

        /** Current sender hub ID. */
        private UUID hubId;

        /** Delay. */
        private long delay;

        /** Flag indicating if DR batch expects synchronous FST. */
        private Boolean syncFst;

        /**
         * Stays -1 for requests not built from a Batch, such as full-state transfers; it appears
         * only in trace logs.
         */
        private long batchId = -1;

        /**
         * Constructor.
         *
         * @param req Request.
         * @param permit Completion callback.
         * @param syncFst Flag indicating if DR batch expects synchronous FST.
         */
        public BatchRequest(DrInternalRequest req, @Nullable Permit permit, @Nullable Boolean syncFst) {
            this.req = req;
            this.permit = permit;
            this.syncFst = syncFst;
        }

        /**
         * @return Entry count.
         */
        public int entriesCount() {
            return req.entryCount();
        }

        /**
         * @return Returned future.
         */
        IgniteInternalFuture<CacheDrResultType> future() {
            return fut;
        }

        /**
         * @param batchId Batch id.
         */
        public void setBatchId(long batchId) {
            this.batchId = batchId;
        }

        /**
         * Send request.
         */
        void send() {
            // putIfAbsent keyed by request ID lets send run again for resends without registering
            // twice.
            BatchRequest old = reqs.putIfAbsent(req.id(), this);

            // Request may already be registered when it is resent.
            assert old == null || old == this;

            while (!fut.isDone()) {
                ClusterNode hub;

                synchronized (this) {
                    // A non-null hubId means the request is already in flight, so a concurrent or
                    // scheduled send returns without sending again.
                    if (hubId != null)
                        return;

                    // nextHub receives the failed hub IDs; a null result finishes the request
                    // below.
                    hub = mgr.nextHub(failedHubs.keySet());

                    // When syncFst is true, a hub whose support attribute is not true is recorded
                    // as failed and the loop picks again; a null or false syncFst skips this
                    // check.
                    if (hub != null && Boolean.TRUE.equals(syncFst) &&
                        !Boolean.TRUE.equals(
                            hub.attribute("plugins.gg.replication.snd.fst.buffer.supported"))) {
                        failedHubs.put(hub.id(), new IgniteCheckedException(
                            "Failed to send replication batch because sender hub does not support sync FST: " +
                                hub.id()));

                        continue;
                    }
                    else if (hub != null)
                        hubId = hub.id();
                }

                // Finishing as IGNORED becomes FAILED in onFinish when any hub has been recorded
                // as failed.
                if (hub == null) {
                    if (log.isTraceEnabled())
                        log.trace("Failed to send internal DR request: " + req.id() + ", batchId=" + batchId);

                    onFinish(CacheDrResultType.IGNORED);

                    break;
                }

                boolean resend = false;

                try {
                    // With throttling disabled, each attempt carries the force flag.
                    if (disableThrottling)
                        req.force(true);

                    cctx.gridIO().sendToCustomTopic(hub.id(), CU.replicationTopicSend(), req, DrProcessor.DR_IO_POLICY);

                    mgr.metrics0().onSenderCacheBatchSent(req.entryCount());

                    // A hub that is no longer in discovery after the send is recorded as failed,
                    // and the request is resent.
                    if (cctx.discovery().node(hub.id()) == null) {
                        failedHubs.put(hub.id(), new IgniteCheckedException("Failed to send replication batch " +
                            "because sender hub has left the grid: " + hub.id()));

                        resend = true;
                    }
                }
                catch (IgniteCheckedException e) {
                    // Topology errors are only debug-logged, other send errors are logged as
                    // errors, and both mark the hub failed and cause a resend.
                    if (!(e instanceof ClusterTopologyCheckedException))
                        U.error(log, "Failed to send replication batch [hubId=" + hub.id() + ", batch=" +
                            req + ']', e);
                    else if (log.isDebugEnabled())
                        log.debug("Failed to send replication batch [hubId=" + hub.id() + ", batch=" + req +
                            "]. Will retry with another sender hub.");

                    failedHubs.put(hub.id(), e);

                    resend = true;
                }

                if (!resend) {
                    if (log.isTraceEnabled())
                        log.trace("Internal DR request sent: " + req.id() + ", batchId=" + batchId);

                    break;
                }
                else {
                    // Check for concurrent response from sender hub.
                    synchronized (this) {
                        // A resend happens only if hubId still names this hub; if a response or
                        // hub-leave handler has already cleared or replaced it, that handler owns
                        // the next send and this loop stops.
                        if (F.eq(hubId, hub.id())) {
                            hubId = null;

                            if (log.isTraceEnabled())
                                log.trace("Internal DR request will be resent: req=" + req.id() + ", batchId=" + batchId);
                        }
                        else
                            break;
                    }
                }
            }
        }

        /**
         * Process response from the node.
         *
         * @param nodeId Node ID.
         * @param code Response code.
         * @param err Error.
         */
        void onResponse(UUID nodeId, byte code, @Nullable Throwable err) {
            // Code 1 means the request has to be resent after a delay.
            if (code != 1 && err == null) {
                // Code 2 is only traced; the request stays pending with its hub still assigned.
                if (code == 2) {
                    if (log.isTraceEnabled()) {
                        log.trace("Internal DR request responded with unsupported code: req=" +
                            req.id() + ", node=" + nodeId + ", code=" + code);
                    }

                    return;
                }

                // A successful acknowledgement resets the backoff before finishing.
                delay = 0;

                if (log.isTraceEnabled())
                    log.trace("Internal DR request ack received: req=" + req.id() + ", node=" + nodeId);

                onFinish(CacheDrResultType.ACKNOWLEDGED);
            }
            else {
                boolean snd = false;

                long scheduledDelay;

                synchronized (this) {
                    if (err != null) {
                        if (log.isTraceEnabled())
                            log.trace("Internal DR request failed: req=" + req.id() + ", node=" + nodeId +
                                ", reason=" + err.getMessage());

                        // The error is recorded against the responding node even if it is not the
                        // current hub, so it is passed to nextHub later and reported by onFinish.
                        failedHubs.put(nodeId, err);
                    }

                    // Only a response from the current hub triggers a resend; responses from
                    // earlier hubs only add to failedHubs.
                    if (F.eq(hubId, nodeId)) {
                        if (code == 1) {
                            // The delay grows by half each time up to MAX_DELAY: 100, 150, 225,
                            // 337, 505 ms and on up to 10000; from 505 ms, above
                            // FORCE_REQUEST_THRESHOLD, requests with null dataCenterIds are sent
                            // with force set.
                            delay = delay == 0 ? INITIAL_DELAY : Math.min((long)(delay * 1.5d), MAX_DELAY);

                            if (delay > FORCE_REQUEST_THRESHOLD && req.dataCenterIds() == null)
                                req.force(true);
                        }

                        hubId = null;

                        snd = true;
                    }

                    scheduledDelay = delay;
                }

                if (snd) {
                    if (code == 1) {
                        if (log.isTraceEnabled())
                            log.trace("Internal DR request rescheduled: req=" + req.id() + ", node=" + nodeId +
                                ", delay=" + scheduledDelay);

                        // A code 1 resend is scheduled after scheduledDelay; an error resend goes
                        // out at once to another hub.
                        cctx.time().schedule(this::send, scheduledDelay, -1);
                    }
                    else
                        send();
                }
            }
        }

        /**
         * Process hubs leave
         *
         * @param sndHubIds Remote node ID.
         */
        void onHubsLeave(Collection<UUID> sndHubIds) {
            assert !F.isEmpty(sndHubIds);

            boolean snd = false;

            synchronized (this) {
                // hubId is cleared under the lock before resending, so send does not stop at its
                // in-flight check.
                if (hubId != null && sndHubIds.contains(hubId)) {
                    hubId = null;

                    snd = true;
                }
            }

            if (snd)
                send();
        }

        /**
         * Finish this request.
         *
         * @param resType Response type.
         */
        private synchronized void onFinish(CacheDrResultType resType) {
            assert resType != null;

            // The future's done state makes finishing take effect once, so finishes from stop, a
            // response or a send that finds no hub release the permit and update metrics only
            // once.
            if (!fut.isDone()) {
                if (permit != null)
                    permit.release();

                // remove with a value deletes the mapping only if it still points to this request;
                // an acknowledged request must still be registered, as the assertion below checks.
                boolean rmv = reqs.remove(req.id(), this);

                if (log.isTraceEnabled())
                    log.trace("Internal DR request finished [id = " + req.id() + ", resType = " + resType.name() + ']');

                assert resType != CacheDrResultType.ACKNOWLEDGED || rmv;

                // Some hubs failed to serve batch. Switch to FAILED state and notify the manager.
                if (resType == CacheDrResultType.IGNORED && !failedHubs.isEmpty()) {
                    // IGNORED with at least one failed hub is reported as FAILED; the manager
                    // hears of the failures only while neither it nor the kernal is stopping.
                    resType = CacheDrResultType.FAILED;

                    if(!mgr.stopped() && !cctx.kernalContext().isStopping())
                        mgr.onBatchFailed(failedHubs);
                }

                fut.onDone(resType);

                // Metrics count the request's entries; an IGNORED result updates neither counter.
                if (resType == CacheDrResultType.ACKNOWLEDGED)
                    mgr.metrics0().onSenderCacheBatchAcknowledged(req.entryCount());
                else if (resType == CacheDrResultType.FAILED)
                    mgr.metrics0().onSenderCacheBatchFailed(req.entryCount());
            }
        }
    }

    /**
     * Method is called by scanner to check if current batch is timed out.
     */
    private void sendBatchOnTimeout() {
        // Scheduled only with a positive frequency, as set up in onStart.
        assert sndCfg.getBatchSendFrequency() > 0;

        Batch batch = batchMgr.tryGetCurrentBatch();

        // Neither waits for nor creates a batch; the current one is sent only if it is ready and
        // this scan wins denyAdditions.
        if (batch != null && batch.readyToSend() && batch.denyAdditions())
            sendBatch(batch);
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(CacheDrHandler.class, this);
    }

    /**
     * Creates {@code BatchRequest} from given set of entries.
     *
     * @param entries Entries to replicate.
     * @param permit Semaphore permit to release.
     * @return Created {@code BatchRequest}.
     */
    BatchRequest createBatchRequest(Collection<SerializedDrEntry> entries,
        @Nullable Permit permit) {
        // Without a batch ID the request keeps -1, which only trace logs use.
        return createBatchRequest(entries, permit, -1);
    }

    /**
     * Creates {@code BatchRequest} from given set of entries.
     *
     * @param entries Entries to replicate.
     * @param permit Semaphore permit to release.
     * @param id Batch ID.
     * @return Created {@code BatchRequest}.
     */
    BatchRequest createBatchRequest(Collection<SerializedDrEntry> entries,
        @Nullable Permit permit, long id) {
        // Entries are written into one EntryBuffer per data center ID in map; for an entry whose
        // ID differs from curDC, that ID's buffer is fetched or created before writing.
        Map<Byte, EntryBuffer> map = new HashMap<>();

        byte curDC = -1;
        EntryBuffer buffer = null;

        for (SerializedDrEntry e : entries) {
            byte dcId = e.dcID();
            if (dcId != curDC)
                buffer = map.computeIfAbsent(dcId, (k) -> new EntryBuffer(cctx));

            buffer.writeEntry(e);
        }

        // Null data center IDs mark a regular batch: onResponse sets the force flag after a long
        // backoff only for requests whose dataCenterIds() is null.
        BatchRequest batchRequest = new BatchRequest(createInternalRequest(map, null, null), permit, null);
        batchRequest.setBatchId(id);

        return batchRequest;
    }

    /**
     * Create {@code DrInternalRequest} from entries buffers.
     *
     * @param entryBuffers Entry buffers.
     * @param dataCenterIds Data center Ids or {@code null}.
     * @param fstId FST ID.
     * @return Constructed request.
     */
    private DrInternalRequest createInternalRequest(Map<Byte, EntryBuffer> entryBuffers,
        @Nullable Collection<Byte> dataCenterIds,
        @Nullable IgniteUuid fstId) {
        List<DrInternalRequestEntry> reqEntries =
            new ArrayList<>(entryBuffers.size());
        int entriesCnt = 0;

        try {
            for (Map.Entry<Byte, EntryBuffer> e : entryBuffers.entrySet()) {
                EntryBuffer buf = e.getValue();

                // Each buffer is flushed before its bytes, entry count and byte size are read into
                // the request entry.
                buf.flush();

                reqEntries.add(new DrInternalRequestEntry(e.getKey(), buf.entriesCnt(),
                    buf.getBytes(), buf.sizeBytes()));

                // The total sums every buffer; e.g. buffers of 40 and 60 entries give 100, which
                // queuedKeysCount and the metrics use.
                entriesCnt += buf.entriesCnt();
            }
        }
        finally {
            // Buffers are closed even when building fails, and closeQuiet keeps one close error
            // from stopping the others being closed.
            for (EntryBuffer buf : entryBuffers.values())
                U.closeQuiet(buf);
        }

        // The ID comes from the static ID_GEN shared by all handlers in the process, and it is the
        // key in reqs that responses are matched against.
        return new DrInternalRequest(ID_GEN.incrementAndGet(), cctx.name(), dataCenterIds,
            reqEntries, entriesCnt, fstId);
    }
}
