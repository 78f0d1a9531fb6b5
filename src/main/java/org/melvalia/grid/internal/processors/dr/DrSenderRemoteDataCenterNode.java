/*
 * Keeps one outbound connection from this sender to a remote receiver endpoint and tracks every
 * request sent over it until it is acknowledged. connect() starts a worker thread that opens a TCP
 * socket (connectSocket), writes the header in plain form or through SSL, and registers an NIO
 * session; the handshake, incoming responses, metadata sends and resends are then handed to the
 * sender hub executor through submit. A successful handshake response sets the state to CONNECTED
 * and completes the handshake future, which releases pending metadata sends. Queued requests stay
 * in ackMap until a positive acknowledgement, and failures are counted until cfg.getMaxErrors()
 * forces a disconnect. stop() and pause() cancel the worker under the same lock that connect()
 * uses.
 */
package org.melvalia.grid.internal.processors.dr;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.cache.configuration.Factory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.internal.IgniteInternalFuture;
import org.apache.ignite2.internal.binary.BinaryMarshaller;
import org.apache.ignite2.internal.processors.cache.IgniteInternalCache;
import org.apache.ignite2.internal.util.future.GridFutureAdapter;
import org.apache.ignite2.internal.util.nio.GridNioFuture;
import org.apache.ignite2.internal.util.nio.GridNioServer;
import org.apache.ignite2.internal.util.nio.GridNioSession;
import org.apache.ignite2.internal.util.nio.GridNioSessionMetaKey;
import org.apache.ignite2.internal.util.nio.ssl.BlockingSslHandler;
import org.apache.ignite2.internal.util.nio.ssl.GridSslMeta;
import org.apache.ignite2.internal.util.tostring.GridToStringExclude;
import org.apache.ignite2.internal.util.typedef.F;
import org.apache.ignite2.internal.util.typedef.X;
import org.apache.ignite2.internal.util.typedef.internal.LT;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.apache.ignite2.internal.util.worker.GridWorker;
import org.apache.ignite2.lang.IgniteUuid;
import org.apache.ignite2.marshaller.Marshaller;
import org.apache.ignite2.thread.IgniteThread;
import org.melvalia.grid.configuration.DrSenderConfiguration;
import org.melvalia.grid.events.DrSenderUpdateEvent;
import org.melvalia.grid.events.DrUpdateEntry;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrManager;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalBatchResponse;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalHandshakeRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalHandshakeResponse;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalMessage;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalMetadataRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalMetadataResponse;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalPingRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrExternalPingResponse;

/**
 * Keeps state of a single connection with a DR receiver hub.
 */
public class DrSenderRemoteDataCenterNode {
    /** NIO session key to keep a link to {@link DrSenderRemoteDataCenterNode} instance. */
    static final int DR_SENDER_NODE = GridNioSessionMetaKey.nextUniqueKey();

    /** */
    @GridToStringExclude
    private final DrProcessor proc;

    /** */
    @GridToStringExclude
    private final IgniteLogger log;

    /** */
    @GridToStringExclude
    private final String marshClsName;

    /** */
    @GridToStringExclude
    private final DrSenderRemoteDataCenter dataCenter;

    /** */
    @GridToStringExclude
    private final DrSenderRemoteDataCenterNodeStateProcessor stateProcessor;

    /** */
    @GridToStringExclude
    private final DrSenderConfiguration cfg;

    /** */
    private final boolean usingBinaryMarshaller;

    /** Local binding address. */
    private final Collection<SocketAddress> locAddrs;

    /** */
    private final InetSocketAddress rmtAddr;

    /** */
    private final byte localDataCenterId;

    /** */
    @GridToStringExclude
    private final Deque<DrSenderRequest> sndQueue = new ArrayDeque<>();

    /** */
    @GridToStringExclude
    private final Map<IgniteUuid, DrSenderRequest> ackMap = new LinkedHashMap<>();

    /** */
    @GridToStringExclude
    private final Map<IgniteUuid, Integer> errMap = new HashMap<>();

    /** */
    @GridToStringExclude
    private GridNioSession ses;

    /** */
    @GridToStringExclude
    private GridNioServer<DrExternalMessage> nioSrv;

    /** */
    @GridToStringExclude
    private GridWorker connectWorker;

    /** */
    private long metaVer;

    /** */
    private int metaErrorCnt;

    /** Guarded by this */
    private volatile boolean stopping;

    /** */
    @GridToStringExclude
    private volatile DrSenderMetadataHolder prevSendMeta;

    /** */
    private GridFutureAdapter<Void> handShake;

    /** */
    private boolean resendScheduled;

    /**
     *
     */
    DrSenderRemoteDataCenterNode(DrProcessor proc, DrSenderRemoteDataCenter dataCenter,
        Collection<SocketAddress> locAddrs, InetSocketAddress rmtAddr) {
        // Preconditions: all collaborators are present, and there is at least one local address,
        // because connectSocket binds each connection attempt to one of locAddrs.
        assert proc != null;
        assert dataCenter != null;
        assert rmtAddr != null;
        assert !F.isEmpty(locAddrs);

        this.proc = proc;
        this.dataCenter = dataCenter;
        this.locAddrs = locAddrs;
        this.rmtAddr = rmtAddr;

        // The local data center id is sent in the handshake and reported in the acked and failed
        // update events.
        localDataCenterId = proc.ggConfig().getDataCenterId();

        cfg = proc.ggConfig().getDrSenderConfiguration();

        Marshaller marsh = proc.config().getMarshaller();

        usingBinaryMarshaller = marsh instanceof BinaryMarshaller;

        // The marshaller class name is sent in the handshake request.
        marshClsName = marsh.getClass().getName();

        log = proc.context().log(DrSenderRemoteDataCenterNode.class);

        // The state processor receives this node, and start() adds it to the health-check
        // scheduler.
        stateProcessor = new DrSenderRemoteDataCenterNodeStateProcessor(cfg, log, this);

        // This future completes only in processHandshakeResponse on success, and metadata sends
        // queued by sendMetaIfNeeded wait for it.
        handShake = new GridFutureAdapter<>();
    }

    /**
     *
     */
    void start(GridNioServer<DrExternalMessage> srv, DrSenderHealthCheckScheduler scheduler) {
        // Must be called exactly once, before connect(), which asserts that the NIO server is set.
        assert nioSrv == null;
        assert srv != null;

        nioSrv = srv;

        // From here on the scheduler drives the state processor, which owns the node's connection
        // state.
        scheduler.add(stateProcessor);
    }

    /**
     *
     */
    void connect() {
        assert nioSrv != null;

        if (log.isDebugEnabled())
            log.debug("Initiated connection on replica node: " + this);

        GridWorker worker = null;

        // Checking the state, moving to CONNECTING and creating the worker happen under the same
        // lock as stop() and pause(), so a cancel can't slip between them.
        synchronized (this) {
            DrSenderRemoteDataCenterNodeStateProcessor.DataCenterNodeState state = stateProcessor.getNodeState();

            // A repeated connect() while a connection is in progress or up does nothing, so at
            // most one worker exists at a time.
            if (state == DrSenderRemoteDataCenterNodeStateProcessor.DataCenterNodeState.CONNECTING ||
                state == DrSenderRemoteDataCenterNodeStateProcessor.DataCenterNodeState.CONNECTED)
                return;

            // The state becomes CONNECTING even when stopping is set and no worker is created, so
            // later connect() calls return early.
            stateProcessor.changeState(DrSenderRemoteDataCenterNodeStateProcessor.DataCenterNodeState.CONNECTING);

            // Invariant: a worker exists only while the node is CONNECTING, and connectInternal
            // clears it in its finally block.
            assert connectWorker == null : state;

            if (!stopping) {
                worker = connectWorker = new GridWorker(proc.igniteInstanceName(),
                    "dr-node-" + rmtAddr + "-connection-worker", log) {
                    @Override protected void body() {
                        connectInternal();
                    }
                };
            }
        }

        // The thread is started outside the lock, so the blocking connect never runs while the
        // monitor is held.
        if (worker != null)
            new IgniteThread(worker).start();
    }

    /**
     * Connects to the receiver from the connection worker.
     */
    private void connectInternal() {
        // This flag decides whether the finally block treats the attempt as failed, so it is set
        // only after the session exists.
        boolean connected = false;

        SocketChannel ch = null;

        try {
            // A stop() that arrives before the worker runs skips the blocking socket work
            // entirely.
            if (stopping)
                return;

            // Both calls block, covering TCP connect, the header write and any SSL handshake. The
            // channel is kept in ch so the finally block can close it.
            GridNioSession ses = createSession(ch = connectSocket(locAddrs, rmtAddr));

            connected = true;

            if (log.isDebugEnabled())
                log.debug("Established a network connection to a remote receiver hub: " + ses);

            // The handshake runs on the sender hub executor, so the ses field is assigned on the
            // same executor that handles responses and disconnects.
            submit(() -> handshake(ses));
        }
        catch (ConnectException e) {
            // A plain failure to reach the receiver is logged as a warning with its message only.
            // BindException and any other error fall to the next handler and are logged with a
            // stack trace.
            U.warn(log, e.getMessage());
        }
        catch (Exception e) {
            U.error(log, "Connection failure: " + this, e);
        }
        finally {
            // Cleanup takes the lock that stop() uses, so the stopping flag and connectWorker are
            // read and cleared consistently.
            synchronized (this) {
                // If stop() arrived during the connect, the channel is closed even when the
                // session was created.
                if (stopping)
                    U.closeQuiet(ch);

                // Clearing the worker lets the next connect() pass its connectWorker == null
                // assertion.
                connectWorker = null;

                // On failure the channel is closed and, unless stopping, disconnect(false) is
                // scheduled. That resets the state and tells the data center, so a later connect()
                // can retry.
                if (!connected) {
                    U.closeQuiet(ch);

                    if (!stopping)
                        submit(() -> disconnect(false));
                }
            }
        }
    }

    /**
     * Establish a TCP connection to the address.
     *
     * @param rmtAddr Address to connect.
     * @return Channel.
     * @throws IOException If failed to connect.
     */
    public static SocketChannel connectSocket(Collection<SocketAddress> locAddrs, InetSocketAddress rmtAddr)
        throws IOException {
        // Resolves the host to all of its IPs and tries every pair of local address and remote IP
        // in order. The first successful connect returns its channel.
        InetAddress[] resolvedRmtAddrs;

        try {
            // The host string is resolved again on each call, so a DNS change takes effect on the
            // next connection attempt.
            resolvedRmtAddrs = InetAddress.getAllByName(rmtAddr.getHostString());
        }
        catch (UnknownHostException e) {
            throw new UnknownHostException("Could not resolve replica hostname: " + rmtAddr);
        }

        Collection<IOException> errs = null;
        Collection<BindException> bindErrs = null;
        Collection<String> msgs = new ArrayList<>();

        SocketChannel ch = null;

        // Example: 2 local addresses and 3 remote IPs allow up to 6 attempts. A bind failure on a
        // local address skips the IPs left for that address.
        for (SocketAddress addr : locAddrs) {
            for (InetAddress rmtIp : resolvedRmtAddrs) {
                try {
                    ch = SocketChannel.open();

                    // A blocking connect suits the dedicated worker thread, and createSession
                    // later hands the channel to the NIO server.
                    ch.configureBlocking(true);
                    // Address reuse allows the same local address to be bound again soon after a
                    // previous connection on it closed.
                    ch.socket().setReuseAddress(true);
                    ch.socket().bind(addr);

                    ch.connect(new InetSocketAddress(rmtIp, rmtAddr.getPort()));

                    return ch;
                }
                catch (BindException e) {
                    // A bind failure depends only on the local address, so trying the other remote
                    // IPs with it would fail the same way.
                    U.closeQuiet(ch);

                    ch = null;

                    if (bindErrs == null)
                        bindErrs = new ArrayList<>();

                    bindErrs.add(e);

                    msgs.add("[addr=" + addr + ", err=" + e.getMessage() + ']');

                    // continue for next address since an error occurred while bind.
                    break;
                }
                catch (IOException e) {
                    // Other I/O errors, such as a refused connection, move on to the next remote
                    // IP with the same local address.
                    U.closeQuiet(ch);

                    ch = null;

                    if (errs == null)
                        errs = new ArrayList<>();

                    errs.add(e);

                    msgs.add("[rmtIp=" + rmtIp.getHostAddress() + ", err=" + e.getMessage() + ']');
                }
            }
        }

        IOException e;

        // A BindException is thrown only when every failure was a bind failure. Any connect error
        // makes it a ConnectException, which connectInternal logs as a warning. Example: one bind
        // error plus one refused connect gives a ConnectException.
        if (bindErrs != null && errs == null)
            e = new BindException("Could not bind to local addresses [locAddrs=" + Arrays.toString(locAddrs.toArray())
                + ", errs=" + msgs + "]");
        else
            e = new ConnectException("Could not connect to replica [locAddrs=" + Arrays.toString(locAddrs.toArray())
                + ", rmtAddr=" + rmtAddr.getHostString() + ':' + rmtAddr.getPort() + ", errs=" + msgs + "]");

        // Every collected cause is attached as a suppressed exception, so none is lost behind the
        // summary message.
        if (errs != null) {
            for (IOException err : errs)
                e.addSuppressed(err);
        }

        if (bindErrs != null) {
            for (IOException err : bindErrs)
                e.addSuppressed(err);
        }

        throw e;
    }

    /**
     * Creates a NIO session for the raw TCP socket.
     *
     * @param ch Socket channel.
     * @return Session.
     */
    private GridNioSession createSession(SocketChannel ch) throws IgniteCheckedException, IOException {
        assert ch != null;

        // A null factory means the header is written unencrypted.
        Factory<SSLContext> sslCtxFactory = proc.getSslContextFactory(cfg);

        Map<Integer, Object> meta = new HashMap<>();

        // The header is written directly on the blocking channel before the NIO server takes it
        // over.
        if (sslCtxFactory == null)
            ch.write(ByteBuffer.wrap(U.IGNITE_HEADER));
        else {
            SSLEngine sslEngine = sslCtxFactory.create().createSSLEngine();

            assert sslEngine != null;

            // Client mode is used because this side opened the connection.
            sslEngine.setUseClientMode(true);

            BlockingSslHandler sslHnd = new BlockingSslHandler(sslEngine, ch, true, DrUtils.DR_BYTE_ORDER, log);

            // The SSL handshake completes in blocking mode before the session exists, and a
            // failure aborts the connect attempt.
            if (!sslHnd.handshake())
                throw new IgniteCheckedException("Failed to perform SSL handshake.");

            // The header goes through the same engine, encrypted, so the receiver reads it from
            // the SSL stream.
            ch.write(sslHnd.encrypt(ByteBuffer.wrap(U.IGNITE_HEADER)));

            GridSslMeta sslMeta = new GridSslMeta();

            sslMeta.sslEngine(sslEngine);

            // Passing the engine in the session metadata lets the NIO SSL layer continue the
            // already negotiated SSL session instead of starting a new one.
            meta.put(GridNioSessionMetaKey.SSL_META.ordinal(), sslMeta);
        }

        // This key lets code holding the session look up this node from its metadata.
        meta.put(DR_SENDER_NODE, this);

        // Blocks until the NIO server has registered the session.
        return nioSrv.createSession(ch, meta, false, null).get();
    }

    /**
     * @param newSes Session to handshake.
     */
    private void handshake(GridNioSession newSes) {
        try {
            assert newSes != null;
            // A previous session must already be cleared by disconnect(), which sets ses to null.
            assert ses == null;

            // The field is assigned before the request is sent, so processInMessage accepts the
            // response from this session.
            ses = newSes;

            // The request carries the local data center id, a fixed protocol version string, the
            // marshaller class name, whether acknowledgements are awaited, and the tombstone TTL.
            DrExternalHandshakeRequest req = new DrExternalHandshakeRequest(
                localDataCenterId,
                "1.0-20140117",
                marshClsName,
                dataCenter.awaitAcknowledge(),
                proc.senderHub().tombstoneTtl());

            ses.send(req);

            stateProcessor.notifyHandshakeSent();
        }
        catch (Exception e) {
            // Failure is only logged here. The state processor receives no notification.
            U.error(log, "Failed to make handshake. [node=" + this + ']', e);
        }
    }

    /**
     * Node disconnect.
     */
    void disconnect(boolean crashed) {
        // Once ses is null, processInMessage drops any message still arriving from the closed
        // session.
        if (ses != null) {
            nioSrv.close(ses);

            ses = null;
        }

        // enqueueOutMessage puts every request into ackMap, so this rejects both unsent and
        // sent-but-unacknowledged requests, in enqueue order because ackMap is a LinkedHashMap.
        ackMap.values().forEach(dataCenter::onReject);
        ackMap.clear();
        sndQueue.clear();
        errMap.clear();

        // The state is captured before notifyDisconnect changes it, so the data center learns
        // whether this node had been CONNECTED.
        DrSenderRemoteDataCenterNodeStateProcessor.DataCenterNodeState prevState = stateProcessor.getNodeState();

        stateProcessor.notifyDisconnect(crashed);

        // Resetting the version makes sendMetaIfNeeded(null) treat any stored metadata with a
        // version above 0 as new after the next connect.
        metaVer = 0;

        dataCenter.onNodeDisconnect(this, prevState == DrSenderRemoteDataCenterNodeStateProcessor.DataCenterNodeState.CONNECTED);
    }

    /**
     * @return Endpoint.
     */
    InetSocketAddress rmtAddr() {
        return rmtAddr;
    }

    /**
     * Adds message to a queue for later send to the replica node.<br/>
     * {@link #sendRequests()} and {@link #processBatchResponse(DrExternalBatchResponse)}
     * will keep a reference and release it after an ack received.
     *
     * @param msg Message to enqueue.
     */
    void enqueueOutMessage(DrSenderRequest msg) {
        // The queue holds requests not yet written, and the map holds them until a positive
        // acknowledgement. A failed request goes back onto the queue while staying in the map.
        sndQueue.addLast(msg);
        ackMap.put(msg.id(), msg);
    }

    /**
     * Sends meta to the receiver.
     */
    void sendMetaIfNeeded(DrSenderMetadataHolder meta) {
        DrSenderMetadataHolder metaCur = meta;

        // With no explicit metadata, the stored metadata is sent only if it is newer than the last
        // acknowledged version. Example: with metaVer 3, stored version 3 returns here and version
        // 4 is sent.
        if (metaCur == null) {
            DrSenderMetadataHolder storedMeta = dataCenter.getMetadata(metaVer);

            if (storedMeta == null || storedMeta.version() <= metaVer)
                return;

            metaCur = storedMeta;
        }

        // The value is copied to an effectively final local so the listener lambda can capture it.
        DrSenderMetadataHolder metaToSend = metaCur;

        // If the handshake already completed, the listener runs at once. Otherwise it waits for
        // the handshake response.
        handShake.listen(f -> {
            if (log.isTraceEnabled())
                log.trace("Send meta called with node state=" + stateProcessor.getNodeState());

            // The actual send runs on the sender hub executor, where it checks the CONNECTED state
            // again.
            submit(() -> sendMeta(metaToSend));
        });
    }

    /**
     *
     */
    private void sendMeta(DrSenderMetadataHolder meta) {
        // Metadata is dropped when not connected. A reconnect resets metaVer, so it is offered
        // again then.
        if (stateProcessor.getNodeState() != DrSenderRemoteDataCenterNodeStateProcessor.DataCenterNodeState.CONNECTED)
            return;

        DrExternalMetadataRequest metaReq = new DrExternalMetadataRequest(meta.version(), meta.metadata(),
            meta.binaryMetadata().values());

        // Remembered so that an error response in processMetaResponse can resend the same
        // metadata.
        prevSendMeta = meta;

        if (log.isTraceEnabled())
            log.trace("Send updated meta to receiver.");

        ses.send(metaReq);
    }

    /**
     * Sends messages from send queue.
     */
    void sendRequests() {
        // While not connected, queued requests stay queued. A disconnect clears them after
        // rejecting them to the data center.
        if (stateProcessor.getNodeState() != DrSenderRemoteDataCenterNodeStateProcessor.DataCenterNodeState.CONNECTED)
            return;

        // Clearing the flag lets a later negative acknowledgement schedule another resend.
        resendScheduled = false;

        DrSenderRequest req;

        // Drains the whole queue. Each request stays in ackMap until it is acknowledged.
        while ((req = sndQueue.poll()) != null)
            sendRequest(req);
    }

    /**
     * @param req Request to send.
     */
    private void sendRequest(DrSenderRequest req) {
        IgniteUuid id = req.id();

        String cacheName = req.cacheName();
        int bytesCnt = req.byteCount();
        int entriesCnt = req.entryCount();

        // The nanosecond send time later yields the acknowledgement latency in milliseconds, (now
        // - sendTime) / 1e6, in acknowledge.
        req.sendTime(System.nanoTime());

        // Kept for the callback: a disconnect may clear the field before it runs.
        GridNioSession ses0 = ses;

        // The request's raw data is written asynchronously, and the chained callback runs once the
        // write finishes.
        GridNioFuture<?> fut = ses0.send(req.data());

        // The callback is executed through the sender hub's submit, so it shares the executor with
        // acknowledge and resends.
        fut.chain(f -> {
            // Entries are unmarshalled only when event type 1044 is recordable, because that
            // decoding is needed only for the event payload.
            if (proc.kernalContext().event().isRecordable(1044)) {
                List<DrUpdateEntry> entries = DrUtils.unmarshalDrEntries(log, proc.kernalContext(), req);

                proc.kernalContext().event().record(new DrSenderUpdateEvent(proc.kernalContext().discovery().localNode(),
                    1044,
                    "DR sender update sent",
                    req.id(),
                    ses0.remoteAddress(),
                    dataCenter.dataCenterId(),
                    proc.ggConfig().getDataCenterId(),
                    req.cacheName(),
                    entries));
            }

            // When no receiver acknowledgements are awaited, write completion counts as the
            // acknowledgement: success is positive and a write error is negative.
            if (!dataCenter.awaitAcknowledge()) {
                boolean failed = false;

                try {
                    // get() rethrows the write failure, which turns into a negative
                    // acknowledgement.
                    f.get();
                }
                catch (Throwable err) {
                    LT.error(log, err, "Failed to send batch [rmtAddr=" + rmtAddr + ", err=" + err + ']');

                    failed = true;
                }

                acknowledge(id, failed);
            }

            // Sent metrics are recorded after every write, whether it succeeded or failed.
            proc.metrics().onSenderHubBatchSent(dataCenter.dataCenterId(), cacheName, entriesCnt,
                bytesCnt, DrUtils.isFullStateTransfer(req.storeEntry().stateTransferId()));

            return f;
        }, proc.senderHub()::submit);
    }

    /**
     * Message received from the replica node.
     */
    void processInMessage(GridNioSession msgSes, DrExternalMessage msg) {
        // Messages from a previous session, one that ended through disconnect or reconnect, are
        // ignored.
        if (msgSes != ses) {
            if (log.isTraceEnabled())
                LT.error(log, null, "Message from different session won't to be processed, rejected.");

            return;
        }

        // Any accepted message counts as activity for the state processor.
        stateProcessor.notifyDataReceived();

        // Ping request is handled as a ping response.
        if (msg instanceof DrExternalPingRequest) {
            // A ping request from the receiver is handled inline as a ping response, without going
            // through the executor.
            processPingResponse(DrUtils.PING_RESP);

            return;
        }

        // Every other message is handled on the sender hub executor. The session is checked again
        // because a disconnect may have run in between.
        submit(() -> {
            if (msgSes != ses)
                return;

            try {
                if (msg instanceof DrExternalBatchResponse)
                    processBatchResponse((DrExternalBatchResponse)msg);
                else if (msg instanceof DrExternalHandshakeResponse)
                    processHandshakeResponse((DrExternalHandshakeResponse)msg);
                else if (msg instanceof DrExternalPingResponse)
                    processPingResponse((DrExternalPingResponse)msg);
                else if (msg instanceof DrExternalMetadataResponse)
                    processMetaResponse((DrExternalMetadataResponse) msg);
                else {
                    // An unknown message type is logged, and with assertions enabled the assertion
                    // below also fails.
                    U.warn(log,
                        "Ignoring message of unknown type [msg=" + msg + ", replicaNode=" + this + ']');

                    assert false;
                }
            }
            catch (Throwable th) {
                // Any processing failure drops the connection with crashed set to true.
                log.error("Failed to process incoming message.", th);

                disconnect(true);
            }
        });
    }

    /**
     *
     */
    void processMetaResponse(DrExternalMetadataResponse msg) {
        if (msg.errorMessage() == null) {
            // Success resets the metadata error count, records the receiver's version and flushes
            // any queued requests.
            metaErrorCnt = 0;

            metaVer = msg.version();

            sendRequests();
        }
        else {
            // This count is added to the per-request batch errors in tooMuchErrors.
            metaErrorCnt++;

            LT.error(log, null, msg.errorMessage());

            // Below the limit, the last metadata sent is sent again. At the limit, the connection
            // is dropped.
            if (tooMuchErrors())
                disconnect(true);
            else
                sendMeta(prevSendMeta);
        }
    }

    /**
     * Processes ping response.
     */
    private void processPingResponse(DrExternalPingResponse msg) {
        if (log.isDebugEnabled())
            log.debug("Incoming ping response [msg=" + msg + ", replicaNode=" + this + ']');

        // Only the state processor is told, and no reply is sent from here.
        stateProcessor.notifyPingResponseArrived();
    }

    /**
     * @param msg Received message.
     */
    private void processBatchResponse(DrExternalBatchResponse msg) {
        // Batch responses are expected only when the data center awaits acknowledgements.
        // Otherwise sendRequest acknowledges on write completion.
        assert dataCenter.awaitAcknowledge();

        if (log.isDebugEnabled())
            log.debug("Incoming batch response [msg=" + msg + ", replicaNode=" + this + ']');

        String errMsg = msg.errorMessage();

        if (errMsg != null) {
            // The cache name is the rest of the error text after the prefix. Example: "Cache
            // doesn't exist: orders" gives "orders".
            if (errMsg.startsWith("Cache doesn't exist: ")) {
                String cacheName = errMsg.substring("Cache doesn't exist: ".length());

                LT.error(log, null, "Replica node failed to apply batch because cache doesn't exist at " +
                    "the receiver. Replication of the cache will be stopped. [cacheName=" + cacheName + ']');

                try {
                    // The cache is looked up or started locally so that its DR manager can be
                    // reached.
                    IgniteInternalCache cache = proc.kernalContext().cache().getOrStartCache(cacheName);

                    CacheDrManager mgr = DrUtils.drManagerSafe(cache.context().dr(), cacheName);

                    // Replication of the cache is failed only if DR for it is not already stopped,
                    // with the failure keyed by the local node id.
                    if (!mgr.drStatus().stopped())
                        mgr.onBatchFailed(Collections.singletonMap(proc.kernalContext().localNodeId(),
                            new Exception("Replica node failed to apply batch because cache doesn't exist at " +
                                "the receiver. Replication of the cache will be stopped. [cacheName=" + cacheName + ']')));
                }
                catch (IgniteCheckedException e) {
                    LT.error(log, e, "Cannot start cache that doesn't exist on " +
                        "receiver. [cacheName=" + cacheName + ']');
                }
            }
            else {
                LT.error(log, null, "Replica node failed to apply batch [msg=" + msg +
                    ", replicaNode=" + this + ']');
            }
        }

        // Any error message, including a missing cache, counts as a negative acknowledgement, so
        // the request is queued again unless the error limit is reached.
        acknowledge(msg.requestId(), msg.errorMessage() != null);
    }

    /**
     * @param res Result.
     */
    private void processHandshakeResponse(DrExternalHandshakeResponse res) {
        if (log.isDebugEnabled())
            log.debug("Incoming handshake response [msg=" + res + ", replicaNode=" + this + ']');

        // A handshake response is expected only while the node is CONNECTING.
        assert stateProcessor.getNodeState() ==
            DrSenderRemoteDataCenterNodeStateProcessor.DataCenterNodeState.CONNECTING;

        if (res.errorMessage() == null) {
            // The state becomes CONNECTED before the future completes, so the sendMeta listeners
            // it releases pass their CONNECTED check.
            stateProcessor.changeState(DrSenderRemoteDataCenterNodeStateProcessor.DataCenterNodeState.CONNECTED);

            handShake.onDone();

            dataCenter.onNodeConnect(this);
        }
        else {
            LT.error(log, null, "Handshake failed [rmtAddr=" + rmtAddr + ", err=" + res.errorMessage() + ']');

            // A rejected handshake drops the connection with crashed set to true.
            disconnect(true);
        }
    }

    /**
     * @return {@code True} if too much errors in batch and metadata responses.
     */
    private boolean tooMuchErrors() {
        // Metadata errors and all per-request error counts are summed. Example: max errors 5,
        // metaErrorCnt 1 and two requests with 2 failures each gives 5, which disconnects.
        int totalErrCnt = metaErrorCnt;

        for (Integer errCnt : errMap.values())
            totalErrCnt += errCnt;

        return totalErrCnt >= cfg.getMaxErrors();
    }

    /**
     * @param id Request identifier.
     * @param err Error.
     */
    private void acknowledge(IgniteUuid id, boolean err) {
        // An id no longer in ackMap was already acknowledged or cleared by a disconnect, and such
        // ids have no error count.
        DrSenderRequest req = ackMap.get(id);

        if (req == null) {
            assert !errMap.containsKey(id);

            return;
        }

        // Positive response.
        if (!err) {
            // Success removes the request and its error count, so earlier failures no longer count
            // toward the limit.
            DrSenderRequest request = ackMap.remove(id);
            errMap.remove(id);

            if (proc.kernalContext().event().isRecordable(1045)) {
                List<DrUpdateEntry> entries = DrUtils.unmarshalDrEntries(log, proc.kernalContext(), req);

                proc.kernalContext().event().record(new DrSenderUpdateEvent(proc.kernalContext().discovery().localNode(),
                    1045,
                    "DR sender update acked",
                    id,
                    ses.remoteAddress(),
                    dataCenter.dataCenterId(),
                    localDataCenterId,
                    request == null ? null : request.cacheName(),
                    entries));
            }

            // The data center is notified with the acknowledged request.
            dataCenter.onResponse(id, req);

            // Acknowledgement metrics, including latency in milliseconds, are recorded only when
            // real receiver acknowledgements are used.
            if (dataCenter.awaitAcknowledge()) {
                proc.metrics().onSenderHubBatchAcked(dataCenter.dataCenterId(), req.cacheName(), req.entryCount(),
                    req.data().length, (System.nanoTime() - req.sendTime()) / 1e6, DrUtils.isFullStateTransfer(
                        req.storeEntry().stateTransferId()));
            }
        }
        // Negative response.
        else {
            if (proc.kernalContext().event().isRecordable(1046)) {
                List<DrUpdateEntry> entries = DrUtils.unmarshalDrEntries(log, proc.kernalContext(), req);

                proc.kernalContext().event().record(new DrSenderUpdateEvent(proc.kernalContext().discovery().localNode(),
                    1046,
                    "DR sender update failed",
                    id,
                    ses.remoteAddress(),
                    dataCenter.dataCenterId(),
                    localDataCenterId,
                    req.cacheName(),
                    entries));
            }

            proc.metrics().onSenderHubBatchFailed(dataCenter.dataCenterId(), req.cacheName(), req.entryCount(),
                req.data().length, DrUtils.isFullStateTransfer(req.storeEntry().stateTransferId()));

            // Failures are counted per request id and summed in tooMuchErrors.
            errMap.merge(id, 1, Integer::sum);

            if (tooMuchErrors())
                disconnect(true);
            else {
                // The failed request goes to the tail of the queue and stays in ackMap until
                // acknowledged or rejected.
                sndQueue.addLast(req);

                // The flag merges many failures into one submitted sendRequests until that call
                // clears it.
                if (!resendScheduled) {
                    resendScheduled = true;

                    submit(this::sendRequests);
                }
            }
        }
    }

    /**
     * @param runnable Runnable to process.
     */
    private IgniteInternalFuture<Void> submit(Runnable runnable) {
        // Every submitted task runs on the sender hub executor, and the returned future completes
        // when the task finishes.
        return proc.senderHub().submit(runnable);
    }

    /**
     * @return {@code True} if connected to a remote receiver hub.
     */
    public boolean isConnected() {
        return stateProcessor.getNodeState() == DrSenderRemoteDataCenterNodeStateProcessor.DataCenterNodeState.CONNECTED;
    }

    /**
     * @return {@code True} if crashed.
     */
    boolean isCrashed() {
        return stateProcessor.getNodeState() == DrSenderRemoteDataCenterNodeStateProcessor.DataCenterNodeState.CRASHED;
    }

    /**
     * @return {@code True} if paused.
     */
    boolean isPaused() {
        return stateProcessor.getNodeState() == DrSenderRemoteDataCenterNodeStateProcessor.DataCenterNodeState.PAUSED;
    }

    /**
     * Sends ping request message.
     */
    void sendPing() {
        // Expects an open session, since ses is null before the handshake and after a disconnect.
        ses.send(DrUtils.PING_REQ);
    }

    /**
     *
     */
    void stop() {
        synchronized (this) {
            // Set under the lock so connectInternal's finally block sees it and closes the
            // channel.
            stopping = true;

            // Cancelling the worker affects only a connection attempt still in progress.
            if (connectWorker != null)
                connectWorker.cancel();

            connectWorker = null;
        }
    }

    /**
     *
     */
    IgniteInternalFuture<Void> pause() {
        synchronized (this) {
            // Unlike stop(), pause() leaves the stopping flag unset, so connect() can start a new
            // worker later.
            if (connectWorker != null)
                connectWorker.cancel();

            connectWorker = null;
        }

        // The disconnect runs on the executor, and the state is then overwritten with PAUSED. The
        // returned future completes after both steps.
        return submit(() -> {
            disconnect(false);

            stateProcessor.changeState(DrSenderRemoteDataCenterNodeStateProcessor.DataCenterNodeState.PAUSED);
        });
    }

    /**
     *
     */
    void printMemoryStats() {
        // The printed error queue size is the number of request ids with recorded failures.
        X.println(">>>");
        X.println(">>> DR replica node memory stats [node=" + this + ']');
        X.println(">>>   sndQueueSize: " + sndQueue.size());
        X.println(">>>   errQueueSize: " + errMap.size());
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        // Fields marked with GridToStringExclude are left out of the string.
        return S.toString(DrSenderRemoteDataCenterNode.class, this);
    }
}
