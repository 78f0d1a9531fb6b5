/*
 * Sets up data center 1 with a sender hub and a data node, and data center 2 with two receiver
 * nodes, each listening on one of RCV_PORTS. The data node sends replication requests to the hub,
 * as the cache side would. A listener on the data node unmarshals each response and files it by
 * request ID in responses, where replicate waits for it. The tests run in @Order and share state.
 * Several pause DC2 and later resume it. One restarts the hub and one stops both receivers, so the
 * order cannot change freely. The store is a small file store in a temporary directory, so it can
 * overflow, survive a restart and be damaged.
 */
package org.melvalia.grid.internal.processors.dr;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import org.apache.ignite2.Ignite;
import org.apache.ignite2.Ignition;
import org.apache.ignite2.events.Event;
import org.apache.ignite2.internal.IgniteEx;
import org.apache.ignite2.internal.binary.BinaryMetadata;
import org.apache.ignite2.internal.processors.cache.GridCacheContext;
import org.apache.ignite2.internal.util.typedef.internal.CU;
import org.apache.ignite2.lang.IgnitePredicate;
import org.apache.ignite2.spi.metric.LongMetric;
import org.melvalia.grid.configuration.DrReceiverConfiguration;
import org.melvalia.grid.configuration.DrSenderConfiguration;
import org.melvalia.grid.configuration.GridGainConfiguration;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.melvalia.grid.dr.DrReceiverInMetrics;
import org.melvalia.grid.dr.DrSender;
import org.melvalia.grid.dr.DrSenderConnectionConfiguration;
import org.melvalia.grid.dr.DrSenderInMetrics;
import org.melvalia.grid.dr.DrSenderOutMetrics;
import org.melvalia.grid.dr.store.DrSenderStoreOverflowException;
import org.melvalia.grid.dr.store.fs.DrSenderFsStore;
import org.melvalia.grid.events.DrRemoteDcNodeEvent;
import org.melvalia.grid.events.DrRemoteDcReplicationEvent;
import org.melvalia.grid.events.DrReceiverUpdateEvent;
import org.melvalia.grid.events.DrSenderUpdateEvent;
import org.melvalia.grid.events.DrStoreEvent;
import org.melvalia.grid.internal.processors.cache.dr.CacheDrSenderHubStopInfo;
import org.melvalia.grid.internal.processors.cache.dr.DrSenderGroupNodeStopKey;
import org.melvalia.grid.internal.processors.dr.messages.DrInternalRequest;
import org.melvalia.grid.internal.processors.dr.messages.DrInternalResponse;
import org.melvalia.grid.internal.processors.dr.metrics.DrMetricsManager;
import org.melvalia.grid.internal.processors.dr.store.DrMetadataAwareStore;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.melvalia.grid.internal.processors.dr.DrTestSupport.CACHE;
import static org.melvalia.grid.internal.processors.dr.DrTestSupport.dr;
import static org.melvalia.grid.internal.processors.dr.DrTestSupport.waitFor;

/**
 * Sender hub of data center 1 shipping to two receiver hubs of data center 2.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DrSenderHubTest {
    /** */
    private static final byte DC2 = 2;

    /** */
    private static final int[] RCV_PORTS = {48710, 48711};

    /** */
    private static final Map<Long, DrInternalResponse> responses = new ConcurrentHashMap<>();

    /** */
    private static String storeDir;

    /** */
    private static IgniteEx snd;

    /** Data node of data center 1: sends the replication requests. */
    private static IgniteEx data;

    /** */
    private static final IgniteEx[] rcv = new IgniteEx[2];

    /** */
    @BeforeAll
    static void start() throws Exception {
        // The path is kept so that a restarted hub reopens the same store files and the last test
        // can damage them.
        storeDir = Files.createTempDirectory("dr-snd-store").toString();

        // Receivers start first, because startSender blocks until the hub is connected to data
        // center 2.
        for (int i = 0; i < 2; i++)
            startReceiver(i);

        startSender();

        // The data node belongs to data center 1 and has no replication configuration of its own;
        // it only sends requests and collects responses.
        data = (IgniteEx)Ignition.start(DrTestSupport.config("data-1", 1, 1,
            new GridGainConfiguration().setDataCenterId((byte)1)));

        // The listener runs on a messaging thread, which is why responses is a concurrent map.
        data.context().io().addMessageListener(CU.replicationTopicReceive(CACHE), (nodeId, msg, plc) -> {
            DrInternalResponse resp = (DrInternalResponse)msg;

            try {
                // Error and code are read only after finishUnmarshal, using this node's marshaller
                // and class loader. If unmarshalling fails, the response is never filed, and
                // replicate times out instead.
                resp.finishUnmarshal(data.configuration().getMarshaller(), U.resolveClassLoader(data.configuration()));
            }
            catch (Exception e) {
                throw new AssertionError(e);
            }

            // Responses are never removed, so each request needs its own ID.
            responses.put(resp.id(), resp);
        });
    }

    /** */
    @AfterAll
    static void stop() {
        Ignition.stopAll(true);
    }

    /** @param i Receiver index. */
    private static void startReceiver(int i) throws Exception {
        // Each receiver listens on the loopback host and its own port from RCV_PORTS.
        GridGainConfiguration gg = new GridGainConfiguration().setDataCenterId(DC2)
            .setDrReceiverConfiguration(new DrReceiverConfiguration().setLocalInboundHost("127.0.0.1")
                .setLocalInboundPort(RCV_PORTS[i]));

        // The instance name "rcv-" plus the index is what mbean later searches for through
        // r.name().
        rcv[i] = (IgniteEx)Ignition.start(DrTestSupport.config("rcv-" + i, 2, i, gg));
    }

    /** Starts the sender hub: file store (small, for the overflow case), fast health checks. */
    private static void startSender() throws Exception {
        // Both the first start and a restart use this same configuration.
        DrSenderFsStore store = new DrSenderFsStore();

        store.setDirectoryPath(storeDir);
        // The limit is 8192 bytes, small enough for the overflow test to fill it within its 40
        // requests of 10 entries.
        store.setMaxSize(8 * 1024);

        // A single connection to data center 2 lists both receiver addresses, so batches can go to
        // either; the first test checks that each receiver gets some.
        DrSenderConnectionConfiguration conn = new DrSenderConnectionConfiguration().setDataCenterId(DC2)
            .setReceiverAddresses("127.0.0.1:" + RCV_PORTS[0], "127.0.0.1:" + RCV_PORTS[1])
            .setLocalOutboundHost("127.0.0.1")
            .setStore(store);

        // Short health-check and reconnect intervals keep the reconnect test quick.
        GridGainConfiguration gg = new GridGainConfiguration().setDataCenterId((byte)1)
            .setDrSenderConfiguration(new DrSenderConfiguration()
                .setConnectionConfiguration(new DrSenderConnectionConfiguration[] {conn})
                .setHealthCheckFrequency(200)
                .setReconnectOnFailureTimeout(300));

        snd = (IgniteEx)Ignition.start(DrTestSupport.config("snd-hub", 1, 0, gg));

        // Waiting for CONNECTED here keeps the first test, and the hub restart, from racing the
        // connection.
        waitFor(() -> dr(snd).senderHub().connection(DC2).connectionState() ==
            org.melvalia.grid.dr.DrSenderConnectionState.CONNECTED, "Sender must connect");
    }

    /**
     * Sends a replication request from the data node, as the cache side does, and waits for the answer.
     *
     * @param from First key.
     * @param cnt Entries.
     * @return Response.
     */
    private static DrInternalResponse replicate(int from, int cnt) throws Exception {
        // The request is built on the data node, for CACHE, covering cnt keys from from.
        DrInternalRequest req = DrTestSupport.request(data, CACHE, from, cnt);

        // The request goes to the current snd node, which is read again on each call, so it also
        // reaches a restarted hub.
        data.context().io().sendToCustomTopic(snd.localNode().id(), CU.replicationTopicSend(), req,
            DrProcessor.DR_IO_POLICY);

        // Only the listener in start fills responses; this waits until it has stored the reply.
        waitFor(() -> responses.containsKey(req.id()), "No response to request " + req.id());

        return responses.get(req.id());
    }

    /**
     * @param key Key.
     * @return Value in data center 2.
     */
    private static Object remote(int key) {
        // Only rcv[0] is read. The first test expects entries applied through either receiver to
        // show up here, and after the reconnect test only receiver 0 is running again.
        return rcv[0].cache(CACHE).get(key);
    }

    /** @return Bytes in the sender hub store. */
    private static long storeSize() {
        // The size comes from the hub's outbound metrics for data center 2, and it drops to 0 only
        // once stored batches are acknowledged or cleared.
        return dr(snd).metrics().senderHubOutMetrics(DC2).storeSize();
    }

    /** @return Sender hub MBean. */
    private static ObjectName senderMBean() throws Exception {
        return mbean("snd-hub", "Sender hub");
    }

    /**
     * @param inst Instance name.
     * @param name MBean name.
     * @return MBean of that instance.
     */
    private static ObjectName mbean(String inst, String name) throws Exception {
        // Every platform MBean is scanned, and the first name holding both fragments wins, so the
        // fragments must pick out a single MBean. The receiver lookup uses "receiver hub" in lower
        // case.
        for (ObjectName n : ManagementFactory.getPlatformMBeanServer().queryNames(null, null))
            if (n.toString().contains(inst) && n.toString().contains(name))
                return n;

        throw new AssertionError("No MBean " + name + " of " + inst);
    }

    /** Job 2: requests answered, batches shipped over both receivers, dropped once acked; pause, resume, clear. */
    @Test
    @Order(1)
    void shipsBatchesBalancesPausesAndClears() throws Exception {
        // Four requests of 5 entries each cover keys 0–4, 10–14, 20–24 and 30–34.
        for (int i = 0; i < 4; i++) {
            DrInternalResponse resp = replicate(i * 10, 5);

            // No error and code 0 mean the hub accepted the request.
            assertNull(resp.error());
            assertEquals(0, resp.code());
        }

        // Key 34 is the last key of the last request, so its value shows the batches arrived.
        waitFor(() -> "v34".equals(remote(34)), "Batches must reach data center 2");
        // The store must drain once the receivers acknowledge.
        waitFor(() -> storeSize() == 0, "Acknowledged batches must leave the store");

        for (IgniteEx r : rcv)
            assertTrue(dr(r).metrics().receiverHubInMetrics().batchesReceived() > 0, "Each receiver must get batches");

        DrSender api = dr(snd).senderHub();

        // While paused, requests are still answered without error, but their batches stay in the
        // store.
        api.pause(DC2);

        assertTrue(api.paused(DC2));
        assertNull(replicate(100, 2).error());

        // The pause gives a wrongly sent batch time to arrive before the two checks below.
        Thread.sleep(500);

        assertNull(remote(100));
        assertTrue(storeSize() > 0);

        MBeanServer srv = ManagementFactory.getPlatformMBeanServer();

        // Resuming through the MBean operation, with a byte signature, must have the same effect
        // as the API call.
        srv.invoke(senderMBean(), "resume", new Object[] {DC2}, new String[] {"byte"});

        // Key 101 is the second entry of the request sent while paused.
        waitFor(() -> "v101".equals(remote(101)), "Resumed replication must deliver the stored batch");

        api.pause(DC2);

        replicate(200, 2);

        assertTrue(storeSize() > 0);

        // The clear must take effect before the call returns, since the size is checked right
        // away.
        srv.invoke(senderMBean(), "clearStore", new Object[] {DC2}, new String[] {"byte"});

        assertEquals(0, storeSize());

        api.resume(DC2);

        Thread.sleep(500);

        // After the resume, the cleared batch is gone and key 200 never arrives.
        assertNull(remote(200), "A cleared batch must not be sent");
    }

    /** Job 3: in/out metrics of both hubs count batches, entries and bytes; the MBeans report them. */
    @Test
    @Order(2)
    void countsTrafficInMetricsAndMBeans() throws Exception {
        // These readings before the request let the checks below compare changes, not absolute
        // counts.
        DrSenderInMetrics in0 = dr(snd).metrics().senderHubInMetrics();
        DrSenderOutMetrics out0 = dr(snd).metrics().senderHubOutMetrics();
        long rcvIn0 = rcvBatches();

        // A request with the same keys is built only to measure its size. The byte check relies on
        // DrUtils.size giving the same value as for the request sent from the data node.
        DrInternalRequest probe = DrTestSupport.request(snd, CACHE, 300, 4);
        int bytes = DrUtils.size(probe);

        assertNull(replicate(300, 4).error());

        // One more acknowledgement is expected, because the previous test left the store empty.
        waitFor(() -> dr(snd).metrics().senderHubOutMetrics().batchesAcked() == out0.batchesAcked() + 1,
            "Acknowledgement must be counted");

        DrSenderInMetrics in1 = dr(snd).metrics().senderHubInMetrics();
        DrSenderOutMetrics out1 = dr(snd).metrics().senderHubOutMetrics();

        // One batch, four entries and the measured bytes must be added on both the inbound and the
        // outbound side.
        assertEquals(in0.batchesReceived() + 1, in1.batchesReceived());
        assertEquals(in0.entriesReceived() + 4, in1.entriesReceived());
        assertEquals(in0.bytesReceived() + bytes, in1.bytesReceived());
        assertEquals(out0.batchesSent() + 1, out1.batchesSent());
        assertEquals(out0.entriesSent() + 4, out1.entriesSent());
        assertEquals(out0.entriesAcked() + 4, out1.entriesAcked());

        // The batch may land on either receiver, so the counts are summed over both.
        waitFor(() -> rcvBatches() == rcvIn0 + 1, "Receiver must count the batch");

        long rcvAcked = 0;
        long rcvEntries = 0;

        for (IgniteEx r : rcv) {
            rcvAcked += dr(r).metrics().receiverHubOutMetrics().batchesAcked();
            // The EntriesReceived attribute of each receiver MBean is summed and compared with the
            // metrics sum below.
            rcvEntries += (Long)ManagementFactory.getPlatformMBeanServer()
                .getAttribute(mbean(r.name(), "receiver hub"), "EntriesReceived");
        }

        assertEquals(rcvEntries, sumRcv(DrReceiverInMetrics::entriesReceived));
        assertTrue(rcvAcked >= 1);

        // The sender MBean must report the same figures as the metrics read above; no traffic in
        // between is expected.
        assertEquals(out1.bytesSent(),
            ManagementFactory.getPlatformMBeanServer().getAttribute(senderMBean(), "BytesSent"));
        assertEquals(in1.batchesReceived(),
            ManagementFactory.getPlatformMBeanServer().getAttribute(senderMBean(), "BatchesReceived"));
    }

    /** @return Batches received by the receivers. */
    private static long rcvBatches() {
        return sumRcv(DrReceiverInMetrics::batchesReceived);
    }

    /**
     * @param f Metric.
     * @return Its sum over the receivers.
     */
    private static long sumRcv(java.util.function.ToLongFunction<DrReceiverInMetrics> f) {
        // The sum covers both receivers, whichever one took the batch.
        long sum = 0;

        for (IgniteEx r : rcv)
            sum += f.applyAsLong(dr(r).metrics().receiverHubInMetrics());

        return sum;
    }

    /** Job 4: the hubs' events reach local listeners. */
    @Test
    @Order(3)
    void recordsEvents() throws Exception {
        // Listeners run on other threads, so the events are collected in copy-on-write lists.
        List<Event> sndEvts = new CopyOnWriteArrayList<>();
        List<Event> rcvEvts = new CopyOnWriteArrayList<>();

        IgnitePredicate<Event> sndLsnr = e -> sndEvts.add(e);
        IgnitePredicate<Event> rcvLsnr = e -> rcvEvts.add(e);

        snd.events().localListen(sndLsnr, DrTestSupport.EVTS);

        for (Ignite r : rcv)
            r.events().localListen(rcvLsnr, DrTestSupport.EVTS);

        // Pausing and resuming, then sending one request, gives the hubs something to record for
        // each event type checked below.
        dr(snd).senderHub().pause(DC2);
        dr(snd).senderHub().resume(DC2);

        assertNull(replicate(400, 3).error());

        // Each listed type must show up at least once; these are waits because events arrive
        // asynchronously.
        waitFor(() -> types(sndEvts).containsAll(List.of(1029, 1030, 1044, 1045)), "Sender events: " + types(sndEvts));
        waitFor(() -> types(rcvEvts).containsAll(List.of(1040, 1041, 1043)), "Receiver events: " + types(rcvEvts));

        for (Event e : sndEvts) {
            // Type 1045 is read as a DrSenderUpdateEvent and must name data center 2, CACHE and
            // the three entries of replicate(400, 3).
            if (e.type() == 1045) {
                DrSenderUpdateEvent evt = (DrSenderUpdateEvent)e;

                assertEquals(DC2, evt.dstDataCenterId());
                assertEquals(CACHE, evt.cacheName());
                assertEquals(3, evt.entries().size());
            }
            else if (e.type() == 1029)
                assertEquals(DC2, ((DrRemoteDcReplicationEvent)e).dataCenterId());
        }

        // Type 1043 on a receiver is read as a DrReceiverUpdateEvent from data center 1.
        for (Event e : rcvEvts)
            if (e.type() == 1043)
                assertEquals((byte)1, ((DrReceiverUpdateEvent)e).srcDataCenterId());

        // Only the sender listener is removed; the receiver listeners stay registered.
        snd.events().stopLocalListen(sndLsnr);
    }

    /**
     * @param evts Events.
     * @return Their types.
     */
    private static List<Integer> types(List<Event> evts) {
        // The types are compared as a list, so duplicates count, as the disconnect check relies
        // on.
        return evts.stream().map(Event::type).toList();
    }

    /** A full store refuses regular batches with the overflow error; the connection reports the overflow. */
    @Test
    @Order(4)
    void refusesBatchesWhenStoreIsFull() throws Exception {
        // While paused, nothing leaves the store, so it fills up.
        dr(snd).senderHub().pause(DC2);

        Throwable err = null;

        // The loop stops at the first error, or after 40 requests of 10 entries each.
        for (int i = 0; i < 40 && err == null; i++)
            err = replicate(1000 + i * 10, 10).error();

        assertInstanceOf(DrSenderStoreOverflowException.class, err);
        assertTrue(dr(snd).senderHub().connection(DC2).isStoreOverflow());

        // Clearing the store and resuming leaves the hub usable for the tests after this one.
        dr(snd).senderHub().connection(DC2).clearStore();
        dr(snd).senderHub().resume(DC2);
    }

    /** The file store keeps unsent batches over a restart of the hub, which then sends them. */
    @Test
    @Order(5)
    void fileStoreSurvivesHubRestart() throws Exception {
        // The pause keeps the batch in the file store, which is then checked to be non-empty.
        dr(snd).senderHub().pause(DC2);

        assertNull(replicate(500, 2).error());
        assertTrue(storeSize() > 0);

        // The hub stops while the batch is still stored.
        Ignition.stop(snd.name(), true);

        // A new hub is started on the same store directory, and snd now points to it. The test
        // expects it to send the stored batch without a resume call.
        startSender();

        waitFor(() -> "v501".equals(remote(501)), "Stored batch must be sent after the restart");
        waitFor(() -> storeSize() == 0, "Acknowledged batch must leave the store");
    }

    /** The sender reconnects after the receivers go away and come back; disconnect/connect events. */
    @Test
    @Order(6)
    void reconnectsAfterReceiversReturn() throws Exception {
        List<Event> evts = new CopyOnWriteArrayList<>();

        // This listener is never removed, so it keeps collecting events for the rest of the run.
        snd.events().localListen(e -> evts.add(e), 1020, 1021);

        for (IgniteEx r : rcv)
            Ignition.stop(r.name(), true);

        // Two disconnects are expected, one per receiver address.
        waitFor(() -> types(evts).stream().filter(t -> t == 1021).count() == 2, "Both disconnects must be recorded");
        assertFalse(dr(snd).senderHub().connection(DC2).connectionState() ==
            org.melvalia.grid.dr.DrSenderConnectionState.CONNECTED);

        // A request is still accepted while no receiver is reachable; its batch waits in the
        // store.
        assertNull(replicate(600, 2).error());

        // Only receiver 0 comes back, and rcv[0] is replaced; receiver 1 stays down.
        startReceiver(0);

        waitFor(() -> types(evts).contains(1020), "Reconnect must be recorded");
        waitFor(() -> "v601".equals(remote(601)), "Batch stored while away must be sent after reconnect");

        // The last recorded event must belong to receiver 0's address.
        DrRemoteDcNodeEvent evt = (DrRemoteDcNodeEvent)evts.get(evts.size() - 1);

        assertEquals(RCV_PORTS[0], evt.remoteAddress().getPort());
    }

    /** Metadata: an unchanged mapping raises no version, so nothing is sent again. */
    @Test
    @Order(7)
    void unchangedMappingIsNotResent() throws Exception {
        // The metadata store for data center 2 is reached directly, without sending any request.
        DrMetadataAwareStore store = dr(snd).senderHub().storeManager().getStore(DC2);

        String type = "org.example.Unchanged";

        // Type ID 777001 gets binary metadata first, then a marshaller mapping under platform 0.
        store.updateBinaryMetadata(new BinaryMetadata(777001, type, Collections.emptyMap(), null,
            Collections.emptyList(), false, null));
        store.updateMarshallerMappingsForKnownBinaryTypes(type, (byte)0, 777001);

        // The current version is read from getMetadata(0).
        long ver = store.getMetadata(0).version();

        store.updateMarshallerMappingsForKnownBinaryTypes(type, (byte)0, 777001);

        // A null from getMetadata(ver) is taken to mean nothing is newer than ver.
        assertNull(store.getMetadata(ver), "An unchanged mapping must not raise the metadata version");
    }

    /** Metrics of a destroyed and re-created cache are registered again. */
    @Test
    @Order(8)
    void recreatedCacheGetsFreshMetrics() {
        DrMetricsManager m = dr(snd).metrics();
        GridCacheContext<?, ?> cctx = snd.cachex(CACHE).context();

        // The two suppliers feed the cache's metrics; the second registration uses different
        // values so a stale one can be told apart.
        m.registerDrCacheMetrics(cctx, () -> 1, () -> 2);
        m.onCacheDestroy(CACHE);
        m.registerDrCacheMetrics(cctx, () -> 3, () -> 4);

        // The metric is looked up by the registry name "dr.cache." plus the cache name.
        LongMetric pending = snd.context().metric().registry("dr.cache." + CACHE).findMetric("PendingQueueSize");

        // The value 3 comes from the second registration. A registration surviving the destroy
        // would show 1 instead.
        assertEquals(3, pending.value());
    }

    /** A damaged file store: store-corrupted event, then the hub answers every request with the error. */
    @Test
    @Order(9)
    void corruptedStoreStopsHub() throws Exception {
        List<Event> evts = new CopyOnWriteArrayList<>();

        snd.events().localListen(e -> evts.add(e), 1027);

        // While paused, the batch stays in the store files, which are damaged below.
        dr(snd).senderHub().pause(DC2);

        assertNull(replicate(700, 2).error());

        // Each stored batch file is overwritten with four bytes, so the hub cannot read it back.
        for (java.io.File f : new java.io.File(storeDir).listFiles((d, n) -> n.endsWith(".batch")))
            Files.write(f.toPath(), new byte[4]);

        // On resume, the hub reads the damaged files.
        dr(snd).senderHub().resume(DC2);

        waitFor(() -> !evts.isEmpty(), "Store corruption must be recorded");

        // The corruption event must name data center 2.
        assertEquals(DC2, ((DrStoreEvent)evts.get(0)).dataCenterId());

        // The error may not come straight away, so requests are repeated until one is answered
        // with an error. A failure inside replicate is wrapped so the wait does not swallow it.
        waitFor(() -> {
            try {
                return replicate(710, 1).error() != null;
            }
            catch (Exception e) {
                throw new AssertionError(e);
            }
        }, "A stopped hub must answer with its error");

        // The stop record is kept in the utility cache under the default sender group and the
        // hub's node ID. This is the last test, and it leaves the hub stopped.
        Object stopInfo = snd.context().cache().utilityCache().get(
            new DrSenderGroupNodeStopKey(DrSenderConfiguration.DFLT_SENDER_GROUP, snd.localNode().id()));

        assertInstanceOf(CacheDrSenderHubStopInfo.class, stopInfo, "Data nodes must learn the hub stopped");
    }
}
