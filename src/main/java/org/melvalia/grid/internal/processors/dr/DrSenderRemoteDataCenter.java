/*
 * Replicates batches from this data center's sender store to one remote data center, spreading
 * them across one node object per distinct receiver address. The store listener, node connects,
 * acknowledgements and rejects all mark data as available and submit one shared poll task to the
 * sender hub. The task reads batches through a store cursor into the waiting deque, gated by a
 * semaphore whose permits bound the number of unacknowledged batches. It then hands each batch to
 * a connected node picked by round-robin or random balancing. A volatile state moves between
 * CONNECTING, ONLINE, PAUSED and OFFLINE under stateLock, and batches are read and handed out only
 * while it is ONLINE.
 */
package org.melvalia.grid.internal.processors.dr;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.cache.configuration.Factory;
import javax.net.ssl.SSLContext;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteException;
import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.configuration.IgniteConfiguration;
import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.util.future.GridCompoundIdentityFuture;
import org.apache.ignite2.internal.util.lang.GridTuple4;
import org.apache.ignite2.internal.util.nio.GridNioServer;
import org.apache.ignite2.internal.util.tostring.GridToStringExclude;
import org.apache.ignite2.internal.util.typedef.F;
import org.apache.ignite2.internal.util.typedef.X;
import org.apache.ignite2.internal.util.typedef.internal.LT;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.apache.ignite2.lang.IgniteUuid;
import org.melvalia.grid.configuration.DrReceiverConfiguration;
import org.melvalia.grid.dr.DrReceiverLoadBalancingMode;
import org.melvalia.grid.dr.DrSenderConnection;
import org.melvalia.grid.dr.DrSenderConnectionConfiguration;
import org.melvalia.grid.dr.DrSenderConnectionState;
import org.melvalia.grid.dr.store.DrSenderStore;
import org.melvalia.grid.dr.store.DrSenderStoreCorruptedException;
import org.melvalia.grid.dr.store.DrSenderStoreCursor;
import org.melvalia.grid.dr.store.DrSenderStoreCursorClosedException;
import org.melvalia.grid.dr.store.DrSenderStoreEntry;
import org.melvalia.grid.events.DrRemoteDcNodeEvent;
import org.melvalia.grid.events.DrRemoteDcReplicationEvent;
import org.melvalia.grid.events.DrSenderUpdateEvent;
import org.melvalia.grid.events.DrStoreEvent;
import org.melvalia.grid.events.DrUpdateEntry;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalMessage;
import org.melvalia.grid.internal.processors.dr.store.DrMetadataAwareStore;
import org.melvalia.grid.internal.processors.dr.store.DrStoreManager;
import org.melvalia.grid.internal.processors.dr.store.StoreListener;
import org.jetbrains.annotations.Nullable;

/**
 * Sender hub connection to a remote data center.
 */
public class DrSenderRemoteDataCenter implements DrSenderConnection, StoreListener {
    /** */
    @GridToStringExclude
    private final GridKernalContext ctx;

    /** */
    @GridToStringExclude
    private final IgniteLogger log;

    /** Connection configuration. */
    @GridToStringExclude
    private final DrSenderConnectionConfiguration connCfg;

    /** DR processor. */
    @GridToStringExclude
    private final DrProcessor proc;

    /** Target data center ID, same as the connection configuration data center ID. */
    private final byte dataCenterId;

    /** */
    private final Collection<Byte> ignoreList;

    /** */
    private final boolean awaitAck;

    /** */
    private final DrReceiverLoadBalancingMode rcvHubLoadBalancingMode;

    /** */
    private final List<DrSenderRemoteDataCenterNode> nodes;

    /** */
    @GridToStringExclude
    private final Semaphore queueSem;

    /** */
    @GridToStringExclude
    private final DrMetadataAwareStore store;

    /** */
    @GridToStringExclude
    private final DrStoreManager storeMgr;

    /** */
    @GridToStringExclude
    private final ConcurrentLinkedDeque<DrSenderRequest> waiting = new ConcurrentLinkedDeque<>();

    /** */
    private final Lock stateLock = new ReentrantLock();

    /** */
    private final boolean isGlobalStore;

    /** */
    private final int maxQueueSize;

    /** */
    private final PollBatchesFromStore pollTask = new PollBatchesFromStore();

    /** */
    private volatile DataCenterState state = DataCenterState.CONNECTING;

    /**
     * Number of remote receiver data center nodes currently connected.
     */
    @GridToStringExclude
    private int connNodeCnt;

    /** */
    @GridToStringExclude
    private volatile DrSenderStoreCursor storeCursor;

    /** */
    @GridToStringExclude
    private int lastNodeIdx;

    /** */
    private boolean dataAvailableFlag = true;

    /** */
    private boolean dataProcessingScheduled;

    /**
     * @param ctx Grid kernal context.
     * @param proc DR processor.
     * @param connCfg Connection configuration.
     * @param storeMgr Store manager.
     *
     * @throws IgniteCheckedException In case of error.
     */
    DrSenderRemoteDataCenter(GridKernalContext ctx,
        DrProcessor proc,
        DrSenderConnectionConfiguration connCfg,
        DrStoreManager storeMgr) throws IgniteCheckedException {
        // All four arguments must be non-null, but only assertions check this; the fields set
        // below depend on every one of them.
        assert proc != null;
        assert connCfg != null;
        assert storeMgr != null;
        assert ctx != null;

        this.proc = proc;
        this.ctx = ctx;
        this.storeMgr = storeMgr;
        this.isGlobalStore = storeMgr.isGlobalStore();

        log = proc.context().log(DrSenderRemoteDataCenter.class);
        this.connCfg = connCfg;

        // Each permit stands for one batch read from the store and not yet acknowledged. For
        // example, with a size of 3 the fourth tryAcquire in pollBatchesFromStore fails until
        // onResponse returns a permit.
        maxQueueSize = proc.ggConfig().getDrSenderConfiguration().getMaxQueueSize();
        queueSem = maxQueueSize > 0 ? new Semaphore(maxQueueSize) : null;

        assert maxQueueSize > 0;

        dataCenterId = connCfg.getDataCenterId();

        store = storeMgr.getStore(dataCenterId);

        // The ignore list always holds the target data center's own ID as well as the configured
        // ignored IDs.
        ignoreList = createIgnoreList(connCfg);
        awaitAck = connCfg.isAwaitAcknowledge();
        rcvHubLoadBalancingMode = connCfg.getLoadBalancingMode();

        // The list is built once and never changes, so the positions kept in lastNodeIdx stay
        // valid for round-robin balancing.
        nodes = Collections.unmodifiableList(createRemoteDCNodes(proc, connCfg));

        // Registers this object as the StoreListener for the target data center, which is how
        // onBatchAdded can wake polling.
        storeMgr.subscribeToDcUpdates(dataCenterId, this);

        // Metadata changes reported by the store go to every node, and each node decides for
        // itself whether to send them.
        store.setDrMetadataListener(this::distributeMeta);
    }

    /**
     * @param proc DR processor.
     * @param connCfg Connection configuration.
     * @throws IgniteCheckedException In case of error.
     */
    private List<DrSenderRemoteDataCenterNode> createRemoteDCNodes(
        DrProcessor proc,
        DrSenderConnectionConfiguration connCfg) throws IgniteCheckedException {
        // Every node shares the same list of local bind addresses and gets one remote address, in
        // the order the set yields them.
        List<SocketAddress> locAddrs = createLocalAddress(proc.config(), connCfg);
        Collection<InetSocketAddress> rmtAddrs = createRemoteAddresses(connCfg);

        List<DrSenderRemoteDataCenterNode> nodes = new ArrayList<>(rmtAddrs.size());

        for (InetSocketAddress addr : rmtAddrs)
            nodes.add(new DrSenderRemoteDataCenterNode(proc, this, locAddrs, addr));

        return nodes;
    }

    /**
     * @param cfg Node configuration.
     * @param connCfg Connection configuration.
     * @return Local socket addresses.
     * @throws IgniteCheckedException In case of error.
     */
    private static List<SocketAddress> createLocalAddress(IgniteConfiguration cfg,
        DrSenderConnectionConfiguration connCfg) throws IgniteCheckedException {
        // The outbound address takes precedence over the outbound host, and the node's own local
        // host is used only when both are null.
        String addrStr = connCfg.getLocalOutboundAddress() != null ?
            connCfg.getLocalOutboundAddress() : connCfg.getLocalOutboundHost();

        if (addrStr == null)
            addrStr = cfg.getLocalHost();

        Address addr = parseAddress(addrStr);

        List<SocketAddress> res = new ArrayList<>();

        String hostStr = null;

        try {
            int loPort = 0, hiPort = 0;

            if (addr != null) {
                loPort = addr.loPort;
                // A hiPort of 0 means no range was given, so the loop below runs once for loPort.
                // For example, "h:4000" gives one address on port 4000, and "h:4000..4002" gives
                // ports 4000, 4001 and 4002.
                hiPort = addr.hiPort != 0 ? addr.hiPort : addr.loPort;

                hostStr = addr.host;
            }

            // With no host string, the local host is resolved instead, and with no address at all
            // the result is a single address on port 0. If hiPort is below loPort the loop does
            // not run and the list is empty.
            InetAddress inetAddr = hostStr != null ? InetAddress.getByName(hostStr) : U.getLocalHost();

            for (int i = loPort; i <= hiPort; i++)
                res.add(new InetSocketAddress(inetAddr, i));

            return res;
        }
        catch (IOException e) {
            // A host that cannot be resolved raises UnknownHostException, an IOException, and is
            // rethrown as a checked exception naming the host.
            throw new IgniteCheckedException("DR sender hub configuration parameter 'localHost' cannot be resolved " +
                "to local address: " + hostStr, e);
        }
    }

    /**
     * @param addrStr Address string in form 'host', 'host:port' or 'host:fromPort..toPort'. Can be null.
     * @return Address or null if input value is null.
     */
    @Nullable private static Address parseAddress(@Nullable String addrStr) {
        // Only the first two colon-separated tokens are read. Ports are parsed with
        // Integer.parseInt, so a non-numeric port throws NumberFormatException. Without a colon,
        // both ports stay 0.
        if (addrStr == null)
            return null;

        int loPort = 0, hiPort = 0;

        String host;

        if (addrStr.contains(":")) {
            StringTokenizer tokenizer = new StringTokenizer(addrStr, ":");

            host = tokenizer.nextToken();

            String portStr = tokenizer.nextToken();

            String dots = "..";

            // A port string such as "7000..7005" gives loPort 7000 and hiPort 7005. A single port
            // leaves hiPort at 0.
            if (portStr.contains(dots)) {
                // Range
                loPort = Integer.parseInt(portStr.substring(0, portStr.indexOf(dots)));
                hiPort = Integer.parseInt(portStr.substring(portStr.indexOf(dots) + dots.length()));
            }
            else
                loPort = Integer.parseInt(portStr);

        }
        else
            host = addrStr;

        return new Address(loPort, hiPort, host);
    }

    /**
     * @param connCfg Connection configuration.
     * @return Addresses of receiver data center hub from which the sender connects to.
     */
    private static Collection<InetSocketAddress> createRemoteAddresses(DrSenderConnectionConfiguration connCfg) {
        // Create set and copy key addresses to save them unique.
        Collection<InetSocketAddress> res = new LinkedHashSet<>();

        // The LinkedHashSet keeps the first-seen order and drops equal addresses, so listing
        // "h:5000" twice creates only one node. The InetSocketAddress constructor tries to resolve
        // each host name.
        for (String addrStr : connCfg.getReceiverAddresses())
        {
            // To skip malformed addresses ending with ':'
            if(addrStr.endsWith(":"))
                addrStr = addrStr.substring(0, addrStr.length() - 1);

            InetSocketAddress addr;

            // Get host and port
            if (addrStr.indexOf(':') >= 0) {
                StringTokenizer st = new StringTokenizer(addrStr, ":");

                String hostname = st.nextToken();
                int port = Integer.parseInt(st.nextToken());

                addr = new InetSocketAddress(hostname, port);
            }
            else
                addr = new InetSocketAddress(addrStr, DrReceiverConfiguration.DFLT_PORT);

            res.add(addr);
        }

        return res;
    }

    /**
     * @param connCfg Connection configuration.
     * @return IDs of data centers to be ignored.
     */
    private static Collection<Byte> createIgnoreList(DrSenderConnectionConfiguration connCfg) {
        // The TreeSet keeps the IDs sorted and unique. For example, target 2 with ignored IDs {3,
        // 2} gives {2, 3}.
        Collection<Byte> res = new TreeSet<>();

        res.add(connCfg.getDataCenterId());

        if (!F.isEmpty(connCfg.getIgnoredDataCenterIds()))
            for (byte ignoredDataCenter : connCfg.getIgnoredDataCenterIds())
                res.add(ignoredDataCenter);

        return res;
    }

    /**
     * Establishes connections to all nodes of remote data center.
     *
     * @param srv NIO server.
     * @param scheduler Health check scheduler.
     */
    public void start(GridNioServer<DrExternalMessage> srv, DrSenderHealthCheckScheduler scheduler) {
        // Every node is started with the same NIO server and health check scheduler.
        for (DrSenderRemoteDataCenterNode node : nodes)
            node.start(srv, scheduler);
    }

    /**
     * Starts/resumes data transfer.
     */
    public void resume() {
        // Resuming only asks each node to connect. The state becomes ONLINE later, in
        // onNodeConnect, once a node actually connects.
        stateLock.lock();

        try {
            for (DrSenderRemoteDataCenterNode node : nodes)
                node.connect();

            if (ctx.event().isRecordable(1030)) {
                DrRemoteDcReplicationEvent evt = new DrRemoteDcReplicationEvent(ctx.discovery().localNode(),
                    "Replication to remote DC has been resumed.",
                    1030,
                    dataCenterId);

                ctx.event().record(evt);
            }
        }
        finally {
            stateLock.unlock();
        }
    }

    /**
     * @return Available permits.
     */
    int availablePermits() {
        // Reports Integer.MAX_VALUE when no semaphore was created.
        return queueSem == null ? Integer.MAX_VALUE : queueSem.availablePermits();
    }

    /**
     * Pauses data transfer.
     */
    public void pause() {
        // Setting PAUSED first makes pollBatchesFromStore return early and makes nextBalancedNode
        // return null. The compound future collects each node's pause future, and markInitialized
        // is called only after all of them are added, so get waits for every node.
        GridCompoundIdentityFuture<Void> fut = new GridCompoundIdentityFuture<>();

        stateLock.lock();

        try {
            state = DataCenterState.PAUSED;

            for (DrSenderRemoteDataCenterNode node : nodes)
                fut.add(node.pause());

            fut.markInitialized();
        }
        finally {
            stateLock.unlock();
        }

        // Waited for without the lock: the nodes pause on the hub's worker, which takes the lock
        // when a handshake queued before the pause completes.
        try {
            fut.get();
        }
        catch (Exception ex) {
            U.warn(log, "Error during waiting for data center node become paused: " + ex);

            // On failure the state stays PAUSED and the caller gets an unchecked exception.
            throw new IgniteException(ex);
        }

        stateLock.lock();

        try {
            // Such a handshake may have set ONLINE meanwhile; every node is paused now.
            state = DataCenterState.PAUSED;

            if (ctx.event().isRecordable(1029)) {
                DrRemoteDcReplicationEvent evt = new DrRemoteDcReplicationEvent(ctx.discovery().localNode(),
                    "Replication to remote DC has been paused.",
                    1029,
                    dataCenterId);

                ctx.event().record(evt);
            }
        }
        finally {
            stateLock.unlock();
        }
    }

    /**
     * Closes connections to all nodes of remote data center.
     */
    void stop() {
        // Unsubscribing comes first so the store stops calling onBatchAdded during shutdown.
        // Errors from closing the cursor or stopping a node are only logged, so the remaining
        // nodes are still stopped and the state still ends OFFLINE.
        storeMgr.unsubscribeFromDcUpdates(dataCenterId, this);

        if (storeCursor != null) {
            try {
                storeCursor.close();
            }
            catch (Exception e) {
                U.warn(log, "Error closing store cursor: " + e);
            }
        }

        for (DrSenderRemoteDataCenterNode node : nodes) {
            try {
                node.stop();
            }
            catch (Exception e) {
                U.warn(log, "Error closing store cursor: " + e);
            }
        }

        state = DataCenterState.OFFLINE;
    }

    /**
     * Prints memory stats.
     */
    void printMemoryStats() {
        X.println(">>>");
        X.println(">>> DR remote data center memory stats [rmtDataCenter=" + this + ']');

        for (DrSenderRemoteDataCenterNode node : nodes)
            node.printMemoryStats();
    }

    /** */
    public class PollBatchesFromStore implements Runnable {
        /** {@inheritDoc} */
        @Override public void run() {
            // One instance, pollTask, is reused for every submission to the sender hub.
            pollBatchesFromStore();
        }
    }

    /**
     * Fills outbound buffer by sending requests both from backup queue and data store.
     */
    void pollBatchesFromStore() {
        boolean dataAvailableFlag0;

        // Clearing dataProcessingScheduled lets a later trySubmitPollTask queue another run. If
        // the state is not ONLINE, the method returns before touching dataAvailableFlag, so a
        // later onNodeConnect still sees the pending data.
        synchronized (this) {
            dataProcessingScheduled = false;

            if (state != DataCenterState.ONLINE)
                return;

            // The flag is read and cleared together, so a batch that is signalled while the store
            // is being drained sets it again and causes another pass.
            dataAvailableFlag0 = dataAvailableFlag;
            dataAvailableFlag = false;
        }

        boolean storeEmpty = false;

        // Each iteration takes one permit before reading a batch. The permit stays with the batch
        // until onResponse, and is returned at once when the store is empty or the cursor closes.
        // For example, with 2 permits free and 5 stored batches, two batches reach the waiting
        // deque, the third tryAcquire fails, and the loop ends with storeEmpty still false.
        if (dataAvailableFlag0) {
            try {
                while (true) {
                    // The cursor is created lazily, and again after reset, a read failure or a
                    // closed-cursor exception has discarded it.
                    if (storeCursor == null)
                        storeCursor = createCursor();

                    if (!queueSem.tryAcquire()) {
                        if (log.isDebugEnabled()) {
                            LT.info(log,
                                "Sender hub outbound queue for the target data center is full, stopped draining the store until the " +
                                    "receiver acknowledges pending batches and frees queue slots [targetDcId=" + dataCenterId +
                                    ", maxQueueSize=" + maxQueueSize + ']');
                        }

                        // Replication queue is full.
                        break;
                    }

                    try {
                        // A null entry means the cursor has nothing more to read, so the store is
                        // treated as empty.
                        DrSenderStoreEntry storeEntry = storeCursor.next();

                        if (storeEntry != null) {
                            // The header is decoded from the entry's bytes and gives the request
                            // ID, the cache name and two integer fields, which must both be
                            // present.
                            GridTuple4<IgniteUuid, String, Integer, Integer> hdr =
                                DrUtils.batchRequestHeader(storeEntry.data());

                            assert hdr.get3() != null;
                            assert hdr.get4() != null;

                            DrSenderRequest sndReq = new DrSenderRequest(hdr.get1(),
                                storeEntry,
                                hdr.get2(),
                                hdr.get3(),
                                hdr.get4());

                            if (log.isTraceEnabled()) {
                                log.trace("A DR batch has been taken from a store [cacheName=" + sndReq.cacheName() +
                                    ", reqId=" + sndReq.id() +
                                    ", targetDcId=" + dataCenterId +
                                    ", entriesNum=" + sndReq.entryCount() +
                                    ", dataLen=" + sndReq.byteCount() +
                                    ", fstId=" + storeEntry.stateTransferId() + ']');
                            }

                            // New batches go to the tail. distributeWaitingBatches puts unsent
                            // batches back at the head, so the order is kept.
                            waiting.addLast(sndReq);
                        }
                        else {
                            if (log.isDebugEnabled()) {
                                LT.info(log,
                                    "Store is empty [targetDcId=" + dataCenterId + ']');
                            }

                            storeEmpty = true;

                            queueSem.release();

                            break;
                        }
                    }
                    catch (DrSenderStoreCursorClosedException e) {
                        // Cursor became invalid during iteration, we need to get a new one.
                        storeCursor = null;

                        // No batch was taken, so the permit is returned and the loop retries with
                        // a new cursor.
                        queueSem.release();
                    }
                }
            }
            catch (IgniteCheckedException e) {
                // On a read failure, a corrupted store is reported as an event, and the cursor is
                // closed and dropped so that any later poll opens a new one. The exception then
                // propagates to the hub's executor. dataAvailableFlag was cleared above and
                // distribution is skipped, so this path does not schedule another poll;
                // onBatchAdded or onReject must set the flag again first.
                if (e instanceof DrSenderStoreCorruptedException)
                    recordStoreCorruptedEvt();

                // Read error, break the loop and let exception propagate.
                if (storeCursor != null) {
                    try {
                        storeCursor.close();
                    }
                    catch (Exception closeErr) {
                        U.warn(log, "Error closing store cursor: " + closeErr);
                    }

                    storeCursor = null;
                }

                U.error(log, "Failed to read data from store, sender hub has stopped accepting requests. " +
                    "Full state transfer is needed.", e);

                throw new IgniteException(e);
            }
        }

        // Distribution runs even when no store read happened, so batches returned by onReject are
        // still sent.
        distributeWaitingBatches();

        // If the drain stopped for any reason other than an empty store, such as a full queue, the
        // flag is set again and the task resubmits itself. After an empty store, the flag keeps
        // whatever onBatchAdded set in the meantime.
        synchronized (this) {
            if (!storeEmpty)
                dataAvailableFlag = true;

            if (dataAvailableFlag)
                trySubmitPollTask();
        }
    }

    /**
     * @return Cursor to fetch updates from store.
     * @throws IgniteCheckedException In case of error.
     */
    private DrSenderStoreCursor createCursor() throws IgniteCheckedException {
        return storeMgr.createCursor(dataCenterId);
    }

    /**
     * @param meta Metadata holder.
     */
    private void distributeMeta(DrSenderMetadataHolder meta) {
        // Called by the store's metadata listener; every node receives the holder.
        for (int i = 0; i < nodes.size(); i++) {
            DrSenderRemoteDataCenterNode n = nodes.get(i);

            n.sendMetaIfNeeded(meta);
        }
    }

    /**
     * Distributes waiting entries to all nodes.
     */
    private void distributeWaitingBatches() {
        // Batches are taken from the head. If nextBalancedNode returns null, because the state is
        // not ONLINE or no node is connected, the batch goes back to the head and keeps its
        // permit.
        if (waiting.isEmpty())
            return; // Nothing to do.

        DrSenderRequest entry;

        while ((entry = waiting.poll()) != null) {
            DrSenderRemoteDataCenterNode node = nextBalancedNode();

            if (node != null)
                node.enqueueOutMessage(entry);
            else {
                if (log.isDebugEnabled())
                    log.debug("Failed to send outgoing message since no sender node available.");

                // No available sender node, put back and break the loop.
                waiting.addFirst(entry);

                break;
            }
        }

        // Every node, including one that got no batch here, is asked to send pending metadata (the
        // null argument) and then to flush its queued requests.
        for (DrSenderRemoteDataCenterNode node : nodes) {
            node.sendMetaIfNeeded(null);

            node.sendRequests();
        }
    }

    /**
     * @see StoreListener#onBatchAdded().
     */
    @Override public void onBatchAdded() {
        // A poll is scheduled only when the flag changes from false to true. When the flag is
        // already true, nothing happens here; onNodeConnect, onResponse and the end of
        // pollBatchesFromStore schedule polling when they see a true flag.
        synchronized (this) {
            if (!dataAvailableFlag) {
                dataAvailableFlag = true;

                trySubmitPollTask();
            }
        }
    }

    /**
     * Submits poll task if no task is scheduled already.
     */
    private void trySubmitPollTask() {
        // Callers must hold this object's monitor. dataProcessingScheduled allows at most one
        // submission that has not yet started, and the flag is cleared when that run begins.
        assert Thread.holdsLock(this);

        if (!dataProcessingScheduled) {
            proc.senderHub().submit(pollTask);

            dataProcessingScheduled = true;
        }
    }

    /**
     * Resets data transmission.
     */
    void reset() {
        // Dropping the waiting batches and the cursor makes the next poll read through a new
        // cursor.
        waiting.clear();

        if (storeCursor != null) {
            try {
                storeCursor.close();
            }
            catch (Exception e) {
                U.warn(log, "Error closing store cursor: " + e);
            }

            storeCursor = null;
        }

        // Draining and then releasing maxQueueSize restores the full permit count whatever is
        // still outstanding. For example, with 3 of 5 permits held, the drain takes 2, the release
        // adds 5, and 5 are available.
        if (queueSem != null) {
            queueSem.drainPermits();

            queueSem.release(maxQueueSize);
        }
    }

    /**
     * @param id Message ID.
     * @param req Sender request.
     */
    void onResponse(IgniteUuid id, DrSenderRequest req) {
        // The ID must match the request's own ID. The store entry is acknowledged for this data
        // center before its permit is returned.
        assert req != null;
        assert F.eq(id, req.id());

        req.storeEntry().acknowledge(dataCenterId);

        if (queueSem != null) {
            queueSem.release();

            // A freed permit may unblock a drain that stopped on a full queue, so a poll is
            // scheduled if data is flagged.
            synchronized (this) {
                if (dataAvailableFlag)
                    trySubmitPollTask();
            }
        }
    }

    /**
     * Handles batch processing reject.
     *
     * @param req Sender request.
     */
    void onReject(DrSenderRequest req) {
        // The rejected batch goes back to the tail of the waiting deque and keeps its permit,
        // since it will be sent again.
        waiting.add(req);

        // The batch's entries are unmarshalled only when this event type is recordable.
        if (proc.kernalContext().event().isRecordable(1046)) {
            List<DrUpdateEntry> entries = DrUtils.unmarshalDrEntries(
                log, proc.kernalContext(), req);

            proc.kernalContext().event().record(new DrSenderUpdateEvent(
                proc.kernalContext().discovery().localNode(),
                1046, "DR sender update failed",
                req.id(), null, dataCenterId, proc.ggConfig().getDataCenterId(), req.cacheName(),
                entries));
        }

        // The failure metrics use the entry count, the byte length of the data and whether the
        // batch belongs to a full state transfer.
        proc.metrics().onSenderHubBatchFailed(dataCenterId, req.cacheName(), req.entryCount(),
            req.data().length, DrUtils.isFullStateTransfer(req.storeEntry().stateTransferId()));

        // Setting the flag and scheduling a poll makes distributeWaitingBatches resend the
        // rejected batch.
        synchronized (this) {
            dataAvailableFlag = true;

            trySubmitPollTask();
        }
    }

    /**
     * Handles node connect event.
     *
     * @param rmtNode Remote node.
     */
    void onNodeConnect(DrSenderRemoteDataCenterNode rmtNode) {
        // The count and event come first. The first connection after any other state switches to
        // ONLINE and starts polling if data is flagged. This object's monitor is taken while
        // stateLock is already held.
        connNodeCnt++;

        recordRemoteDcNodeEvt(1020, rmtNode.rmtAddr());

        stateLock.lock();

        try {
            if (state != DataCenterState.ONLINE) {
                state = DataCenterState.ONLINE;

                if (log.isInfoEnabled())
                    log.info("Remote data center switched to online mode: " + this);

                synchronized (this) {
                    if (dataAvailableFlag)
                        trySubmitPollTask();
                }
            }
        }
        finally {
            stateLock.unlock();
        }
    }

    /**
     * Handles node disconnect event.
     *
     * @param rmtNode Remote node.
     * @param decrement Whether number of currently connected nodes should be decremented.
     */
    void onNodeDisconnect(DrSenderRemoteDataCenterNode rmtNode, boolean decrement) {
        // Passing decrement as false re-evaluates the state without changing the count or
        // recording an event. Nothing happens while any node is still counted, or when the state
        // is already OFFLINE or PAUSED.
        if (decrement) {
            connNodeCnt--;

            recordRemoteDcNodeEvt(1021, rmtNode.rmtAddr());
        }

        if (connNodeCnt == 0) {
            if (state != DataCenterState.OFFLINE && state != DataCenterState.PAUSED) {
                boolean offline = true;

                // The data center goes OFFLINE only if every node is crashed or paused. For
                // example, with three nodes where one is neither, the state moves from ONLINE to
                // CONNECTING instead.
                for (DrSenderRemoteDataCenterNode node : nodes) {
                    if (!node.isCrashed() && !node.isPaused()) {
                        offline = false;

                        break;
                    }
                }

                if (offline) {
                    stateLock.lock();

                    try {
                        state = DataCenterState.OFFLINE;

                        // Going offline drops the waiting batches and the cursor and restores
                        // every permit.
                        reset();
                    }
                    finally {
                        stateLock.unlock();
                    }

                    U.warn(log, "Replica switched to offline mode: " + this);
                }
                else {
                    if (state == DataCenterState.ONLINE) {
                        state = DataCenterState.CONNECTING;

                        if (log.isInfoEnabled())
                            log.info("Remote data center switched to connecting mode: " + this);
                    }
                }
            }
        }
    }

    /**
     * @param type Event type.
     * @param rmtAddr Remote peer address.
     */
    private void recordRemoteDcNodeEvt(int type, InetSocketAddress rmtAddr) {
        // Nothing is built unless the event type is user-recordable. The event carries
        // connNodeCnt, which callers have already updated.
        if (!ctx.event().isUserRecordable(type))
            return;

        ClusterNode node = ctx.discovery().localNode();

        String msg = null;

        switch (type) {
            case 1020:
                msg = "DC receiver connected.";
                break;

            case 1021:
                msg = "DC receiver disconnected";
                break;

            default:
                assert(false) : "Unsupported event type " + type;
        }

        ctx.event().record(new DrRemoteDcNodeEvent(node, msg, type, rmtAddr, dataCenterId, connNodeCnt));
    }

    /**
     * Records store corrupted event.
     */
    private void recordStoreCorruptedEvt() {
        // The event has a null data center ID when the store is global, and the target ID
        // otherwise.
        ClusterNode node = ctx.discovery().localNode();

        if (ctx.event().isUserRecordable(1027))
            ctx.event().record(new DrStoreEvent(node, "Store corrupted.",
                1027,
                isGlobalStore ? null : dataCenterId));
    }

    /**
     * @return Next balanced node.
     */
    @Nullable private DrSenderRemoteDataCenterNode nextBalancedNode() {
        // Returns null outside ONLINE. With a single node, that node is returned only while it is
        // connected.
        if (state != DataCenterState.ONLINE)
            return null;

        if (nodes.size() == 1)
            return nodes.get(0).isConnected() ? nodes.get(0) : null;

        switch (rcvHubLoadBalancingMode) {
            case DR_ROUND_ROBIN: {
                int size = nodes.size();
                assert size > 0;

                // The scan starts after the last chosen node, wraps to 0 and stops after one full
                // lap. For example, with 3 nodes, lastNodeIdx 1 and only node 0 connected, it
                // checks node 2, then node 0, and returns node 0 with lastNodeIdx set to 0. With
                // no node connected it checks 2, 0 and 1, reaches stopIdx and returns null.
                int stopIdx = lastNodeIdx;

                while (true) {
                    lastNodeIdx = lastNodeIdx < size - 1 ? lastNodeIdx + 1 : 0;

                    DrSenderRemoteDataCenterNode node = nodes.get(lastNodeIdx);

                    if (node.isConnected())
                        return node;

                    if (lastNodeIdx == stopIdx)
                        break; // Stop condition.
                }

                break;
            }

            default: {
                assert rcvHubLoadBalancingMode == DrReceiverLoadBalancingMode.DR_RANDOM;

                // Connected nodes are collected into a list created on first need, and one is
                // picked uniformly at random.
                List<DrSenderRemoteDataCenterNode> nodes0 = null;

                for (int i = 0; i < nodes.size(); i++) {
                    DrSenderRemoteDataCenterNode node = nodes.get(i);

                    if (node.isConnected()) {
                        if (nodes0 == null)
                            nodes0 = new ArrayList<>();

                        nodes0.add(node);
                    }
                }

                if (!F.isEmpty(nodes0))
                    return nodes0.get(ThreadLocalRandom.current().nextInt(nodes0.size()));

                break;
            }
        }

        return null;
    }

    /**
     * @return Identifiers of data centers to be ignored.
     */
    Collection<Byte> ignoreList() {
        return ignoreList;
    }

    /**
     * @return Batch send acknowledgement flag.
     */
    boolean awaitAcknowledge() {
        return awaitAck;
    }

    /**
     * @return Store associated with these hubs.
     */
    public DrSenderStore getStore() {
        return store.getStore();
    }

    /**
     * @param metaVer Metadata version.
     * @return Metadata holder.
     */
    DrSenderMetadataHolder getMetadata(long metaVer) {
        return store.getMetadata(metaVer);
    }

    /** {@inheritDoc} */
    @Override public byte dataCenterId() {
        return dataCenterId;
    }

    /** {@inheritDoc} */
    @Override public DrSenderConnectionState connectionState() {
        // Only ONLINE counts as connected; CONNECTING, PAUSED and OFFLINE all report DISCONNECTED.
        return state == DataCenterState.ONLINE ? DrSenderConnectionState.CONNECTED : DrSenderConnectionState.DISCONNECTED;
    }

    /** {@inheritDoc} */
    @Override public boolean paused() {
        return state == DataCenterState.PAUSED;
    }

    /** {@inheritDoc} */
    @Override public boolean isStoreOverflow() {
        return store.isOverflow();
    }

    /** {@inheritDoc} */
    @Override public DrSenderConnectionConfiguration getConfiguration() {
        return connCfg;
    }

    /** {@inheritDoc} */
    @Override public void clearStore() {
        // Clearing is refused when the sender hub uses a global store. Otherwise the steps run in
        // order: pause stops polling and sending, the store is cleared, reset drops the in-memory
        // batches, cursor and permit debt, and resume reconnects the nodes. If any step fails, the
        // later steps are skipped, so the connection can stay paused.
        if (proc.senderHub().isGlobalStore())
            throw new IllegalStateException("Failed to clear connection store because global store is " +
                "configured for this sender hub.");

        try {
            pause();

            store.clear();

            reset();

            resume();
        }
        catch (Exception e) {
            throw new IgniteException("Failed to clear connection store [dataCenterId=" + dataCenterId +
                ", store=" + store, e);
        }
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        // When an SSL context factory is configured, each call creates a context only to report
        // its protocol.
        Factory<SSLContext> sslFactory =
            proc.getSslContextFactory(proc.ggConfig().getDrSenderConfiguration());

        if (sslFactory == null)
            return S.toString(DrSenderRemoteDataCenter.class, this, "sslEnabled", false);
        else
            return S.toString(DrSenderRemoteDataCenter.class, this,
                "sslEnabled", true,
                "sslProto", sslFactory.create().getProtocol(),
                "defaultSslFactory", proc.ggConfig().getDrSenderConfiguration().isUseIgniteSslContextFactory());
    }

    /**
     * Lifecycle of the connection. Only ONLINE allows batches to be read and handed to nodes;
     * PAUSED and OFFLINE are left only through resume and node events.
     */
    private enum DataCenterState {
        OFFLINE,

        PAUSED,

        CONNECTING,

        ONLINE;

        /** Enumerated values. */
        private static final DataCenterState[] VALS = values();

        /**
         * Efficiently gets enumerated value from its ordinal.
         *
         * @param ord Ordinal value.
         * @return Enumerated value or {@code null} if ordinal out of range.
         */
        @Nullable public static DataCenterState fromOrdinal(int ord) {
            // VALS is cached because values() returns a new array on each call. An ordinal outside
            // 0..3, such as 4 or -1, gives null.
            return ord >= 0 && ord < VALS.length ? VALS[ord] : null;
        }
    }

    /**
     * Holds the result of parseAddress. A port of 0 means no port was given, and a hiPort of 0
     * means a single port rather than a range.
     */
    private static class Address {
        private final int loPort;
        private final int hiPort;
        private final String host;

        /**
         * @param loPort Lowest port available.
         * @param hiPort Highest port available.
         * @param host Host.
         */
        Address(int loPort, int hiPort, String host) {
            this.loPort = loPort;
            this.hiPort = hiPort;
            this.host = host;
        }
    }
}
