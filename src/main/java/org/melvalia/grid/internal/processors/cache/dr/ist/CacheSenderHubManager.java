package org.melvalia.grid.internal.processors.cache.dr.ist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteInterruptedException;
import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.internal.managers.communication.GridIoManager;
import org.apache.ignite2.internal.managers.communication.GridMessageListener;
import org.apache.ignite2.internal.processors.cache.GridCacheContext;
import org.apache.ignite2.internal.util.GridBusyLock;
import org.apache.ignite2.internal.util.typedef.F;
import org.apache.ignite2.internal.util.typedef.internal.CU;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.apache.ignite2.lang.IgniteUuid;
import org.melvalia.grid.cache.dr.CacheDrSenderConfiguration;
import org.melvalia.grid.configuration.DrSenderConfiguration;
import org.melvalia.grid.configuration.GridGainConfiguration;
import org.melvalia.grid.dr.DrSenderLoadBalancingMode;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrMetrics;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrResultType;
import org.melvalia.grid.internal.processors.cache.dr.EntryBuffer;
import org.melvalia.grid.internal.processors.dr.DrProcessor;
import org.melvalia.grid.internal.processors.dr.DrSenderAttributes;
import org.melvalia.grid.internal.processors.dr.DrUtils;
import org.melvalia.grid.internal.processors.dr.messages.DrInternalRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrInternalRequestEntry;
import org.melvalia.grid.internal.processors.dr.messages.DrInternalResponse;
import org.jetbrains.annotations.Nullable;

/**
 * Sends cache DR batches to sender hubs and processes their responses.
 */
class CacheSenderHubManager {
    /** ID generator for batch requests. */
    private static final AtomicLong ID_GEN = new AtomicLong();

    /** Configuration. */
    private final GridGainConfiguration ggCfg;

    /** Sender configuration snapshot. */
    private final CacheDrSenderConfiguration sndCfg;

    /** Local sender node, if any. */
    private final DrSenderNode locSnd;

    /** Logger. */
    private final IgniteLogger log;

    /** Cache context. */
    private final GridCacheContext<?, ?> cctx;

    /** GG IO manager. */
    private final GridIoManager ioMgr;

    /** DR processor */
    private final DrProcessor drProc;

    /** Active sender nodes. */
    private final ConcurrentMap<UUID, DrSenderNode> sndNodes = new ConcurrentHashMap<>();

    /** Load balancer for active sender nodes. */
    private final LoadBalancer<DrSenderNode> loadBalancer;

    /** Request mappings. */
    private final ConcurrentMap<Long, BatchRequest> reqMap = new ConcurrentHashMap<>();

    /** Internal DR request topic. */
    private final Object topic;

    /** Metrics. */
    private final Supplier<CacheDrMetrics> metrics;

    /** Busy lock for graceful shutdown. */
    private final GridBusyLock busyLock;

    /** Permits for FST mode throttling. */
    private final Permit permits;

    /** Requests to resend, in case we were unable to send it initially. */
    private final Queue<Long> reqIdsToResend = new LinkedBlockingQueue<>();

    /** Resend scheduled indicator. */
    private final AtomicBoolean resendScheduled = new AtomicBoolean();

    /**
     * Bit set of DR centers that should be ignored.
     * Retrieved from node attributes and dynamically updated on topology changes.
     */
    private volatile BitSet ignoredDcs = new BitSet();

    /** Stopping flag. */
    private volatile boolean stopping;

    /**
     * Constructor.
     *
     * @param cctx Cache context.
     * @param ggCfg Grid GridGain configuration.
     * @param sndCfg Sender configuration.
     * @param drProc DR processor.
     * @param metrics Metrics.
     * @param bufSize Buffer size.
     */
    CacheSenderHubManager(GridCacheContext cctx, GridGainConfiguration ggCfg, CacheDrSenderConfiguration sndCfg,
                          DrProcessor drProc, Supplier<CacheDrMetrics> metrics, long bufSize) {
        Objects.nonNull(cctx);
        Objects.nonNull(ggCfg);
        Objects.nonNull(sndCfg);

        this.cctx = cctx;
        this.ggCfg = ggCfg;
        this.sndCfg = sndCfg;
        this.drProc = drProc;
        this.metrics = metrics;

        log = cctx.logger(CacheSenderHubManager.class);

        ioMgr = cctx.gridIO();

        topic = CU.replicationTopicReceive(cctx.name());

        permits = new Permit(bufSize);

        busyLock = new GridBusyLock();

        // The local sender is used only when it serves this cache or sender group and the
        // configuration prefers it.
        locSnd = hasLocalSender(cctx, sndCfg) && sndCfg.isPreferLocalSender() ?
            fromClusterNodeId(cctx.localNodeId()) :
            null;

        // Any mode other than DR_ROUND_ROBIN gets random balancing.
        loadBalancer = sndCfg.getLoadBalancingMode() == DrSenderLoadBalancingMode.DR_ROUND_ROBIN ?
            new LoadBalancer.RoundRobinBalancer() :
            new LoadBalancer.RandomBalancer();
    }

    /**
     * Check if local sender is available in this cache's group.
     *
     * @param cctx Cache context.
     * @param sndCfg Sender configuration.
     * @return {@code True} if local sender is available.
     */
    private boolean hasLocalSender(GridCacheContext cctx, CacheDrSenderConfiguration sndCfg) {
        DrSenderConfiguration sndHubCfg = ggCfg.getDrSenderConfiguration();

        if (sndHubCfg == null)
            return false;

        // In cache-name mode senders are matched by cache name, otherwise by sender group; the
        // assertions keep the two modes exclusive.
        if (ggCfg.isDrUseCacheNames()) {
            assert !F.isEmpty(sndHubCfg.getCacheNames());

            return Arrays.stream(sndHubCfg.getCacheNames())
                .anyMatch(s -> s.equals(cctx.name()));
        }
        else {
            assert F.isEmpty(sndHubCfg.getCacheNames()) : "cache names are not allowed.";

            // Might be null.
            String sndGrp = DrUtils.effectiveSenderGroup(sndCfg);

            // sndGrp may be null, and contains(null) then matches only a null group entry.
            return Arrays.asList(DrUtils.effectiveSenderGroups(sndHubCfg)).contains(sndGrp);
        }
    }

    /**
     * Check whether DC should be ignored.
     *
     * @param dcId DC ID.
     * @return {@code True} if it should be ignored.
     */
    public boolean shouldIgnoreDc(byte dcId) {
        // dcId must be non-negative; BitSet.get throws IndexOutOfBoundsException for a negative
        // index.
        return ignoredDcs.get(dcId);
    }

    /**
     * Check if node is a sender node given the configured constraints.
     *
     * @param node Cluster node to check.
     * @return Returns {@code true}, if node is a sender, otherwise returns {@code false}.
     */
    public boolean isSenderNode(ClusterNode node) {
        if (node.attribute("plugins.gg.replication.ist.snd.hub") == null)
            return false;

        if (ggCfg.isDrUseCacheNames()) {
            DrSenderAttributes attr = node.attribute("plugins.gg.replication.ist.snd.hub");
            // The attribute lists cache names in masked form, so the local name is masked before
            // comparing.
            String cacheName = CU.mask(cctx.name());

            return attr != null && attr.getCacheNames().stream().anyMatch(s -> s.equals(cacheName));
        }
        else {
            String[] sndGroups = node.attribute("plugins.gg.replication.ist.snd.groups");

            if (F.isEmpty(sndGroups))
                return false;

            // Might be null.
            String sndGrp = DrUtils.effectiveSenderGroup(sndCfg);

            return Arrays.asList(sndGroups).contains(sndGrp);
        }
    }

    /**
     * Get next sender node for load balancing.
     *
     * @return Sender node, if any.
     */
    @Nullable private DrSenderNode nextSender() {
        // When the local sender is preferred, remote senders are never used; an inactive local
        // sender yields null and the request waits for a resend.
        if (locSnd != null)
            return locSnd.active() ? locSnd : null;
        else {
            List<DrSenderNode> sndNodes = this.sndNodes.values()
                .stream()
                .filter(DrSenderNode::active)
                .collect(Collectors.toList());

            if (sndNodes.isEmpty())
                return null;

            return loadBalancer.apply(sndNodes);
        }
    }

    /**
     * Start serving DR requests.
     */
    public void startServingRequests() {
        if (log.isDebugEnabled())
            log.debug("Start DR batch manager: cache=" + cctx.name());

        ioMgr.addMessageListener(topic, new GridMessageListener() {
            @Override public void onMessage(UUID nodeId, Object msg, byte plc) {
                if (msg instanceof DrInternalResponse) {
                    if (log.isTraceEnabled())
                        log.trace("Received internal replication response message [sourceNodeId=" +
                            nodeId + ", msg=" + msg + ']');

                    // After stopServingRequests() has blocked the lock, responses are dropped.
                    if (!busyLock.enterBusy())
                        return;

                    DrInternalResponse resp = (DrInternalResponse)msg;

                    try {
                        resp.finishUnmarshal(cctx.marshaller(), U.resolveClassLoader(cctx.gridConfig()));

                        onResponse(nodeId, resp);
                    }
                    catch (IgniteCheckedException e) {
                        U.error(log, "Failed to unmarshal message (will ignore): " + msg, e);

                        BatchRequest batchReq;

                        // The response id is still used to fail the matching batch, so its
                        // listener is not left waiting.
                        if ((batchReq = reqMap.get(resp.id())) != null)
                            batchReq.complete(CacheDrResultType.FAILED, e);
                    }
                    finally {
                        busyLock.leaveBusy();
                    }
                }
                else
                    assert false : "Unexpected message type: " + msg;
            }
        });
    }

    /**
     * Send request to nodes with available resource.
     *
     * @param buffers Buffers to send.
     * @param lsnr Batch listener.
     */
    public void send(Map<Byte, EntryBuffer> buffers, DrBatchStateListener lsnr) {
        send(buffers, lsnr, DrUtils.FAKE_FST_ID, Collections.emptyList());
    }

    /**
     * Send request to nodes with available resource.
     *
     * @param buffers Buffers to send.
     * @param lsnr Batch listener.
     * @param fstId Full state transfer ID.
     * @param targetDCs Which DCs to replicate to.
     */
    public void send(Map<Byte, EntryBuffer> buffers, DrBatchStateListener lsnr, IgniteUuid fstId,
                     Collection<Byte> targetDCs) {
        // Building the request flushes and closes the buffers before the busy check, so they are
        // closed even when the manager is stopping.
        BatchRequest req = new BatchRequest(
            createInternalRequest(buffers, targetDCs, fstId),
            lsnr);

        if (!busyLock.enterBusy())
            return;

        try {
            while (true) {
                resend0();

                // Queued resends are drained before each permit attempt. Each attempt waits at
                // most 100 ms, and the loop retries until permits are granted or stopping is set.
                if (acquirePermit(req.size(), 100)) {
                    // Registered before sending so that a quick response finds the request in
                    // reqMap.
                    BatchRequest old = reqMap.put(req.id(), req);

                    assert old == null;

                    // On failure the id has already been queued by send(DrInternalRequest), so
                    // only a delayed retry needs scheduling.
                    if (!send(req.req))
                        scheduleResend();

                    break;
                }

                if (stopping)
                    break;
            }
        }
        finally {
            busyLock.leaveBusy();
        }
    }

    /**
     * Resend unconfirmed requests.
     */
    private void resend() {
        if (reqIdsToResend.isEmpty())
            return;

        if (busyLock.enterBusy()) {
            try {
                if (!resend0())
                    scheduleResend();
            }
            finally {
                busyLock.leaveBusy();
            }
        }
    }

    /**
     * Resend requests for repair.
     *
     * @return Whether all requests were resent.
     */
    private boolean resend0() {
        Long reqId;

        while (!stopping && ((reqId = reqIdsToResend.poll()) != null)) {
            BatchRequest req = reqMap.get(reqId);

            // The request was completed and removed since its id was queued.
            if (req == null) {
                // Confirmed.
                continue;
            }

            DrInternalRequest internalReq = req.req;

            // A confirmed request has no payload left to resend, so it is completed as IGNORED.
            if (internalReq == null) {
                req.complete(CacheDrResultType.IGNORED, null);

                continue;
            }

            // With no registered senders the batch is completed as IGNORED rather than retried.
            if (sndNodes.isEmpty()) {
                req.complete(CacheDrResultType.IGNORED, null);

                continue;
            }

            // send() has already queued this id again; the remaining ids stay queued for the next
            // pass.
            if (!send(internalReq))
                return false;
        }

        return true;
    }

    /**
     *  Schedule repair with delay.
     */
    private void scheduleResend() {
        if (resendScheduled.compareAndSet(false, true)) {
            cctx.time().schedule(
                () -> drProc.submit(() -> {
                    // The flag is cleared before resend() runs, so a failure during this pass can
                    // schedule another attempt instead of being dropped.
                    if (resendScheduled.compareAndSet(true, false))
                        resend();
                }),
                100, -1
            );
        }
    }

    /**
     * Send internal request to remote node.
     *
     * @param req Request.
     * @return {@code True} if sent.
     */
    private boolean send(DrInternalRequest req) {
        DrSenderNode node = nextSender();

        // With no sender available the id is queued, and the caller decides whether to schedule a
        // retry.
        if (node == null) {
            reqIdsToResend.add(req.id());

            return false;
        }

        try {
            node.send(req);

            metrics.get().onSenderCacheBatchSent(req.entryCount());

            return true;
        }
        catch (IgniteCheckedException e) {
            log.info("Unable to sent request to sender: reqId=" + req.id() + ", nodeId=" + node.id() +
                ", err=" + e);

            node.temporarilySwitchOff();

            // The id is queued for another attempt after the node has been switched off.
            reqIdsToResend.add(req.id());

            return false;
        }
    }

    /**
     * Acquire permits for FST mode.
     *
     * @param size Permits.
     * @param millis Timeout.
     * @return {@code True} if permits acquired.
     */
    private synchronized boolean acquirePermit(int size, long millis) {
        if (permits.acquire(size))
            return true;

        try {
            long start = U.currentTimeMillis();

            // wait() gives up this monitor so releasePermit() can enter and notifyAll(); it may
            // return before the timeout, and the elapsed time is reported as throttling either
            // way.
            wait(millis);

            long now = U.currentTimeMillis();
            long waitDuration = now - start;

            if (waitDuration > 0)
                metrics.get().onFstThrottling(waitDuration);

            return permits.acquire(size);
        }
        catch (InterruptedException e) {
            throw new IgniteInterruptedException(e);
        }
    }

    /**
     * Release permits for FST mode.
     *
     * @param size Permits.
     */
    private synchronized void releasePermit(int size) {
        permits.release(size);

        notifyAll();
    }

    /**
     * Register sender node for this cache.
     *
     * @param sndNode Sender.
     * @return {@code True} If the node was successfully registered, {@code false} otherwise.
     */
    boolean registerSender(ClusterNode sndNode) {
        // Re-resolved through discovery to use the node's current attributes; a node that has left
        // is not registered.
        sndNode = cctx.discovery().node(sndNode.id());

        if (sndNode == null)
            return false;

        assert isSenderNode(sndNode);

        // The local sender reuses the locSnd instance so that responses update the same object
        // nextSender() returns.
        DrSenderNode node = locSnd != null && sndNode.id().equals(locSnd.id()) ?
            locSnd :
            fromClusterNodeId(sndNode.id());

        // The ignored DC set comes from the first registered sender only; later senders do not
        // change it. A fresh BitSet is published through the volatile field so readers never see
        // it half filled.
        if (sndNodes.isEmpty()) {
            BitSet ignoredDcs = new BitSet();

            DrSenderAttributes attr = sndNode.attribute("plugins.gg.replication.ist.snd.hub");

            attr.getIgnoreList().forEach(ignoredDcs::set);

            this.ignoredDcs = ignoredDcs;
        }

        // A duplicate registration keeps the existing entry and returns false.
        if (sndNodes.putIfAbsent(node.id(), node) == null) {
            if (log.isDebugEnabled())
                log.debug("New sender registered: cache=" + cctx.name() + ", sndHubNode=" + sndNode.id());

            return true;
        }

        return false;
    }

    private DrSenderNode fromClusterNodeId(UUID nodeId) {
        return new DrSenderNode(ioMgr, cctx.time(), nodeId);
    }

    /**
     * Unregister sender node for this cache.
     *
     * @param sndNodeId Sender node ID.
     * @return Whether no senders are left.
     */
    boolean unregisterSender(UUID sndNodeId) {
        // Complete all outstanding requests of the removed sender as ignored.
        DrSenderNode node;

        if ((node = sndNodes.remove(sndNodeId)) != null) {
            if (log.isDebugEnabled())
                log.debug("Sender unregistered: cache=" + cctx.name() + ", sndHubNode=" + sndNodeId);

            // Outstanding requests of the removed sender complete as IGNORED, so their permits are
            // released.
            for (Long reqId : node.unprocessedRequests()) {
                BatchRequest req;

                if ((req = reqMap.get(reqId)) != null)
                    req.complete(CacheDrResultType.IGNORED, null);
            }
        }

        return sndNodes.isEmpty();
    }

    /**
     * @return Active senders' count.
     */
    public int sendersCnt() {
        return sndNodes.size();
    }

    /**
     * @return Queued keys count.
     */
    public int queuedKeysCount() {
        if (!busyLock.enterBusy())
            return 0;

        try {
            int cnt = 0;

            for (BatchRequest req : reqMap.values())
                cnt += req.entriesCount();

            return cnt;
        }
        finally {
            busyLock.leaveBusy();
        }
    }

    /**
     * @return Current count of batches waiting for acknowledge.
     */
    public int batchWaitingAcknowledgeCount() {
        return reqMap.size();
    }

    /**
     * Handle sender response.
     *
     * @param respondedNodeId Node id.
     * @param resp Response.
     */
    private void onResponse(UUID respondedNodeId, DrInternalResponse resp) {
        assert resp != null;

        BatchRequest batchReq = reqMap.get(resp.id());

        if (batchReq == null) {
            if (log.isDebugEnabled())
                log.debug("Got response for unknown DR request: req=" + resp.id() + ", code=" + resp.code() +
                    ", node=" + respondedNodeId);

            return;
        }

        DrSenderNode node = sndNodes.get(respondedNodeId);

        if (node != null)
            node.onResponse(resp);

        byte code = resp.code();

        // Code 1 asks for a resend, code 2 confirms receipt and keeps the request in reqMap until
        // a final response, and code 0 or any other code completes it.
        switch (code) {
            case 1:
                // Schedule resend.
                if (log.isTraceEnabled())
                    log.trace("Internal DR request rescheduled: req=" + resp.id() + ", node=" + respondedNodeId);

                // The request keeps its permit while waiting for the resend.
                reqIdsToResend.add(resp.id());

                scheduleResend();

                // Counted on every rejection, so a batch rejected several times is counted several
                // times.
                metrics.get().onSenderCacheBatchRejected(batchReq.entriesCount());

                break;

            case 2:
                // Confirm.
                if (log.isTraceEnabled())
                    log.trace("Internal DR request confirmation received: req=" + resp.id() + ", node=" + respondedNodeId);

                // Releases the permit and notifies onSent(); the request stays in reqMap until
                // completion.
                batchReq.confirm();

                break;

            default:
                if (code != 0)
                    log.warning("Internal DR response with unknown error code, consider delivery was successful: " +
                        code + "req=" + resp.id() + ", node=" + respondedNodeId);

                // A response carrying an error completes the batch as FAILED and passes that
                // error on.
                batchReq.complete(resp.error() == null ? CacheDrResultType.ACKNOWLEDGED : CacheDrResultType.FAILED, resp.error());

                break;
        }
    }

    /**
     * Create internal DR request from keys to be sent.
     *
     * @param entryBuffers Entry buffers.
     * @param targetDCs Which target DCs to replicate to.
     * @param fstId Full state transfer ID.
     * @return Internal request for replication.
     */
    private DrInternalRequest createInternalRequest(Map<Byte, EntryBuffer> entryBuffers, Collection<Byte> targetDCs,
                                                    IgniteUuid fstId) {
        List<DrInternalRequestEntry> reqEntries = new ArrayList<>(entryBuffers.size());
        int entriesCnt = 0;

        try {
            for (Map.Entry<Byte, EntryBuffer> e : entryBuffers.entrySet()) {
                EntryBuffer buf = e.getValue();

                // Flushed before getBytes() so the bytes include everything written to the buffer.
                buf.flush();

                reqEntries.add(new DrInternalRequestEntry(e.getKey(), buf.entriesCnt(), buf.getBytes(), buf.sizeBytes()));

                entriesCnt += buf.entriesCnt();
            }
        }
        finally {
            // This will close streams.
            for (EntryBuffer buf : entryBuffers.values())
                U.closeQuiet(buf);
        }

        // ID_GEN is static, so ids are unique across every manager in the JVM and start at 1.
        return new DrInternalRequest(
            ID_GEN.incrementAndGet(),
            cctx.name(),
            targetDCs,
            reqEntries,
            entriesCnt,
            fstId
        );
    }

    /**
     * Stop serving DR requests.
     */
    public void stopServingRequests() {
        // Stopping is set before blocking the busy lock so that the permit loop in send() and the
        // loop in resend0() exit and leave the lock; block() waits for every holder to leave.
        stopping = true;

        busyLock.block();

        if (log.isDebugEnabled())
            log.debug("Stop DR batch manager: cache=" + cctx.name());

        ioMgr.removeMessageListener(topic);

        // complete() removes entries from reqMap during this forEach, which ConcurrentHashMap
        // allows; the clear() below drops anything left.
        reqMap.forEach((k, f) -> f.complete(CacheDrResultType.IGNORED, null));

        reqMap.clear();
        reqIdsToResend.clear();

        sndNodes.values().forEach(DrSenderNode::clearUnprocessedRequests);
    }

    /**
     * Request details.
     */
    private class BatchRequest {
        /** Request ID. */
        private final long reqId;

        /** Request size in bytes. */
        private final int size;

        /** Contained entries. */
        private final int entryCnt;

        /** Batch sent listener. */
        private final DrBatchStateListener lsnr;

        /** Batch wrapper. Nullable. */
        private volatile DrInternalRequest req;

        /** Whether request is completed. */
        private final AtomicBoolean completed = new AtomicBoolean();

        /**
         * @param req Underlying internal request.
         * @param batchLsnr Batch listener.
         */
        private BatchRequest(DrInternalRequest req, DrBatchStateListener batchLsnr) {
            this.req = req;
            this.lsnr = batchLsnr;
            // The permit cost of a batch is the sum of its entries' data lengths, counted against
            // the bufSize budget given to Permit.
            this.size = req.entries()
                .parallelStream()
                .mapToInt(DrInternalRequestEntry::dataLength)
                .sum();
            this.entryCnt = req.entryCount();
            this.reqId = req.id();

            this.req.force(true);
        }

        /**
         * @return ID.
         */
        private long id() {
            return reqId;
        }

        /**
         * @return Entries count.
         */
        private int entriesCount() {
            return entryCnt;
        }

        /**
         * @return Batch size.
         */
        private int size() {
            return size;
        }

        /**
         * Confirm batch.
         */
        private void confirm() {
            // The null check under the monitor makes confirm() run once, so permits are released
            // once and onSent() fires once, whether a confirm response or complete() gets here
            // first.
            synchronized (this) {
                if (req == null)
                    return;

                req = null;

                releasePermit(size());
            }

            lsnr.onSent();
        }

        /**
         * Complete batch.
         *
         * @param resType Result type.
         * @param err Error, if any.
         */
        private void complete(CacheDrResultType resType, @Nullable Throwable err) {
            assert resType != null;

            // Guards against repeated completion from responses, unregistration and stop racing
            // each other; the listener and the metrics see one outcome only.
            if (completed.compareAndSet(false, true)) {
                BatchRequest old = reqMap.remove(reqId);

                // Releases the permit if no confirm response came earlier, so onSent() always runs
                // before onAcked() or onRejected().
                confirm();

                switch (resType) {
                    case ACKNOWLEDGED: {
                        // Req from queue.
                        assert old != null;

                        if (log.isDebugEnabled())
                            log.debug("Incremental DR batch acked: id=" + reqId);

                        lsnr.onAcked();

                        metrics.get().onSenderCacheBatchAcknowledged(entryCnt);

                        break;
                    }

                    case IGNORED:
                        if (log.isDebugEnabled())
                            log.debug("Internal DR request ignored: id=" + reqId);

                        lsnr.onRejected(null);

                        metrics.get().onSenderCacheBatchRejected(entryCnt);

                        break;

                    case FAILED:
                        log.info("Incremental DR batch failed, will retry: id=" + reqId);

                        lsnr.onRejected(err);

                        metrics.get().onSenderCacheBatchFailed(entryCnt);

                        break;
                }
            }
        }
    }

    /**
     * Metaphore permit for FST mode throttling.
     */
    private static class Permit {
        /** Max permits available. */
        private final long maxPermits;

        /** Currently available permits. */
        private long permits;

        /**
         * Constructor.
         *
         * @param permits Permits.
         */
        private Permit(long permits) {
            this.permits = permits;

            maxPermits = permits;
        }

        /**
         * Acquire permits if any.
         *
         * @param cnt Permits to acquire.
         * @return {@code True} if acquired.
         */
        synchronized boolean acquire(int cnt) {
            // A batch larger than the free permits is let through only when nothing is outstanding
            // (permits still equal maxPermits), so one oversized batch can never block forever.
            // Example: maxPermits 1000, batch 1500: 1000 - 1500 leaves -500, and releasing 1500
            // restores 1000.
            if (permits < cnt) {
                if (permits < maxPermits)
                    return false;
            }

            permits -= cnt;

            return true;
        }

        /**
         * Release permits.
         *
         * @param cnt How many to release.
         */
        synchronized void release(int cnt) {
            permits += cnt;

            // More permits released than were acquired would break this bound.
            assert permits <= maxPermits;
        }
    }
}
