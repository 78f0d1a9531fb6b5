/*
 * Keeps one cache's data center replication pause state and its full state transfer records in the
 * cluster-wide utility cache, and reacts when other nodes change them. Each change is a control
 * task handed to an ordered executor. The task's run0 executes inside txOp, a pessimistic
 * repeatable-read transaction that first reads the stored pause info. The task's onDone then
 * copies the result into globalStopInfo and notifies the DrStateListener. A continuous query on
 * the utility cache sends updates to pause keys, transfer records and result records to
 * SystemCacheUpdatedListener, which turns them into further ordered tasks. Local
 * StateTransferFuture objects, keyed by transfer id, finish when a result record turns done or on
 * stop(). Callers must call listen(), then start(), then init().
 */
package org.melvalia.grid.internal.processors.cache.dr.ist.distributed;

import java.io.EOFException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.cache.Cache;
import javax.cache.CacheException;
import javax.cache.event.CacheEntryEvent;
import javax.cache.event.CacheEntryUpdatedListener;
import javax.cache.processor.EntryProcessor;
import javax.cache.processor.EntryProcessorException;
import javax.cache.processor.EntryProcessorResult;
import javax.cache.processor.MutableEntry;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.cache.CacheEntry;
import org.apache.ignite2.cache.CacheEntryEventSerializableFilter;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.internal.IgniteInternalFuture;
import org.apache.ignite2.internal.cluster.ClusterTopologyCheckedException;
import org.apache.ignite2.internal.cluster.ClusterTopologyServerNotFoundException;
import org.apache.ignite2.internal.processors.affinity.AffinityTopologyVersion;
import org.apache.ignite2.internal.processors.cache.CacheStoppedException;
import org.apache.ignite2.internal.processors.cache.DynamicCacheDescriptor;
import org.apache.ignite2.internal.processors.cache.GridCacheContext;
import org.apache.ignite2.internal.processors.cache.GridCacheSharedContext;
import org.apache.ignite2.internal.processors.cache.IgniteInternalCache;
import org.apache.ignite2.internal.processors.cache.distributed.dht.preloader.GridDhtPartitionsExchangeFuture;
import org.apache.ignite2.internal.processors.cache.distributed.near.GridNearTxLocal;
import org.apache.ignite2.internal.util.GridSpinBusyLock;
import org.apache.ignite2.internal.util.future.GridFinishedFuture;
import org.apache.ignite2.internal.util.future.GridFutureAdapter;
import org.apache.ignite2.internal.util.lang.GridCloseableIterator;
import org.apache.ignite2.internal.util.lang.GridPlainInClosure;
import org.apache.ignite2.internal.util.lang.GridTuple;
import org.apache.ignite2.internal.util.typedef.F;
import org.apache.ignite2.internal.util.typedef.X;
import org.apache.ignite2.internal.util.typedef.internal.CU;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.apache.ignite2.lang.IgniteFutureTimeoutException;
import org.apache.ignite2.lang.IgniteInClosure;
import org.apache.ignite2.lang.IgniteUuid;
import org.apache.ignite2.transactions.TransactionConcurrency;
import org.apache.ignite2.transactions.TransactionIsolation;
import org.melvalia.grid.cache.dr.CacheDrPauseReason;
import org.melvalia.grid.events.DrCacheFstEvent;
import org.melvalia.grid.events.DrCacheReplicationEvent;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrPauseInfo;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrPauseKey;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrStateTransferInfo;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrStateTransferKey;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrStateTransferListInfo;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrStateTransferListKey;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrStateTransferResultInfo;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrStateTransferResultKey;
import org.melvalia.grid.internal.processors.cache.dr.ist.DrControlTask;
import org.melvalia.grid.internal.processors.cache.dr.ist.StateTransferFuture;
import org.melvalia.grid.internal.processors.cache.dr.ist.StateTransferInfo;
import org.melvalia.grid.internal.processors.dr.DrUtils;
import org.melvalia.grid.internal.processors.nodevalidation.RollingUpgradeProcessor;
import org.jetbrains.annotations.Nullable;

/**
 * DR state manager based on system cache.
 */
public class SysCacheDrStateManager implements DistributedStateTransferManager, DistributedDrStateManager {
    /** */
    private static final int TX_RETRIES_WITH_NO_THROTTLING = 10;

    /** */
    private final GridCacheContext cctx;

    /** */
    private final IgniteLogger log;

    /** */
    private final GridSpinBusyLock busyLock = new GridSpinBusyLock();

    /** */
    private final Consumer<DrControlTask> ctrlTaskExec;

    /** */
    private final Executor exec;

    /** */
    private IgniteInternalCache sysCache;

    /** */
    private final CacheEntryEventSerializableFilter filter;

    /** State transfer futures. Updated only in critical section under control task executor. */
    private final ConcurrentMap<IgniteUuid, StateTransferFuture> stateTransferFuts = new ConcurrentHashMap<>();

    /** */
    private volatile CacheDrPauseInfo globalStopInfo;

    /** */
    private DrStateListener stateLsnr;

    /** */
    private StateTransferListener stateTransferLsnr;

    /** */
    private UUID sysCacheQryId;

    /** */
    private volatile boolean stopping;

    /**
     * @param cctx Cache context.
     * @param ctrlTaskExec Ordered control task executor.
     * @param filter System cache event filter.
     * @param exec Executor for asynchronous tasks.
     */
    public SysCacheDrStateManager(
        GridCacheContext cctx,
        Consumer<DrControlTask> ctrlTaskExec,
        CacheEntryEventSerializableFilter filter,
        Executor exec
    ) {
        // Only collaborators are captured here; the utility cache is resolved later in start(), so
        // no system cache access may happen before start() has run.
        this.cctx = cctx;
        this.ctrlTaskExec = ctrlTaskExec;
        this.filter = filter;
        this.exec = exec;
        log = cctx.logger(SysCacheDrStateManager.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override public void listen(DrStateListener evtLsnr) {
        // A single listener is held and a later call replaces it; init(), DrStopTask and
        // DrAbstractControlTask.onDone call it directly, so it must be set before any task
        // completes.
        stateLsnr = evtLsnr;
    }

    /**
     * {@inheritDoc}
     */
    @Override public void listen(final StateTransferListener evtLsnr) {
        // StateTransferChangeTask.onDone calls this listener directly for every processed transfer
        // record change, so it has to be set before init() or the continuous query can enqueue
        // such tasks.
        stateTransferLsnr = evtLsnr;
    }

    /**
     * {@inheritDoc}
     */
    @Override public void start() throws IgniteCheckedException {
        // Every later read, transaction, offheap scan and continuous query in this class goes
        // through this utility cache reference.
        sysCache = cctx.kernalContext().cache().utilityCache();

        GridDhtPartitionsExchangeFuture topFuture = cctx.shared().exchange().lastTopologyFuture();

        // The precondition is that the local node has already taken part in a partition exchange,
        // so a topology exists when the query is registered.
        assert topFuture != null : "DR Worker should start after join to topology (last exchange future is null)";

        // Server nodes register the system cache listener here; client nodes wait until init() so
        // that the listener starts only after the pause state has been loaded.
        if (!cctx.gridConfig().isClientMode())
            startContinuousQry();
    }

    /**
     * {@inheritDoc}
     */
    @Override public boolean init() throws IgniteCheckedException {
        // On a client node this is the first point where system cache updates begin to arrive.
        if (cctx.gridConfig().isClientMode())
            startContinuousQry();

        // globalSync is true, so the closure receives the stored pause info or, if none is stored,
        // the current in-memory globalStopInfo; the return value is false when the manager is
        // stopping.
        return txOp((oldStopInfo) -> {
            // With nothing stored and nothing known locally, a local-only pause info with a null
            // reason is built; it is not written to the system cache, and a null reason is what
            // the rest of the class treats as replication running.
            if (oldStopInfo == null) {
                oldStopInfo = new CacheDrPauseInfo(
                    cctx.localNodeId(),
                    null,
                    null,
                    cctx.shared().cache().cacheDescriptor(cctx.cacheId()).receivedFrom()
                );
            }

            // The listener fires only when the value actually differs, so repeating init() with
            // unchanged stored state does not notify it again.
            if (!F.eq(globalStopInfo, oldStopInfo)) {
                globalStopInfo = oldStopInfo;

                stateLsnr.onGlobalDrStatusChanged(globalStopInfo.reason());
            }

            // Affinity nodes pick up pending state transfers unless rolling upgrade is enabled.
            // 2.17 has no ctx.rollingUpgrade(): the plug-in's node validation processor is the rolling upgrade processor.
            if (cctx.affinityNode() && cctx.kernalContext().components().stream().noneMatch(c ->
                c instanceof RollingUpgradeProcessor && ((RollingUpgradeProcessor)c).getStatus().enabled())) {
                // Load pending state transfers.
                CacheDrStateTransferListInfo list = (CacheDrStateTransferListInfo)sysCache.get(CacheDrStateTransferListKey.INSTANCE);

                // A missing transfer list means no pending transfers, and the loop simply does
                // nothing.
                List<CacheDrStateTransferKey> keys = list == null ?
                    Collections.emptyList() : list.activeStateTransfers();

                for (CacheDrStateTransferKey key : keys) {
                    // The list holds transfers of every cache, so keys of other caches are
                    // skipped.
                    if (!stateTransferKey(key, cctx.name()))
                        continue;

                    CacheDrStateTransferInfo val = (CacheDrStateTransferInfo)sysCache.get(key);

                    // Enqueuing with a null old value makes the task behave like a creation event:
                    // StateTransferChangeTask.onDone reports a started transfer to the listener
                    // and records the started event. The task runs later on the ordered executor,
                    // after this transaction.
                    executeOrdered(new StateTransferChangeTask(key, null, val));
                }
            }
        }, true);
    }

    /** {@inheritDoc} */
    @Override public void stop() {
        // The flag is raised first so that txOp and DrAbstractControlTask.run see it and return or
        // log quietly instead of reporting errors during shutdown.
        stopping = true;

        // The id is null when the query was never registered, for example on a client node that
        // did not reach init().
        if (sysCacheQryId != null)
            cctx.continuousQueries().cancelInternalQuery(sysCacheQryId);

        // block() waits for callers already inside txOp's busy section; afterwards enterBusy
        // fails, so new transactions return false.
        busyLock.block();

        // Complete all pending state transfer futures with the given error.
        stateTransferFuts.values().forEach(f -> f.onDone(new CacheStoppedException("Cache has been stopped on node.")));
    }

    /**
     * {@inheritDoc}
     */
    @Override public IgniteInternalFuture<? extends IgniteInternalFuture<?>> startStateTransfer(
        Collection<Byte> targetDCs
    ) {
        // The outer future completes with an inner future once the start task has run; the inner
        // future completes only when the transfer itself ends, so callers wait on both in turn.
        GridFutureAdapter<GridFutureAdapter<?>> fut = new GridFutureAdapter<>();

        executeOrdered(new StateTransferStartTask(fut, null, targetDCs));

        return fut;
    }

    /**
     * {@inheritDoc}
     */
    @Override public IgniteInternalFuture<? extends IgniteInternalFuture<?>> incrementalStateTransfer(
        long snapshotId, Collection<Byte> targetDCs) {
        GridFutureAdapter<GridFutureAdapter<?>> fut = new GridFutureAdapter<>();

        // The snapshot id travels into the stored CacheDrStateTransferInfo and is exposed again
        // through StateTransferInfo.
        executeOrdered(new StateTransferStartTask(fut, snapshotId, targetDCs));

        return fut;
    }

    /**
     * {@inheritDoc}
     */
    @Override public IgniteInternalFuture<?> stopStateTransfer(
        CacheDrStateTransferKey fstKey,
        @Nullable String failureReason
    ) {
        // The returned future completes after the stop task has marked the result record done and
        // failed the local transfer future.
        GridFutureAdapter<?> fut = new GridFutureAdapter<>();

        executeOrdered(new StateTransferStopTask(fut, fstKey, failureReason));

        return fut;
    }

    /**
     * {@inheritDoc}
     */
    @Override public IgniteInternalFuture<?> changeState(CacheDrPauseReason reason) {
        GridFutureAdapter<GridFutureAdapter<?>> fut = new GridFutureAdapter<>();

        // A null remote info makes DrStopTask take the transactional path; a null reason requests
        // resume, a non-null reason requests pause.
        executeOrdered(new DrStopTask(fut, reason, null, null));

        try {
            // Blocks the caller until the ordered task finishes; a task failure surfaces as the
            // IllegalStateException below with the original cause attached.
            fut.get();

            return fut;
        }
        catch (IgniteCheckedException e) {
            throw new IllegalStateException("Failed to stop state transfer.", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override public void markPartitionTransferred(CacheDrStateTransferKey fstKey, int part, long entriesTransferred) {
        // One partition is reported per call, together with the number of entries sent for it.
        RemoveHandledPartitionClosure partClos =
            new RemoveHandledPartitionClosure(Collections.singletonList(part), entriesTransferred);

        // Unlike other tasks, this runs on the general executor, so flushes for different
        // partitions may run concurrently; each one updates the transfer record inside an entry
        // processor on that key, so each sees the latest partition map.
        executeAsync(new FlushStateTransferStateTask(fstKey, partClos));
    }

    /** {@inheritDoc} */
    @Override public void destroyState(String cacheName) {
        // Scans the system cache entries held in local offheap storage instead of reading through
        // a transaction, so only locally stored records are removed.
        try (final GridCloseableIterator<Cache.Entry<Object, Object>> it =
                 sysCache.context().offheap().cacheEntriesIterator(
                     sysCache.context(),
                     true,
                     false,
                     sysCache.context().topology().readyTopologyVersion(),
                     false,
                     false) // 2.17: six arguments.
        ) {
            while (it.hasNext()) {
                Cache.Entry<Object, Object> entry = it.next();

                // Keeps only pause, transfer and result keys of the named cache; the shared
                // transfer list keeps its keys, and stateTransfer() later prunes list keys whose
                // record is gone.
                if (!pauseKey(entry.getKey(), cacheName) && !stateTransferKey(entry.getKey(), cacheName)
                    && !stateTransferResultKey(entry.getKey(), cacheName))
                    continue;

                it.remove();
            }
        }
        catch (IgniteCheckedException ex) {
            // A failure is not propagated to the caller; it is logged only when debug logging is
            // enabled.
            if (log.isDebugEnabled())
                log.warning("Failed to cleanup DR states on cache destroy", ex);
        }
    }

    /** {@inheritDoc} */
    @Override public List<StateTransferInfo> activeStateTransfers() {
        try {
            List<StateTransferInfo> res = new ArrayList<>();

            // Plain reads without a transaction, so the list and the records may change between
            // the reads below.
            CacheDrStateTransferListInfo stateTransfers = (CacheDrStateTransferListInfo)sysCache.get(
                CacheDrStateTransferListKey.INSTANCE);

            if (stateTransfers == null)
                return Collections.emptyList();

            for (CacheDrStateTransferKey key : stateTransfers.activeStateTransfers()) {
                // The shared list covers all caches, so keys of other caches are skipped.
                if (!stateTransferKey(key, cctx.name()))
                    continue;

                Cache.Entry<CacheDrStateTransferKey, CacheDrStateTransferInfo> entry = sysCache.getEntry(key);

                // A listed key whose record has already been removed is skipped.
                if (entry == null)
                    continue;

                // Checks if state transfer is still running.
                CacheDrStateTransferResultKey resultKey = CacheDrStateTransferResultKey.fromStateTransferKey(key);

                CacheDrStateTransferResultInfo resInfo =
                    (CacheDrStateTransferResultInfo)sysCache.get(resultKey);

                // A transfer counts as active only if its result record exists and is not done; a
                // record without a result is left out.
                if (resInfo != null && !resInfo.done())
                    res.add(toStateTransferInfo(key, entry.getValue()));
            }

            return res;
        }
        catch (IgniteCheckedException ignored) {
            // Ignore exception in case when cache is stopping.
            throw new IllegalStateException("Failed to list state transfers because grid is stopping.");
        }
    }

    /** */
    private void startContinuousQry() throws IgniteCheckedException {
        // The returned id is kept so that stop() can cancel the query.
        sysCacheQryId = sysCache.context().continuousQueries().executeInternalQuery(
            new SystemCacheUpdatedListener(),
            filter,
            !cctx.gridConfig().isClientMode(),
            false,
            false,
            false);
    }

    /**
     * @return {@code True} if current node is oldest.
     */
    private boolean oldestNode() {
        Collection<ClusterNode> cacheNodes = CU.affinityNodes(cctx, AffinityTopologyVersion.NONE);

        // Compares the local node with the oldest node among this cache's affinity nodes.
        return F.eq(cctx.localNode(), CU.oldest(cacheNodes));
    }

    /**
     * @param key Key to check.
     * @param cacheName Expected cache name to check.
     * @return {@code True} if key is for expected cache.
     */
    static boolean pauseKey(Object key, String cacheName) {
        // instanceof is false for null, so a null key never matches; the same holds for the two
        // checks below.
        return key instanceof CacheDrPauseKey && F.eq(cacheName, ((CacheDrPauseKey)key).cacheName());
    }

    /**
     * @param key Key to check.
     * @param cacheName Expected cache name to check.
     * @return {@code True} if key is for expected cache.
     */
    static boolean stateTransferResultKey(Object key, String cacheName) {
        return key instanceof CacheDrStateTransferResultKey &&
            F.eq(cacheName, ((CacheDrStateTransferResultKey)key).cacheName());
    }

    /**
     * @param key Key to check.
     * @param cacheName Expected cache name to check.
     * @return {@code True} if key is for expected cache.
     */
    static boolean stateTransferKey(Object key, String cacheName) {
        return key instanceof CacheDrStateTransferKey &&
            F.eq(cacheName, ((CacheDrStateTransferKey)key).cacheName());
    }

    /**
     * @param fut State transfer future.
     * @param stopInfo Optional stop.
     */
    private void completeFstFuture(StateTransferFuture fut, @Nullable CacheDrPauseInfo stopInfo) {
        // A null stop info means the transfer succeeded; otherwise the future fails with the pause
        // info in its message.
        if (stopInfo == null)
            fut.onDone();
        else
            fut.onDone(new IgniteCheckedException("State transfer is cancelled: " + stopInfo));
    }

    /**
     * @return {@code true} if state transfer should be stopped.
     */
    private boolean isDrStopped() {
        // Precondition: globalStopInfo must already be set by init() or by a task's onDone.
        CacheDrPauseReason reason = globalStopInfo.reason();

        // Only these two reasons block new transfers; a null reason or any other reason, such as
        // NO_SND_HUBS, does not.
        return reason == CacheDrPauseReason.BATCH_FAILED || reason == CacheDrPauseReason.USER_REQUEST;
    }

    /**
     * Record DR cache replication state changed event.
     *
     * @param info Stop info (a {@code null} reason records started event).
     */
    private void recordCacheReplicationStateChangedEvt(CacheDrPauseInfo info) {
        assert info != null : "info";

        int type;
        String msg;

        // A null reason is paired with the started message and type 1023; any other reason with
        // the stopped message and type 1022.
        if (info.reason() == null) {
            type = 1023;
            msg = "Replication started.";
        }
        else {
            type = 1022;
            msg = "Replication stopped.";
        }

        // Nothing is built or recorded unless this event type is user-recordable.
        if (!cctx.kernalContext().event().isUserRecordable(type))
            return;

        ClusterNode node = cctx.localNode();

        // The event carries the whole pause info, including the writer node and message.
        cctx.kernalContext().event().record(new DrCacheReplicationEvent(node, msg, type, cctx.name(), info));
    }

    /**
     * Records cache fst event.
     *
     * @param type Event type.
     * @param cacheName Cache name.
     * @param dcIds DC IDs.
     * @param entriesTransferred Entries transferred.
     */
    private void recordCacheFstEvt(
        int type,
        String cacheName,
        Collection<Byte> dcIds,
        long entriesTransferred
    ) {
        // Nothing is recorded unless this event type is user-recordable.
        if (!cctx.kernalContext().event().isUserRecordable(type))
            return;

        ClusterNode node = cctx.kernalContext().discovery().localNode();

        String msg = null;

        // Only the three types this class passes are expected; each maps to its message, and any
        // other type trips the assertion when assertions are enabled.
        switch (type) {
            case 1024:
                msg = "Cache full state transfer started.";
                break;

            case 1025:
                msg = "Cache full state transfer finished.";
                break;

            case 1026:
                msg = "Cache full state transfer failed.";
                break;

            default:
                assert false : "Unsupported event type " + type;
        }

        cctx.kernalContext().event().record(new DrCacheFstEvent(node, msg, type, cacheName, dcIds, entriesTransferred));
    }

    /**
     * Enqueue task.
     *
     * @param task Control task.
     */
    private void executeOrdered(DrControlTask task) {
        // The ordering of control tasks comes entirely from this consumer.
        ctrlTaskExec.accept(task);
    }

    /**
     * Executes cutom DR task in worker pool. Use with caution.
     *
     * @param task Dr task.
     */
    private void executeAsync(final DrControlTask task) {
        // onDone runs only when run() returns normally; any Exception goes to onError instead.
        // Errors are not caught here and reach the executor.
        exec.execute(new Runnable() {
            @Override public void run() {
                try {
                    task.run();
                    task.onDone();
                }
                catch (Exception err) {
                    task.onError(err);
                }
            }

            // Delegating toString lets executor diagnostics name the wrapped task.
            @Override public String toString() {
                return task.toString();
            }
        });
    }

    /**
     * Executes a transaction over the system cache.
     *
     * @param clo Closure to run.
     * @param globalSync Whether to read the stored stop info before running the closure.
     * @return {@code true} iff transaction successfully committed.
     */
    public boolean txOp(GridPlainInClosure<CacheDrPauseInfo> clo, boolean globalSync) throws IgniteCheckedException {
        // Counts attempts; once it reaches TX_RETRIES_WITH_NO_THROTTLING, every further retry
        // first sleeps 100 ms.
        int retryCnt = 0;

        while (true) {
            // After stop() has blocked the lock, this returns false instead of throwing.
            if (!busyLock.enterBusy())
                return false;

            try {
                // Checked again inside the busy section, because stop() raises the flag before
                // blocking the lock.
                if (stopping)
                    return false;

                // The cache gate is held for the whole transaction and always left in the finally
                // below.
                cctx.gate().enter();

                try {
                    // Pessimistic repeatable-read transactions lock keys when they are read, so
                    // the pause key read below and the closure's writes are serialized with the
                    // same tasks on other nodes.
                    try (
                        GridNearTxLocal tx = sysCache.txStartEx(
                            TransactionConcurrency.PESSIMISTIC, TransactionIsolation.REPEATABLE_READ)
                    ) {
                        CacheDrPauseInfo info = null;

                        if (globalSync) {
                            CacheDrPauseKey stopKey = new CacheDrPauseKey(cctx.name());

                            // The stored pause info is read inside the transaction, so it is
                            // locked until commit.
                            info = (CacheDrPauseInfo)sysCache.get(stopKey);

                            DynamicCacheDescriptor cacheDesc =
                                cctx.shared().cache().cacheDescriptor(cctx.cacheId());

                            if (info != null) {
                                // Stored info whose creator differs from the current descriptor's
                                // origin, or that exists when there is no descriptor, belongs to
                                // an earlier cache with the same name. Info with no creator UUID
                                // is kept.
                                if (info.cacheCreatorUUID() != null &&
                                    (cacheDesc == null || !info.cacheCreatorUUID().equals(cacheDesc.receivedFrom()))) {
                                    // Stop info left from a previous cache instance: drop it and retry.
                                    sysCache.remove(stopKey);

                                    tx.commit();

                                    // The stale record is removed and committed, and the loop
                                    // starts again. This continue skips the retry counter at the
                                    // bottom, so this path never throttles.
                                    continue;
                                }
                            }

                            // With nothing stored, the in-memory value is used; it may still be
                            // null before init(), which DrStopTask.run0 handles by writing a new
                            // record.
                            if (info == null)
                                info = globalStopInfo;
                        }

                        // Every system cache write the closure makes joins this transaction and
                        // becomes visible only on commit.
                        clo.apply(info);

                        tx.commit();

                        return true;
                    }
                    catch (IgniteCheckedException ex) {
                        ClusterTopologyCheckedException cause =
                            X.cause(ex, ClusterTopologyCheckedException.class);

                        // Only topology-change failures are retried; any other checked failure
                        // propagates.
                        if (cause == null)
                            throw ex;

                        // Logs the warning only on the first attempt, unless debug logging is on.
                        if (retryCnt == 0 || log.isDebugEnabled())
                            U.warn(log, "Failed to execute transaction on system cache, will repeat: ", ex);

                        // Jumps the counter so every later retry is throttled. For example, from 0
                        // it becomes 10, the increment below makes it 11, and 11 ≥ 10 means a 100
                        // ms sleep before the next attempt.
                        if (ex instanceof ClusterTopologyServerNotFoundException)
                            retryCnt += TX_RETRIES_WITH_NO_THROTTLING;
                    }
                    catch (CacheException ex) {
                        // A CacheException is retried only when its direct cause is exactly
                        // IgniteFutureTimeoutException; subclasses and deeper causes are rethrown.
                        if (ex.getCause() != null &&
                            ex.getCause().getClass() == IgniteFutureTimeoutException.class) {
                            if (retryCnt == 0 || log.isDebugEnabled())
                                U.warn(log, "Failed to execute transaction on system cache, will repeat: ", ex);
                        }
                        else
                            throw ex;
                    }
                }
                finally {
                    cctx.gate().leave();
                }
            }
            catch (Throwable th) {
                // Also catches exceptions rethrown from the inner handlers above.
                if (log.isDebugEnabled())
                    log.debug("Error during a transaction over the system cache. " + X.getFullStackTrace(th));

                // During shutdown any failure becomes false, which DrAbstractControlTask.run turns
                // into a CacheStoppedException for the task.
                if (stopping || cctx.kernalContext().isStopping() || cctx.topology().stopping())
                    return false;

                // Because th is effectively final, Java's precise rethrow allows this with only
                // IgniteCheckedException declared: the try block can throw only that and unchecked
                // types.
                throw th;
            }
            finally {
                // Left on every path, including the early returns and the stale pause continue, so
                // stop() can complete.
                busyLock.leaveBusy();
            }

            // Reached only after a retried exception; the counter decides whether to sleep before
            // the next attempt.
            if (++retryCnt >= TX_RETRIES_WITH_NO_THROTTLING)
                U.sleep(100);
        }
    }

    /**
     * Pause/resume task.
     */
    private class DrStopTask extends DrAbstractControlTask {
        /** */
        private final CacheDrPauseReason reason;

        /** */
        private final String errMsg;

        /** */
        private final CacheDrPauseInfo rmtStopInfo;

        /** */
        private final GridFutureAdapter<?> fut;

        /**
         * @param fut Optional completion future.
         * @param reason DR state.
         * @param errMsg Optional error message.
         * @param rmtStopInfo Optional stop info received from a remote node.
         */
        private DrStopTask(
            GridFutureAdapter<?> fut,
            @Nullable CacheDrPauseReason reason,
            @Nullable String errMsg,
            @Nullable CacheDrPauseInfo rmtStopInfo
        ) {
            // fut is null for tasks created by the system cache listener, so onDone and onError
            // check it.
            this.fut = fut;
            this.reason = reason;
            this.errMsg = errMsg;
            this.rmtStopInfo = rmtStopInfo;
        }

        /** {@inheritDoc} */
        @Override public void run() throws Exception {
            // Remote path: another node has already written this info, so it is adopted locally
            // and the listener is notified without a transaction; run0 is never reached.
            if (rmtStopInfo != null) {
                globalStopInfo = rmtStopInfo;

                stateLsnr.onGlobalDrStatusChanged(globalStopInfo.reason());
            }
            else
                super.run();
        }

        /** {@inheritDoc} */
        @Override @Nullable public CacheDrPauseInfo run0(@Nullable CacheDrPauseInfo oldStopInfo) throws IgniteCheckedException {
            // With no stored or known pause info, a record is always written.
            boolean save = oldStopInfo == null;

            if (!save) {
                CacheDrPauseReason oldReason = oldStopInfo.reason();

                // A write happens only when switching between running (null reason) and paused
                // (non-null reason). For example, with USER_REQUEST stored and BATCH_FAILED
                // requested, nothing is written and the first reason and message stay.
                save = (oldReason == null && reason != null) || (oldReason != null && reason == null);
            }

            if (save) {
                DynamicCacheDescriptor cacheDesc =
                    cctx.shared().cache().cacheDescriptor(cctx.cacheId());

                // The creator UUID recorded here is what txOp compares later to detect a record
                // left from an earlier cache with the same name; the descriptor must exist.
                CacheDrPauseInfo newStopInfo = new CacheDrPauseInfo(
                    cctx.localNodeId(), reason, errMsg, cacheDesc.receivedFrom()
                );

                // Other nodes see this write through the continuous query as a pause key update
                // and adopt it through a remote DrStopTask.
                sysCache.put(new CacheDrPauseKey(cctx.name()), newStopInfo);

                if (log.isInfoEnabled()) {
                    if (reason != null)
                        log.info("Data center replication is stopped [cache=" + cctx.name() +
                            ", info=" + newStopInfo + ", reason=" + reason + "]");
                    else if (log.isInfoEnabled())
                        log.info("Data center replication is started [cache=" + cctx.name() + ']');
                }

                // The returned value is stored in newStopInfo and becomes globalStopInfo in
                // onDone.
                return newStopInfo;
            }

            return oldStopInfo;
        }

        /** {@inheritDoc} */
        @Override public void onDone() {
            // Local state and the listener are updated before the caller's future completes, so
            // changeState() returns only after that.
            super.onDone();

            if (fut != null)
                fut.onDone();
        }

        /** {@inheritDoc} */
        @Override public void onError(Throwable err) {
            if (fut != null)
                fut.onDone(err);
        }
    }

    /**
     *
     */
    private class StateTransferStartTask extends DrAbstractControlTask {
        /** */
        private final GridFutureAdapter<GridFutureAdapter<?>> fut;

        /** */
        private final GridFutureAdapter<?> innerFut = new GridFutureAdapter<>();

        /** */
        private final Collection<Byte> dataCenterIds;

        /** */
        private final Long snapshotId;

        /**
         * @param fut Future.
         * @param snapshotId Snapshot id.
         * @param dataCenterIds Target DC ids.
         */
        private StateTransferStartTask(
            GridFutureAdapter<GridFutureAdapter<?>> fut,
            @Nullable Long snapshotId,
            Collection<Byte> dataCenterIds
        ) {
            this.fut = fut;
            this.snapshotId = snapshotId;
            this.dataCenterIds = dataCenterIds;
        }

        /** {@inheritDoc} */
        @Override @Nullable public CacheDrPauseInfo run0(@Nullable CacheDrPauseInfo oldStopInfo) throws IgniteCheckedException {
            // txOp passes the stored info or globalStopInfo, and the start path relies on one of
            // them being present.
            assert oldStopInfo != null;

            // A refused start still completes the outer future in onDone; the failure surfaces on
            // the inner future.
            if (isDrStopped()) {
                innerFut.onDone(new IgniteCheckedException(
                    "State transfer was not started due to date center replication is stopped: " + oldStopInfo));

                return oldStopInfo;
            }

            // The transfer lookup or creation runs inside this transaction. The listener forwards
            // the outcome of the transfer future, success or failure, into innerFut.
            stateTransfer().listen(new IgniteInClosure<IgniteInternalFuture<?>>() {
                private static final long serialVersionUID = 0L;

                @Override public void apply(IgniteInternalFuture<?> transferFut) {
                    try {
                        // get() rethrows the transfer's failure, which is then passed to innerFut.
                        transferFut.get();

                        innerFut.onDone();
                    }
                    catch (Throwable e) {
                        innerFut.onDone(e);
                    }
                }
            });

            return oldStopInfo;
        }

        /**
         * @return State transfer future.
         * @throws IgniteCheckedException If the operation failed.
         */
        IgniteInternalFuture<?> stateTransfer() throws IgniteCheckedException {
            // The cluster state change time identifies the current activation, so records from an
            // earlier activation can be told apart.
            long gridActivationTime = cctx.kernalContext().state().clusterState().lastStateChangeTime(); // 2.17: no activationTime().

            CacheDrStateTransferListInfo stateTransferList = (CacheDrStateTransferListInfo)sysCache.get(
                CacheDrStateTransferListKey.INSTANCE);

            // A missing list is treated as empty, which leads straight to startNewStateTransfer().
            Collection<CacheDrStateTransferKey> stateTransfers = stateTransferList == null ?
                Collections.emptySortedSet() : stateTransferList.activeStateTransfers();

            for (CacheDrStateTransferKey fstKey : stateTransfers) {
                CacheEntry<CacheDrStateTransferKey, CacheDrStateTransferInfo> entry = sysCache.getEntry(fstKey);

                // A listed key whose record is gone is pruned from the list; this happens before
                // the cache-name filter, so keys of other caches are pruned too.
                if (entry == null || entry.getValue() == null) {
                    sysCache.invoke(CacheDrStateTransferListKey.INSTANCE, new RemoveStateTransferFromList(fstKey));

                    continue;
                }

                if (!stateTransferKey(fstKey, cctx.name()))
                    continue;

                CacheDrStateTransferKey oldKey = entry.getKey();

                CacheDrStateTransferInfo oldVal = entry.getValue();

                // A record from an earlier activation is dropped: it is removed from the list, its
                // record is removed only if still equal to oldVal, and its result is removed. The
                // loop then goes on.
                if (oldVal != null && oldVal.gridActivationTime() != gridActivationTime) {
                    sysCache.invoke(CacheDrStateTransferListKey.INSTANCE, new RemoveStateTransferFromList(fstKey));

                    sysCache.remove(oldKey, oldVal);

                    sysCache.remove(CacheDrStateTransferResultKey.fromStateTransferKey(oldKey));
                }
                else {
                    // Same activation: the result record decides whether this transfer is still
                    // live.
                    CacheDrStateTransferResultKey resKey = CacheDrStateTransferResultKey.fromStateTransferKey(oldKey);

                    CacheDrStateTransferResultInfo resInfo =
                        (CacheDrStateTransferResultInfo)sysCache.get(resKey);

                    // A transfer already stopped with a pause info does not block a new one.
                    // Otherwise a live transfer with a different target set makes the request fail
                    // below with a finished future.
                    if (resInfo.pauseInfo() != null)
                        continue;

                    // Only one state transfer per cache may be active.
                    if (!dataCenterIds.equals(oldKey.dataCenterIds()))
                        return new GridFinishedFuture<>(new IllegalStateException(
                            "Multiple state transfers are not supported. Another state transfer is active: " + oldKey.id()));

                    // Possibly completed and not detected yet.
                    StateTransferFuture fstFut = stateTransferFuts.get(oldKey.id());

                    // Same target set and not done: this node joins the running transfer and
                    // shares one local future for it.
                    if (!resInfo.done()) {
                        fstFut = stateTransferFuts.computeIfAbsent(oldKey.id(), (id) -> new StateTransferFuture(id));

                        // Adding the local node as a listener keeps the records alive until this
                        // node has handled completion, because StateTransferCompleteTask deletes
                        // them only when no listeners remain.
                        if (!resInfo.listeners().contains(cctx.localNodeId())) {
                            Collection<UUID> resLsnrs = new HashSet<>(resInfo.listeners());

                            resLsnrs.add(cctx.localNodeId());

                            // Rewrites the result with the wider listener set and the same count.
                            // The earlier read locked the key in this pessimistic transaction, so
                            // the assertion expects it not to have turned done.
                            CacheDrStateTransferResultInfo old = (CacheDrStateTransferResultInfo)sysCache.getAndPut(
                                resKey, new CacheDrStateTransferResultInfo(false,
                                    null,
                                    resLsnrs,
                                    resInfo.entriesTransferred())
                            );

                            assert !old.done();
                        }

                        if (log.isInfoEnabled())
                            log.info("Requested state transfer is already running [cache=" + cctx.name() +
                                ", dataCenterIds=" + dataCenterIds + ']');
                    }
                    else {
                        //state completed concurrently
                        if (fstFut == null) {
                            fstFut = new StateTransferFuture(oldKey.id());

                            completeFstFuture(fstFut, resInfo.pauseInfo());
                        }

                        if (log.isInfoEnabled())
                            log.info("Another state transfer for the same cache completed concurrently. " +
                                "Use it's result [fut=" + fstFut + ", resInfo=" + resInfo + ']');
                    }

                    // The returned future is either the live shared one or an already completed
                    // one.
                    return fstFut;
                }
            }

            // No live transfer for this cache was found, so a new one is created.
            return startNewStateTransfer();
        }

        /**
         * Start new state transfer.
         *
         * @return State transfer future.
         */
        private StateTransferFuture startNewStateTransfer() {
            long gridActivationTime = cctx.kernalContext().state().clusterState().lastStateChangeTime(); // 2.17: no activationTime().

            // Each transfer key combines the cache name, a freshly generated id and the target
            // data centers.
            CacheDrStateTransferKey key =
                new CacheDrStateTransferKey(cctx.name(), DrUtils.generateFstId(), dataCenterIds);

            // Capacity equals the partition count with load factor 1.0, so filling every partition
            // never resizes. For example, 1024 partitions give a threshold of 1024, which 1024
            // entries do not exceed.
            Map<Integer, UUID> parts = new HashMap<>(cctx.affinity().partitions(), 1.0f);

            // All partitions are pending initially.
            for (int i = 0; i < cctx.affinity().partitions(); i++)
                parts.put(i, null);

            // The topology version comes from the current discovery version.
            AffinityTopologyVersion topVer =
                new AffinityTopologyVersion(cctx.discovery().topologyVersion());

            // Every partition key with a null node marks it pending. RemoveHandledPartitionClosure
            // deletes keys as partitions finish, and toStateTransferInfo turns the remaining keys
            // into pending bits.
            CacheDrStateTransferInfo info = new CacheDrStateTransferInfo(
                key.id(), topVer, cctx.localNodeId(), gridActivationTime, parts, snapshotId);

            if (log.isInfoEnabled())
                log.info("Started data center state transfer [transferKey= " + key + ", info=" + info + ']');

            // The future is registered before the writes so a failure below can remove and fail
            // it.
            StateTransferFuture fstFut = stateTransferFuts.computeIfAbsent(info.id(), (id) -> new StateTransferFuture(id));

            try {
                // The list entry, the record and the result are written in txOp's transaction.
                // Other nodes then see the record creation and run StateTransferChangeTask, which
                // reports the transfer as started.
                sysCache.invoke(CacheDrStateTransferListKey.INSTANCE, new AddStateTransferToList(key));

                boolean putx = sysCache.put(key, info);

                assert putx;

                // New state transfer has no result yet; register local node as its listener.
                CacheDrStateTransferResultKey resKey = CacheDrStateTransferResultKey.fromStateTransferKey(key);

                CacheDrStateTransferResultInfo resInfo =
                    (CacheDrStateTransferResultInfo)sysCache.get(resKey);

                // A freshly generated id must not have a result record yet.
                assert resInfo == null;

                // The initial result is not done, has no pause info, has only the local node as
                // listener and a zero count.
                sysCache.put(resKey, new CacheDrStateTransferResultInfo(
                    false,
                    null,
                    Collections.singleton(cctx.localNodeId()),
                    0));

                return fstFut;
            }
            catch (Exception ex) {
                if (log.isInfoEnabled())
                    log.info("Starting state transfer failed [transferKey= " + key + ", info=" + info + ']');

                // On failure the local future is removed and failed, so innerFut fails through the
                // listener in run0.
                stateTransferFuts.remove(info.id());

                fstFut.onDone(ex);

                return fstFut;
            }
        }

        /** {@inheritDoc} */
        @Override public void onDone() {
            super.onDone();

            // globalStopInfo is updated first; the outer future then completes with innerFut as
            // its value.
            fut.onDone(innerFut);
        }

        /** {@inheritDoc} */
        @Override public void onError(@Nullable Throwable err) {
            // On failure the outer future fails directly and no inner future is handed out.
            fut.onDone(err);
        }
    }

    /**
     *
     */
    private class StateTransferStopTask extends DrAbstractControlTask {
        /** */
        private final GridFutureAdapter<?> fut;

        /** */
        private final CacheDrStateTransferKey key;

        /** */
        private final CacheDrPauseInfo stopInfo;

        /**
         * @param fut Stop future.
         * @param key State transfer key.
         * @param errMsg Optional error message.
         */
        StateTransferStopTask(
            GridFutureAdapter<?> fut,
            CacheDrStateTransferKey key,
            @Nullable String errMsg
        ) {
            this.fut = fut;
            this.key = key;

            DynamicCacheDescriptor cacheDesc =
                cctx.shared().cache().cacheDescriptor(cctx.cacheId());

            // Built once at construction: no message means USER_REQUEST with a fixed cancel text,
            // and a message means BATCH_FAILED carrying that message. The cache descriptor must
            // exist.
            stopInfo = new CacheDrPauseInfo(
                cctx.localNodeId(),
                errMsg == null ? CacheDrPauseReason.USER_REQUEST : CacheDrPauseReason.BATCH_FAILED,
                errMsg == null ? "State transfer cancelled." : errMsg, cacheDesc.receivedFrom()
            );
        }

        /** {@inheritDoc} */
        @Override @Nullable public CacheDrPauseInfo run0(@Nullable CacheDrPauseInfo oldStopInfo) throws IgniteCheckedException {
            CacheDrStateTransferResultKey resKey =
                CacheDrStateTransferResultKey.fromStateTransferKey(key);

            // Only a result that exists and is not done is changed; otherwise nothing is written,
            // but onDone still fails the local future.
            CacheDrStateTransferResultInfo res = (CacheDrStateTransferResultInfo)sysCache.get(resKey);

            if (res != null && !res.done()) {
                // The transfer leaves the list and its result turns done with the stop info.
                // Listener nodes see the not-done to done change and run
                // StateTransferCompleteTask.
                sysCache.invoke(CacheDrStateTransferListKey.INSTANCE, new RemoveStateTransferFromList(key));

                sysCache.put(resKey,
                    new CacheDrStateTransferResultInfo(
                        true,
                        stopInfo,
                        res.listeners(),
                        res.entriesTransferred()));
            }

            // A transfer stop leaves the replication pause state unchanged.
            return oldStopInfo;
        }

        /** {@inheritDoc} */
        @Override public void onDone() {
            super.onDone();

            // The local future is removed and failed with the stop info, even when the system
            // cache was not changed.
            StateTransferFuture fstFut = stateTransferFuts.remove(key.id());

            if (fstFut != null)
                completeFstFuture(fstFut, stopInfo);

            fut.onDone();
        }

        /** {@inheritDoc} */
        @Override public void onError(Throwable err) {
            // On task failure, both the local transfer future and the caller's future fail with
            // the same error.
            StateTransferFuture fstFut = stateTransferFuts.remove(key.id());

            if (fstFut != null)
                fstFut.onDone(err);

            fut.onDone(err);
        }
    }

    /**
     *
     */
    public static class RemoveStateTransferFromList implements EntryProcessor<CacheDrStateTransferListKey,
        CacheDrStateTransferListInfo, Void> {
        /** */
        private final CacheDrStateTransferKey fstKey;

        /**
         * @param fstKey State transfer key.
         */
        public RemoveStateTransferFromList(CacheDrStateTransferKey fstKey) {
            this.fstKey = fstKey;
        }

        /** {@inheritDoc} */
        @Override public Void process(
            MutableEntry<CacheDrStateTransferListKey, CacheDrStateTransferListInfo> entry,
            Object... objects
        ) throws EntryProcessorException {
            // A missing list stays missing; no empty list entry is created.
            if (entry.getValue() == null)
                return null;

            List<CacheDrStateTransferKey> keys = new ArrayList<>();

            // Copies every key except those equal to fstKey, keeping the order; duplicates of
            // fstKey are all removed.
            entry.getValue()
                .activeStateTransfers()
                .stream()
                .filter((key) -> !fstKey.equals(key))
                .forEach(keys::add);

            // The value is replaced with a new list object rather than changed in place.
            entry.setValue(new CacheDrStateTransferListInfo(keys));

            return null;
        }
    }

    /**
     *
     */
    private static class AddStateTransferToList
        implements EntryProcessor<CacheDrStateTransferListKey, CacheDrStateTransferListInfo, Void> {
        /** */
        private final CacheDrStateTransferKey fstKey;

        /**
         * @param fstKey FST key.
         */
        public AddStateTransferToList(CacheDrStateTransferKey fstKey) {
            this.fstKey = fstKey;
        }

        /** {@inheritDoc} */
        @Override public Void process(
            MutableEntry<CacheDrStateTransferListKey, CacheDrStateTransferListInfo> entry,
            Object... objects
        ) throws EntryProcessorException {
            // Creates the list when absent and copies it otherwise.
            List<CacheDrStateTransferKey> activeStateTransfers = entry.getValue() == null ? new ArrayList<>() :
                new ArrayList<>(entry.getValue().activeStateTransfers());

            // Appended without a duplicate check; freshly generated ids keep keys distinct.
            activeStateTransfers.add(fstKey);

            entry.setValue(new CacheDrStateTransferListInfo(activeStateTransfers));

            return null;
        }
    }

    /**
     * Task for processing updated state transfer.
     */
    private class StateTransferChangeTask extends DrAbstractControlTask {
        /** */
        private final CacheDrStateTransferKey key;

        /** */
        private final CacheDrStateTransferInfo newInfo;

        /** */
        private final CacheDrStateTransferInfo oldInfo;

        /**
         * @param key State transfer key.
         * @param oldInfo Old state info.
         * @param newInfo New state info.
         */
        StateTransferChangeTask(
            CacheDrStateTransferKey key,
            CacheDrStateTransferInfo oldInfo,
            CacheDrStateTransferInfo newInfo) {
            // The key must belong to this manager's cache, compared by the cache id derived from
            // its name.
            assert cctx.cacheId() == CU.cacheId(key.cacheName());

            this.key = key;
            this.newInfo = newInfo;
            this.oldInfo = oldInfo;
        }

        /** {@inheritDoc} */
        @Override @Nullable public CacheDrPauseInfo run0(@Nullable CacheDrPauseInfo oldStopInfo) throws IgniteCheckedException {
            // The condition holds only when oldInfo is non-null and newInfo is null. That is a
            // removal of the record, which FlushStateTransferStateTask does after the last
            // partition is flushed.
            if ((oldInfo != null || newInfo != null) && newInfo == null) {
                finishStateTransfer(key, oldInfo);
            }

            // Transfer record changes never alter the pause state.
            return oldStopInfo;
        }

        /** {@inheritDoc} */
        @Override public void onDone() {
            // Null record values stay null, so a removal reaches the listener as a null new value.
            StateTransferInfo newInfo = toStateTransferInfo(key, this.newInfo);
            StateTransferInfo oldInfo = toStateTransferInfo(key, this.oldInfo);

            // The listener is told about every change, including creations and removals.
            stateTransferLsnr.onStateTransferInfoChanged(oldInfo, newInfo);

            // A null old value means a creation, from a system cache event or from init(); it
            // records the started event with a zero count.
            if (oldInfo == null) {
                SysCacheDrStateManager.this.recordCacheFstEvt(
                    1024, key.cacheName(), key.dataCenterIds(), 0);

                if (SysCacheDrStateManager.this.log.isInfoEnabled())
                    SysCacheDrStateManager.this.log.info("Full state transfer started: " +
                        "[fstId=" + key.id() + ", cacheName=" + key.cacheName() +
                        ", dataCenters=" + key.dataCenterIds() +
                        "]");
            }

            // globalStopInfo is updated last, after the listener and the event.
            super.onDone();
        }
    }

    /**
     * Transforms {@link CacheDrStateTransferInfo } to {@link StateTransferInfo }.
     *
     * @param key State transfer key.
     * @param val CacheDrStateTransferInfo object.
     * @return StateTransferInfo object.
     */
    StateTransferInfo toStateTransferInfo(CacheDrStateTransferKey key, CacheDrStateTransferInfo val) {
        // Null in, null out, which onDone relies on for creations and removals.
        if (val == null)
            return null;

        StateTransferInfo info =
            new StateTransferInfo(key, cctx.cacheId(), cctx.affinity().partitions(), val.startTime(), val.snapshotId());

        // Pending bits are the partitions still left in the map. For example, a map holding only 0
        // and 5 sets just bits 0 and 5.
        val.partitions().keySet().forEach((p) -> info.pendingParts().set(p));

        return info;
    }

    /**
     * Tasks which destroys state transfer resources.
     */
    private class StateTransferCompleteTask extends DrAbstractControlTask {
        /** */
        private final CacheDrStateTransferResultKey key;

        /** */
        private final CacheDrStateTransferResultInfo info;

        /**
         * @param key State transfer result key.
         * @param newInfo State transfer result info.
         */
        StateTransferCompleteTask(CacheDrStateTransferResultKey key, CacheDrStateTransferResultInfo newInfo) {
            this.key = key;
            info = newInfo;
        }

        /** {@inheritDoc} */
        @Override @Nullable public CacheDrPauseInfo run0(@Nullable CacheDrPauseInfo oldStopInfo) throws IgniteCheckedException {
            // The latest stored result is read; it shadows the field, which keeps the value from
            // the event for use in onDone.
            CacheDrStateTransferResultInfo info = (CacheDrStateTransferResultInfo)sysCache.get(key);

            // Another node has already cleaned up, so nothing is left to do.
            if (info == null)
                return oldStopInfo;

            Collection<UUID> lsnrs = info.listeners();

            // Keeps only listeners still known to discovery, then drops the local node; the stream
            // builds a new set, so the stored one is not changed.
            if (!F.isEmpty(lsnrs)) {
                lsnrs = info
                    .listeners()
                    .stream()
                    .filter(nodeId -> cctx.kernalContext().discovery().node(nodeId) != null)
                    .collect(Collectors.toSet());

                // Removes local node as a listener.
                lsnrs.remove(cctx.localNodeId());
            }

            // When no listeners remain, this node removes the list key, the record and the result.
            // Otherwise a smaller set is written back, still done. For example, {A,B,C} with C
            // gone, run on A, writes {B}; B then sees a done-to-done update, which the listener
            // ignores.
            if (lsnrs.isEmpty()) {
                CacheDrStateTransferKey fstKey = new CacheDrStateTransferKey(key.cacheName(), key.id(), key.dataCenterIds());

                sysCache.invoke(CacheDrStateTransferListKey.INSTANCE, new RemoveStateTransferFromList(fstKey));

                sysCache.remove(fstKey);
                sysCache.remove(key);
            }
            else if (lsnrs.size() != info.listeners().size())
                sysCache.put(key, new CacheDrStateTransferResultInfo(
                    true,
                    info.pauseInfo(),
                    lsnrs,
                    info.entriesTransferred()));

            return oldStopInfo;
        }

        /** {@inheritDoc} */
        @Override public void onDone() {
            super.onDone();

            // Uses the result from the event: no pause info means success, anything else means
            // failure.
            CacheDrPauseInfo pauseInfo = info.pauseInfo();

            if (pauseInfo == null) {
                if (SysCacheDrStateManager.this.log.isInfoEnabled())
                    SysCacheDrStateManager.this.log.info("Full state transfer finished: " +
                        "[fstId=" + key.id() + ", cacheName=" + key.cacheName() +
                        ", dataCenters=" + key.dataCenterIds() +
                        ", entriesTransferred=" + info.entriesTransferred() +
                        "]");

                SysCacheDrStateManager.this.recordCacheFstEvt(
                    1025, key.cacheName(), key.dataCenterIds(), info.entriesTransferred());
            }
            else {
                // A user cancel is not logged as a warning, but the failed event is still
                // recorded.
                if (pauseInfo.reason() != CacheDrPauseReason.USER_REQUEST)
                    SysCacheDrStateManager.this.log.warning("Full state transfer failed: " +
                        "[fstId=" + key.id() + ", reason=" + pauseInfo.reason() + ", cacheName=" + key.cacheName() +
                        ", dataCenters=" + key.dataCenterIds() +
                        "]");

                SysCacheDrStateManager.this.recordCacheFstEvt(
                    1026, key.cacheName(), key.dataCenterIds(), info.entriesTransferred());
            }

            // The local future, if this node had one, completes with the result's pause info.
            StateTransferFuture fut = stateTransferFuts.remove(key.id());

            if (fut != null)
                completeFstFuture(fut, info.pauseInfo());
        }
    }

    /**
     * Finishing state transfer task implementation.
     *
     * @param key State transfer key.
     * @param oldInfo State transfer info.
     * @throws IgniteCheckedException If failed.
     */
    void finishStateTransfer(CacheDrStateTransferKey key, CacheDrStateTransferInfo oldInfo) throws IgniteCheckedException {
        try {
            CacheDrStateTransferResultKey resKey = CacheDrStateTransferResultKey.fromStateTransferKey(key);

            CacheDrStateTransferResultInfo res = (CacheDrStateTransferResultInfo)sysCache.get(resKey);

            // The result is turned done only if it is still live; a stop task may already have
            // done so.
            if (res != null && !res.done()) {
                sysCache.invoke(CacheDrStateTransferListKey.INSTANCE, new RemoveStateTransferFromList(key));

                // A null pause info marks success, and the count comes from the last stored value
                // of the transfer record.
                sysCache.put(resKey, new CacheDrStateTransferResultInfo(
                    true,
                    null,
                    res.listeners(),
                    oldInfo.entryCount()));
            }
        }
        catch (ClusterTopologyCheckedException e) {
            // Topology failures are rethrown so txOp can retry; other failures are only logged,
            // and the transaction still commits.
            throw e;
        }
        catch (IgniteCheckedException e) {
            U.error(log, "Failed to set state transfer result.", e);
        }
    }

    /**
     * Task to remove partition from remaining from state transfer.
     */
    private class FlushStateTransferStateTask implements DrControlTask {
        /** */
        private final CacheDrStateTransferKey key;

        /** */
        private final RemoveHandledPartitionClosure closure;

        /**
         * @param key State transfer key.
         * @param closure Partition remove closure.
         */
        private FlushStateTransferStateTask(CacheDrStateTransferKey key, RemoveHandledPartitionClosure closure) {
            this.key = key;
            this.closure = closure;
        }

        /** {@inheritDoc} */
        @Override public void run() throws IgniteCheckedException {
            GridCacheSharedContext sctx = cctx.shared();

            GridDhtPartitionsExchangeFuture topFuture = sctx.exchange().lastTopologyFuture();

            assert topFuture != null : "DR Worker should start after join to topology (last exchange future is null)";

            // Waits until affinity is ready for the latest exchange before touching the record.
            sctx.exchange().affinityReadyFuture(topFuture.initialVersion()).get();

            // The processor returns true when the last pending partition was removed.
            EntryProcessorResult<Boolean> res = sysCache.invoke(key, closure);

            // Removing the finished record makes every node's listener run StateTransferChangeTask
            // with a null new value, which calls finishStateTransfer.
            if (res != null && Boolean.TRUE.equals(res.get()))
                sysCache.remove(key);
        }
    }

    /**
     * Remove partition processor.
     */
    private static class RemoveHandledPartitionClosure implements EntryProcessor<CacheDrStateTransferKey,
        CacheDrStateTransferInfo, Boolean>, Externalizable {
        /** */
        private static final long serialVersionUID = 5349841260224337573L;

        /** */
        private List<Integer> parts;

        /** */
        private long entryCnt;

        /** For externalization. */
        public RemoveHandledPartitionClosure() {
            // No-op.
        }

        /**
         * @param parts Partitions.
         * @param entryCnt Transferred entries count.
         */
        private RemoveHandledPartitionClosure(List<Integer> parts, long entryCnt) {
            this.parts = parts;
            this.entryCnt = entryCnt;
        }

        /** {@inheritDoc} */
        @Override public Boolean process(MutableEntry<CacheDrStateTransferKey, CacheDrStateTransferInfo> e, Object... args) {
            // A missing record is left missing and reports false, so nothing is removed
            // afterwards.
            CacheDrStateTransferInfo info = e.getValue();

            if (info == null)
                return false;

            Map<Integer, UUID> partsMap = new HashMap<>(info.partitions());

            for (Integer part : parts)
                partsMap.remove(part);

            // The count adds up across flushes. For example, 500 already stored plus 120 reported
            // gives 620.
            long totalSentEntriesCnt = info.entryCount() + entryCnt;

            e.setValue(new CacheDrStateTransferInfo(info).partitions(partsMap).entryCount(totalSentEntriesCnt));

            // True only when no partition is left. For example, a map holding only 7, flushed with
            // [7], becomes empty and returns true.
            return partsMap.isEmpty();
        }

        /** {@inheritDoc} */
        @Override public void writeExternal(ObjectOutput out) throws IOException {
            // The partitions are written first, then the count; readExternal reads in the same
            // order.
            U.writeIntCollection(out, parts);
            out.writeLong(entryCnt);
        }

        /** {@inheritDoc} */
        @Override public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            parts = U.readIntList(in);

            // Entry count may be absent in the stream.
            try {
                // A stream that ends after the partitions leaves the count at 0.
                entryCnt = in.readLong();
            }
            catch (EOFException e) {
                //No-op.
            }
        }

        /** {@inheritDoc} */
        @Override public String toString() {
            return "RemoveHandledPartitionClosure [parts=" + parts + ']';
        }
    }

    /**
     * Base class for DR tasks.
     */
    abstract class DrAbstractControlTask implements DrControlTask {
        /** */
        final GridTuple<CacheDrPauseInfo> newStopInfo = F.t(null);

        /**
         * @param oldStopInfo Current DR state.
         * @throws IgniteCheckedException If failed.
         */
        @Nullable public abstract CacheDrPauseInfo run0(@Nullable CacheDrPauseInfo oldStopInfo) throws IgniteCheckedException;

        /** topology version to wait on before running this task. */
        @Nullable public AffinityTopologyVersion topologyVersion() {
            // Returns null by default, which skips the affinity wait in run().
            return null;
        }

        /** {@inheritDoc} */
        @SuppressWarnings("CatchMayIgnoreException")
        @Override public void run() throws Exception {
            try {
                if (topologyVersion() != null)
                    cctx.affinity().affinityReadyFuture(topologyVersion()).get();

                // If txOp retries the transaction, run0 runs again and only the last attempt's
                // result is kept in newStopInfo.
                boolean res = txOp(stopInfo -> newStopInfo.set(run0(stopInfo)), true);

                // false means the manager or node is stopping, so the task fails with a
                // cache-stopped error.
                if (!res) {
                    onError(new CacheStoppedException("Dr task is cancelled due to cache stop: task="
                        + getClass().getSimpleName() + ", cache=" + cctx.name()));

                    return;
                }

                onDone();
            }
            catch (Throwable e) {
                // Errors are logged as errors only outside shutdown; during shutdown only at debug
                // level.
                if (!stopping && !cctx.topology().stopping())
                    U.error(log, "An exception occurred during DR task processing.", e);
                else if (log.isDebugEnabled())
                    log.debug("An exception occurred during DR task processing: " + e);

                onError(e);

                // onError runs first, then Errors propagate to the executor while exceptions end
                // here.
                if (e instanceof Error)
                    throw (Error)e;
            }
        }

        /** {@inheritDoc} */
        @Override public void onDone() {
            CacheDrPauseInfo newInfo = newStopInfo.get();

            // The listener is notified only when the pause state actually changed.
            if (!F.eq(globalStopInfo, newInfo)) {
                globalStopInfo = newInfo;

                stateLsnr.onGlobalDrStatusChanged(globalStopInfo.reason());
            }
        }
    }

    /**
     * Listens for state changes.
     */
    private class SystemCacheUpdatedListener implements CacheEntryUpdatedListener<Object, Object> {
        /** {@inheritDoc} */
        @Override public void onUpdated(Iterable<CacheEntryEvent<?, ?>> evts) {
            // Events arrive for the whole system cache, so each key is matched against this
            // cache's name.
            String cacheName = cctx.name();

            for (CacheEntryEvent<?, ?> e : evts) {
                Object key = e.getKey();

                // 2.17's removal events carry the old value as the value.
                Object val = e.getEventType() == javax.cache.event.EventType.REMOVED ? null : e.getValue();

                // Record changes are handled only on server nodes; client nodes still handle
                // result and pause keys below.
                if (stateTransferKey(key, cacheName) && !cctx.kernalContext().clientNode())
                    executeOrdered(new StateTransferChangeTask(
                        (CacheDrStateTransferKey)key,
                        (CacheDrStateTransferInfo)e.getOldValue(),
                        (CacheDrStateTransferInfo)val));
                else if (stateTransferResultKey(key, cacheName)) {
                    CacheDrStateTransferResultInfo oldInfo = (CacheDrStateTransferResultInfo)e.getOldValue();

                    CacheDrStateTransferResultInfo newInfo = (CacheDrStateTransferResultInfo)val;

                    // Only a not-done to done change triggers completion. Creation (null to not
                    // done) and a listener-set rewrite (done to done) are ignored.
                    boolean transferCompleted = oldInfo != null && !oldInfo.done() && newInfo != null && newInfo.done();

                    if (transferCompleted)
                        executeOrdered(new StateTransferCompleteTask((CacheDrStateTransferResultKey)key, newInfo));
                }
                else if (pauseKey(key, cacheName)) {
                    assert key instanceof CacheDrPauseKey : key;

                    // A removal arrives as null and is ignored.
                    CacheDrPauseInfo info = (CacheDrPauseInfo)val;

                    if (info != null) {
                        // Stop info with this reason is logged and skipped; the rest of the batch is
                        // processed.
                        if (info.reason() == CacheDrPauseReason.NO_SND_HUBS) {
                            log.error(
                                "Got DR stop event from node with incremental DR mode disabled. Ignoring."
                            );

                            // Skips this event only; the rest of the batch is still handled.
                            continue;
                        }

                        // The event is recorded on every node that receives the update, including
                        // the node that wrote it.
                        SysCacheDrStateManager.this.recordCacheReplicationStateChangedEvt(info);

                        // The writing node already updated itself through its own task's onDone;
                        // other nodes adopt the info through the remote path of DrStopTask.
                        if (!F.eq(cctx.localNodeId(), info.nodeId()))
                            SysCacheDrStateManager.this.executeOrdered(new DrStopTask(null, null, null, info));
                    }
                }
            }
        }
    }
}
