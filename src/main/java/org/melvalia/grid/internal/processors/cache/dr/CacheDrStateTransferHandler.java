/*
 * Coordinates full state transfers of one cache through shared utility-cache entries.
 * stateTransfer writes a result entry, naming the initiator as listener and the current affinity
 * nodes as pending, and then the transfer info. Each node reacts in onStateTransferInfoChanged by
 * queuing a LocalTransfer. That task scans local rows, filters and serializes them, groups them by
 * data center ID, sends batches through the manager, and then removes its node from pending
 * through finishPart. When a result is done, onStateTransferResultChanged completes the
 * initiator's future, records an event and deletes the entries once no listener is left. Three
 * maps hold local state: initiated futures, known active keys and running local parts.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.internal.IgniteInternalFuture;
import org.apache.ignite2.internal.processors.affinity.AffinityTopologyVersion;
import org.apache.ignite2.internal.processors.cache.GridCacheContext;
import org.apache.ignite2.internal.processors.cache.IgniteInternalCache;
import org.apache.ignite2.internal.processors.cache.persistence.CacheDataRow;
import org.apache.ignite2.internal.processors.cache.version.GridCacheRawVersionedEntry;
import org.apache.ignite2.internal.util.GridSpinBusyLock;
import org.apache.ignite2.internal.util.future.GridFutureAdapter;
import org.apache.ignite2.internal.util.io.GridByteArrayOutputStream;
import org.apache.ignite2.internal.util.lang.GridIterator;
import org.apache.ignite2.internal.util.typedef.internal.CU;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.apache.ignite2.lang.IgniteUuid;
import org.melvalia.grid.cache.dr.CacheDrEntryFilter;
import org.melvalia.grid.cache.dr.CacheDrSenderConfiguration;
import org.melvalia.grid.cache.dr.CacheDrStateTransfer;
import org.melvalia.grid.events.DrCacheFstEvent;
import org.melvalia.grid.internal.processors.dr.DrUtils;
import org.melvalia.grid.internal.processors.dr.fst.StateTransferTask;
import org.jetbrains.annotations.Nullable;

/**
 * Full state transfer of a cache: sends the current content of the cache to the given data centers.
 * <p>
 * The initiator writes a transfer info and a result info to the utility cache. Every data node learns of the
 * transfer through the manager's utility cache listener, sends its primary entries and removes itself from the
 * result's pending nodes. The initiator's future completes when no node is pending or the transfer is stopped.
 * Methods called from the manager's tasks run inside its utility cache transaction.
 */
public class CacheDrStateTransferHandler {
    /** Started event type. */
    static final int EVT_FST_STARTED = 1024;

    /** Finished event type. */
    static final int EVT_FST_FINISHED = 1025;

    /** Failed event type. */
    static final int EVT_FST_FAILED = 1026;

    /** Cache context. */
    private final GridCacheContext cctx;

    /** Sender configuration. */
    private final CacheDrSenderConfiguration sndCfg;

    /** Busy lock. */
    private final GridSpinBusyLock busyLock;

    /** Manager. */
    private final GridGainCacheDrManager mgr;

    /** Logger. */
    private final IgniteLogger log;

    /** Utility cache. */
    private IgniteInternalCache<Object, Object> sysCache;

    /** Throttle in milliseconds between batches. */
    private volatile long throttle;

    /** Futures of the transfers started on this node. */
    private final ConcurrentMap<IgniteUuid, GridFutureAdapter<?>> initiated = new ConcurrentHashMap<>();

    /** Active transfers known to this node. */
    private final ConcurrentMap<IgniteUuid, CacheDrStateTransferKey> active = new ConcurrentHashMap<>();

    /** Local parts in progress. */
    private final ConcurrentMap<IgniteUuid, LocalTransfer> running = new ConcurrentHashMap<>();

    /**
     * @param cctx Cache context.
     * @param sndCfg Sender configuration.
     * @param busyLock Busy lock.
     * @param mgr Manager.
     */
    public CacheDrStateTransferHandler(GridCacheContext cctx, CacheDrSenderConfiguration sndCfg,
        GridSpinBusyLock busyLock, GridGainCacheDrManager mgr) {
        this.cctx = cctx;
        this.sndCfg = sndCfg;
        this.busyLock = busyLock;
        this.mgr = mgr;

        log = cctx.logger(CacheDrStateTransferHandler.class);
        // The throttle starts from the sender configuration and can be replaced at runtime.
        // Running parts read it after each batch, so a change applies from the next pause.
        throttle = sndCfg.getStateTransferThrottle();
    }

    /**
     * @param sysCache Utility cache.
     */
    void onKernalStart(IgniteInternalCache<Object, Object> sysCache) {
        // Must run before any transfer method: every utility-cache access goes through this field,
        // which stays null until then.
        this.sysCache = sysCache;
    }

    /**
     * Cancels local parts and fails the futures of the transfers started here.
     */
    void onKernalStop() {
        // Cancelling only sets a flag. Each part notices it at its next row check and then skips
        // finishPart, so this node's pending mark stays in the result.
        for (LocalTransfer t : running.values())
            t.cancel();

        running.clear();

        // Futures of transfers started here are failed rather than left incomplete, so callers
        // waiting on them are released during shutdown.
        for (GridFutureAdapter<?> fut : initiated.values())
            fut.onDone(new IgniteCheckedException("Full state transfer is cancelled because grid is stopping."));

        initiated.clear();
    }

    /** Stops the handler. */
    void stop() {
        // Clears only the known active transfers. Running parts and initiated futures are handled
        // by onKernalStop.
        active.clear();
    }

    /**
     * @param throttle Throttle in milliseconds between batches.
     */
    void setStateTransferThrottle(long throttle) {
        this.throttle = throttle;
    }

    /**
     * @return Throttle in milliseconds between batches.
     */
    long getStateTransferThrottle() {
        return throttle;
    }

    /**
     * Starts a transfer (inside the manager's transaction).
     *
     * @param dataCenterIds Target data center IDs.
     * @param sync Synchronous flag.
     * @param timeout Utility cache scan timeout (unused: the transfer reads its keys directly).
     * @return Future completed when the transfer is finished.
     * @throws IgniteCheckedException If failed.
     */
    IgniteInternalFuture<?> stateTransfer(Collection<Byte> dataCenterIds, boolean sync, long timeout)
        throws IgniteCheckedException {
        // A fresh random ID keeps repeated transfers of the same cache and data centers apart,
        // because the ID is part of both the info key and the result key.
        IgniteUuid id = IgniteUuid.randomUuid();

        CacheDrStateTransferKey key = new CacheDrStateTransferKey(cctx.name(), id, dataCenterIds);

        AffinityTopologyVersion topVer = cctx.affinity().affinityTopologyVersion();

        Collection<UUID> dataNodes = new ArrayList<>();

        // Pending nodes are fixed as the affinity nodes at the current topology version. A node
        // that joins later is not pending, so onStateTransferInfoChanged never starts a part on it
        // for this transfer.
        for (ClusterNode node : CU.affinityNodes(cctx, topVer))
            dataNodes.add(node.id());

        GridFutureAdapter<?> fut = new GridFutureAdapter<>();

        // The future is registered locally under the transfer ID. onStateTransferResultChanged
        // looks it up by that ID to complete it, and onKernalStop fails it.
        initiated.put(id, fut);
        active.put(id, key);

        // The result must exist when the info is handled, because onStateTransferInfoChanged
        // treats a missing result as an ended transfer. The initiator is the only listener at
        // first.
        sysCache.put(resultKey(key),
            new CacheDrStateTransferResultInfo(Collections.singleton(cctx.localNodeId()), dataNodes, null));
        sysCache.put(key, new CacheDrStateTransferInfo(cctx.localNodeId(), sync, null));

        // Only the initiator records the started event, and only when user recording of that type
        // is enabled.
        recordEvent(EVT_FST_STARTED, "Full state transfer started.", key, null);

        return fut;
    }

    /**
     * Stops a transfer (inside the manager's transaction).
     *
     * @param key Transfer key.
     * @param stopInfo Stop info.
     * @throws IgniteCheckedException If failed.
     */
    void stopStateTransfer(CacheDrStateTransferKey key, @Nullable CacheDrPauseInfo stopInfo)
        throws IgniteCheckedException {
        // Stopping an unknown transfer fails instead of being ignored, and nothing is written.
        CacheDrStateTransferInfo info = (CacheDrStateTransferInfo)sysCache.get(key);

        if (info == null)
            throw new IgniteCheckedException("Full state transfer not found [cache=" + cctx.name() +
                ", id=" + key.id() + ']');

        // The info is rewritten with its initiator and sync flag unchanged and the given stop info
        // attached. This fires the info listener on every node, and a node whose listener sees a
        // non-null stop info cancels its local part.
        sysCache.put(key, new CacheDrStateTransferInfo(info.initiatorId(), info.sync(), stopInfo));

        CacheDrStateTransferResultKey resKey = resultKey(key);

        CacheDrStateTransferResultInfo res = (CacheDrStateTransferResultInfo)sysCache.get(resKey);

        // A result that is already done is left as is. Otherwise its listeners and pending nodes
        // are kept and an error is attached: the stop info's message if it has one, else the
        // generic cancellation text. For example, a null stopInfo gives "State transfer
        // cancelled."
        if (res != null && !res.done()) {
            String err = stopInfo != null && stopInfo.error() != null ? stopInfo.error() : "State transfer cancelled.";

            sysCache.put(resKey, new CacheDrStateTransferResultInfo(res.listeners(), res.pending(), err));
        }
    }

    /**
     * Stops every active transfer because replication is paused (inside the manager's transaction).
     *
     * @param stopInfo Pause info.
     * @throws IgniteCheckedException If failed.
     */
    void onReplicationStop(CacheDrPauseInfo stopInfo) throws IgniteCheckedException {
        // Iterates over a copy, because stopping rewrites utility-cache entries whose listeners
        // may change the active map during the loop. Keys whose info is already gone are skipped,
        // since stopStateTransfer would throw for them.
        for (CacheDrStateTransferKey key : new ArrayList<>(active.values())) {
            if (sysCache.get(key) != null)
                stopStateTransfer(key, stopInfo);
        }
    }

    /**
     * @return Active transfers.
     * @throws IgniteCheckedException If the node is stopping.
     */
    Collection<CacheDrStateTransfer> listStateTransfers() throws IgniteCheckedException {
        // The busy lock guards the read against node stop. A stopping node throws instead of
        // returning a list.
        if (!busyLock.enterBusy())
            throw new IgniteCheckedException("Grid is stopping.");

        try {
            // Returns a new list, so callers do not see later additions to or removals from the
            // active map.
            return new ArrayList<>(active.values());
        }
        finally {
            busyLock.leaveBusy();
        }
    }

    /**
     * Handles a change of a transfer info (inside the manager's transaction).
     *
     * @param key Transfer key.
     * @param info New info, {@code null} if removed.
     * @throws IgniteCheckedException If failed.
     */
    void onStateTransferInfoChanged(CacheDrStateTransferKey key, @Nullable CacheDrStateTransferInfo info)
        throws IgniteCheckedException {
        CacheDrStateTransferResultInfo res = (CacheDrStateTransferResultInfo)sysCache.get(resultKey(key));

        // Removal events carry the old value, so a removed or finished result ends the transfer here too.
        if (info == null || info.stopInfo() != null || res == null || res.done()) {
            // Ending removes the key from the active map and cancels any running part. The
            // cancelled part stops scanning and does not report through finishPart.
            active.remove(key.id());

            LocalTransfer t = running.remove(key.id());

            if (t != null)
                t.cancel();

            return;
        }

        // Put on every change, so nodes that did not call stateTransfer also learn of the transfer
        // and can list or stop it.
        active.put(key.id(), key);

        // A part starts at most once per node and only while the node is still pending. Info
        // updates for a part already running here, or for a node that has finished or was never
        // assigned, start nothing.
        if (!res.pending().contains(cctx.localNodeId()) || running.containsKey(key.id()))
            return;

        LocalTransfer t = new LocalTransfer(key, info.sync());

        // Registered in the running map before submission, so a repeated info change that arrives
        // while the task is still queued does not submit a second part.
        running.put(key.id(), t);

        mgr.submitStateTransferTask(t);
    }

    /**
     * Handles a change of a transfer result (inside the manager's transaction).
     *
     * @param resKey Result key.
     * @param res Result.
     * @param completed Whether the transfer has just completed.
     * @throws IgniteCheckedException If failed.
     */
    void onStateTransferResultChanged(CacheDrStateTransferResultKey resKey, CacheDrStateTransferResultInfo res,
        boolean completed) throws IgniteCheckedException {
        // Intermediate results are ignored; only a result that reports done ends the transfer.
        if (!res.done())
            return;

        CacheDrStateTransferKey key = new CacheDrStateTransferKey(resKey.cacheName(), resKey.id(),
            resKey.dataCenterIds());

        // Every node drops the transfer from its active map. Only a node that holds the future and
        // is a listener goes on to complete it and clean up.
        active.remove(resKey.id());

        GridFutureAdapter<?> fut = initiated.remove(resKey.id());

        if (fut == null || !res.listeners().contains(cctx.localNodeId()))
            return;

        // For example, with listeners {A}, A removes itself, finds the set empty and deletes both
        // the info and the result. With listeners {A, B}, A only rewrites the result with
        // listeners {B} and leaves the deletion to B.
        Set<UUID> lsnrs = new HashSet<>(res.listeners());

        lsnrs.remove(cctx.localNodeId());

        if (lsnrs.isEmpty()) {
            sysCache.remove(key);
            sysCache.remove(resKey);
        }
        else
            sysCache.put(resKey, new CacheDrStateTransferResultInfo(lsnrs, res.pending(), res.error()));

        // The outcome follows the result's error. A null error completes the future normally;
        // otherwise the message becomes the future's exception and the failed event carries it.
        if (res.error() == null) {
            recordEvent(EVT_FST_FINISHED, "Full state transfer finished.", key, null);

            fut.onDone();
        }
        else {
            recordEvent(EVT_FST_FAILED, "Full state transfer failed.", key, res.error());

            fut.onDone(new IgniteCheckedException(res.error()));
        }
    }

    /**
     * Removes a left data node from the pending nodes of every active transfer.
     *
     * @param topVer Topology version.
     * @param nodeId Left node ID.
     * @param timeout Utility cache scan timeout (unused).
     */
    void onDataNodeLeft(AffinityTopologyVersion topVer, UUID nodeId, long timeout) {
        // The departed node is removed from the pending set of every known transfer with no error,
        // so it does not hold a transfer open. finishPart skips transfers where that node was not
        // pending.
        for (CacheDrStateTransferKey key : new ArrayList<>(active.values()))
            finishPart(key, nodeId, null);
    }

    /**
     * Removes a node from the pending nodes of a transfer.
     *
     * @param key Transfer key.
     * @param nodeId Node ID.
     * @param err Error message or {@code null}.
     */
    private void finishPart(CacheDrStateTransferKey key, UUID nodeId, @Nullable String err) {
        // The read-modify-write of the result goes through mgr.txOp, re-reading the entry there
        // rather than relying on any earlier copy.
        CacheDrStateTransferResultKey resKey = resultKey(key);

        try {
            mgr.txOp(ignored -> {
                CacheDrStateTransferResultInfo res = (CacheDrStateTransferResultInfo)sysCache.get(resKey);

                // Nothing is written when the result is gone, already done, or no longer lists the
                // node. Repeated calls for the same node, such as its own finish followed by a
                // node-left event, therefore change the result only once.
                if (res == null || res.done() || !res.pending().contains(nodeId))
                    return;

                Set<UUID> pending = new HashSet<>(res.pending());

                pending.remove(nodeId);

                // For example, with pending {A, B}, when A finishes the result is rewritten with
                // pending {B}, the same listeners and A's error, which is null on success.
                sysCache.put(resKey, new CacheDrStateTransferResultInfo(res.listeners(), pending, err));
            }, false);
        }
        catch (IgniteCheckedException e) {
            // Failures are logged, not thrown, so the node-left loop moves on to the next transfer
            // and a finishing task still returns normally.
            U.error(log, "Failed to update full state transfer result [cache=" + cctx.name() + ", id=" + key.id() +
                ']', e);
        }
    }

    /**
     * @param key Transfer key.
     * @return Result key.
     */
    private static CacheDrStateTransferResultKey resultKey(CacheDrStateTransferKey key) {
        // Built from the transfer's cache name, ID and data center IDs, so each transfer key maps
        // to exactly one result key.
        return new CacheDrStateTransferResultKey(key.cacheName(), key.id(), key.dataCenterIds());
    }

    /**
     * @param type Event type.
     * @param msg Message.
     * @param key Transfer key.
     * @param err Error message.
     */
    private void recordEvent(int type, String msg, CacheDrStateTransferKey key, @Nullable String err) {
        // The event is built only when this event type is user-recordable; otherwise the call
        // returns without recording anything.
        if (!cctx.kernalContext().event().isUserRecordable(type))
            return;

        cctx.kernalContext().event().record(new DrCacheFstEvent(cctx.localNode(), msg, type, cctx.name(),
            key.dataCenterIds(), err));
    }

    /**
     * @param entry Entry.
     * @return Serialized entry.
     * @throws IgniteCheckedException If failed.
     * @throws IOException If failed.
     */
    private SerializedDrEntry serialize(GridCacheRawVersionedEntry entry) throws IgniteCheckedException, IOException {
        entry.marshal(cctx.cacheObjectContext(), cctx.gridConfig().getMarshaller());

        // The buffer is presized with DrUtils.drEntrySize for the marshalled entry before the
        // entry is written into it.
        GridByteArrayOutputStream out = new GridByteArrayOutputStream(DrUtils.drEntrySize(entry));

        try (DataOutputStream dataOutput = new DataOutputStream(out)) {
            DrUtils.writeDrEntry(dataOutput, entry);
        }

        // The serialized entry is tagged with the data center ID from the entry's version.
        // transfer() uses that tag to choose the buffer.
        return new SerializedDrEntry(entry.version().dataCenterId(), out.toByteArray());
    }

    /**
     * Sends the local primary entries of the cache.
     */
    private class LocalTransfer implements StateTransferTask {
        /** Transfer key. */
        private final CacheDrStateTransferKey key;

        /** Synchronous flag. */
        private final boolean sync;

        /** Cancelled flag. */
        private volatile boolean cancelled;

        /**
         * @param key Transfer key.
         * @param sync Synchronous flag.
         */
        LocalTransfer(CacheDrStateTransferKey key, boolean sync) {
            this.key = key;
            this.sync = sync;
        }

        /** {@inheritDoc} */
        @Override public void cancel() {
            // Only sets the flag. The scan loop checks it before each row and before the final
            // send, and run() then skips reporting.
            cancelled = true;
        }

        /** {@inheritDoc} */
        @Override public void run() {
            String err = null;

            // The busy lock is not held here: the handler enters it for each batch, and node stop, which
            // blocks the lock, ignores the pending batches, so a transfer never holds up the stop.
            try {
                transfer();
            }
            catch (Throwable e) {
                // A failure after cancellation is not logged. The error text is still built, but
                // run() does not report it because cancelled parts skip finishPart.
                if (!cancelled)
                    U.error(log, "Full state transfer failed [cache=" + cctx.name() + ", id=" + key.id() + ']', e);

                err = "Full state transfer failed on node " + cctx.localNodeId() + ": " + e.getMessage();
            }

            // The two-argument remove drops the entry only if it still maps to this task, so a
            // newer part registered under the same ID stays.
            running.remove(key.id(), this);

            // A cancelled part never reports and leaves its node pending. A finished or failed
            // part reports, and a failure's message is written into the result.
            if (!cancelled)
                finishPart(key, cctx.localNodeId(), err);
        }

        /**
         * @throws Exception If failed.
         */
        private void transfer() throws Exception {
            // The filter may be null, in which case every row is sent without being unmarshalled.
            CacheDrEntryFilter filter = sndCfg.getEntryFilter();

            AffinityTopologyVersion topVer = cctx.affinity().affinityTopologyVersion();

            Map<Byte, EntryBuffer> bufs = new HashMap<>();

            int cnt = 0;

            GridIterator<CacheDataRow> it = cctx.offheap().cacheIterator(cctx.cacheId(), true, false, topVer, null);

            while (it.hasNext() && !cancelled) {
                CacheDataRow row = it.next();

                long expireTime = row.expireTime();

                // For example, an eternal expire time keeps the TTL eternal, and expireTime 10,500
                // at now 10,000 gives a TTL of 500. An expire time already passed gives
                // CU.TTL_MINIMUM rather than zero or a negative value.
                long ttl = expireTime == CU.EXPIRE_TIME_ETERNAL ? CU.TTL_ETERNAL : Math.max(CU.TTL_MINIMUM, expireTime - U.currentTimeMillis());

                GridCacheRawVersionedEntry entry = new GridCacheRawVersionedEntry<>(row.key(), row.value(), ttl,
                    expireTime, row.version().conflictVersion());

                if (filter != null) {
                    // Unmarshalled only when a filter has to inspect the key and value.
                    entry.unmarshal(cctx.cacheObjectContext());

                    if (!filter.accept(new CacheDrEntryImpl<>(entry, cctx.cacheObjectContext())))
                        continue;
                }

                SerializedDrEntry e = serialize(entry);

                // Each data center ID from the entry versions gets its own buffer, created on
                // first use.
                bufs.computeIfAbsent(e.dcID(), k -> new EntryBuffer(cctx)).writeEntry(e);

                // cnt counts entries across all buffers. With a batch size of 3, the third entry
                // sends every buffer, and both the map and the counter start over.
                if (++cnt >= sndCfg.getBatchSendSize()) {
                    send(bufs);

                    bufs = new HashMap<>();
                    cnt = 0;
                }
            }

            // The final partial batch is sent unless the part was cancelled. When no row passes
            // the filter, nothing is sent.
            if (cnt > 0 && !cancelled)
                send(bufs);
        }

        /**
         * @param bufs Entry buffers.
         * @throws IgniteCheckedException If failed.
         */
        private void send(Map<Byte, EntryBuffer> bufs) throws IgniteCheckedException {
            // Blocks until the manager reports the batch result. Anything other than ACKNOWLEDGED
            // throws, which aborts the scan and becomes this part's error.
            CacheDrResultType res = mgr.fullStateTransferReplicate(key.dataCenterIds(), bufs, size -> () -> true,
                sync, key.id()).get();

            if (res != CacheDrResultType.ACKNOWLEDGED)
                throw new IgniteCheckedException("Full state transfer batch was not acknowledged: " + res);

            // Read once into a local so the value checked is the value slept on. Zero or a
            // negative throttle means no pause between batches.
            long throttle0 = throttle;

            if (throttle0 > 0)
                U.sleep(throttle0);
        }
    }
}
