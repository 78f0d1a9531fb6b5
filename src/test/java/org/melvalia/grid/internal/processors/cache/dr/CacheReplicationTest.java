/*
 * Starts two clusters in one JVM once per class and runs ordered tests of key-by-key cache
 * replication. Writes on the data-centre-1 data node travel through two round-robin sender hubs to
 * the node in data centre 2. All tests share the started nodes and the event list that a listener
 * on the data node fills, so each test depends on the state left by the ones before it. The last
 * test stops both hubs for good. Helpers poll each condition for up to 30 seconds, sum sender
 * metrics over the running data-centre-1 nodes, and find a node's replication MBean through the
 * platform MBean server.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.ToLongFunction;
import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import org.apache.ignite2.Ignite;
import org.apache.ignite2.IgniteCache;
import org.apache.ignite2.Ignition;
import org.apache.ignite2.cache.CacheAtomicityMode;
import org.apache.ignite2.configuration.CacheConfiguration;
import org.apache.ignite2.configuration.IgniteConfiguration;
import org.apache.ignite2.configuration.NearCacheConfiguration;
import org.apache.ignite2.events.Event;
import org.apache.ignite2.lang.IgniteFuture;
import org.apache.ignite2.lang.IgnitePredicate;
import org.apache.ignite2.spi.communication.tcp.TcpCommunicationSpi;
import org.apache.ignite2.spi.discovery.tcp.TcpDiscoverySpi;
import org.apache.ignite2.spi.discovery.tcp.ipfinder.vm.TcpDiscoveryVmIpFinder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.melvalia.grid.GridDr;
import org.melvalia.grid.GridGain;
import org.melvalia.grid.cache.dr.CacheDrEntry;
import org.melvalia.grid.cache.dr.CacheDrEntryFilter;
import org.melvalia.grid.cache.dr.CacheDrMBean;
import org.melvalia.grid.cache.dr.CacheDrPauseReason;
import org.melvalia.grid.cache.dr.CacheDrSenderConfiguration;
import org.melvalia.grid.cache.dr.CacheDrSenderMetrics;
import org.melvalia.grid.cache.dr.CacheDrStateTransfer;
import org.melvalia.grid.configuration.DrReceiverConfiguration;
import org.melvalia.grid.configuration.DrSenderConfiguration;
import org.melvalia.grid.configuration.GridGainCacheConfiguration;
import org.melvalia.grid.configuration.GridGainConfiguration;
import org.melvalia.grid.dr.DrSenderConnectionConfiguration;
import org.melvalia.grid.dr.DrSenderLoadBalancingMode;
import org.melvalia.grid.events.DrCacheFstEvent;
import org.melvalia.grid.events.DrCacheReplicationEvent;
import org.melvalia.grid.internal.TestGridGainPluginProvider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Cache replication between two clusters in one JVM: data centre 1 holds a data node and two sender hubs, data
 * centre 2 a node that is the receiver hub and holds the same caches. Ports: discovery 49150-49179, communication
 * 49250-49279, receiver hub 49350. Tests run in order; the last ones stop the sender hubs.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@Timeout(120)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class CacheReplicationTest {
    /** Cache replicated key by key. */
    private static final String CACHE = "repl";

    /** Cache for full state transfers. */
    private static final String FST_CACHE = "fst";

    /** Event types of this area. */
    private static final int[] EVTS = {1022, 1023, 1024, 1025, 1026};

    /** Data node of data centre 1. */
    private Ignite data;

    /** Sender hubs of data centre 1. */
    private Ignite hub1, hub2;

    /** Node of data centre 2. */
    private Ignite dc2;

    /** Events seen on the data node. */
    private final List<Event> evts = new CopyOnWriteArrayList<>();

    /** Starts the clusters. */
    @BeforeAll
    void start() {
        // This node forms its own cluster: its discovery range 49170-49179 does not overlap the
        // range 49150-49159 that the three data-centre-1 nodes share.
        dc2 = Ignition.start(node("dc2", 2, 49170, 49270).setPluginConfigurations(new GridGainConfiguration()
            .setDataCenterId((byte)2)
            .setDrReceiverConfiguration(new DrReceiverConfiguration().setLocalInboundHost("127.0.0.1")
                .setLocalInboundPort(49350))));

        // Hubs first: a data node that starts without any sender hub pauses replication (NO_SND_HUBS).
        hub1 = Ignition.start(node("dc1-hub1", 1, 49150, 49250).setPluginConfigurations(dc1Cfg(hubCfg())));
        hub2 = Ignition.start(node("dc1-hub2", 1, 49150, 49250).setPluginConfigurations(dc1Cfg(hubCfg())));
        // The data node gets no sender hub settings (dc1Cfg(null)), but through node() it still
        // holds both caches with the data-centre-1 sender settings.
        data = Ignition.start(node("dc1-data", 1, 49150, 49250).setPluginConfigurations(dc1Cfg(null)));

        // The predicate returns the result of CopyOnWriteArrayList.add, which is always true, so
        // the listener stays registered.
        IgnitePredicate<Event> lsnr = e -> evts.add(e);

        // The listener sits only on the data node, so evts holds only events raised there. The
        // types reach it because node() includes them through setIncludeEventTypes.
        data.events().localListen(lsnr, EVTS);

        // Setup ends only once the data node reports the key-by-key cache as active, so the first
        // test never writes into a paused cache.
        awaitTrue(() -> !dr(data).status(CACHE).stopped(), "replication active");
    }

    /** Stops the clusters. */
    @AfterAll
    void stop() {
        // Each stop has its own try, so an exception for one node, such as a hub already stopped
        // by the last test, does not skip the remaining nodes.
        for (String name : List.of("dc1-data", "dc1-hub1", "dc1-hub2", "dc2")) {
            try {
                Ignition.stop(name, true);
            }
            catch (RuntimeException ignored) {
                // Already stopped.
            }
        }
    }

    /** Job 1 and 4: updates of every kind reach data centre 2, filtered ones don't; metrics count them. */
    @Test
    @Order(1)
    void replicatesUpdatesThroughBothHubs() {
        IgniteCache<Integer, String> c1 = data.cache(CACHE);
        IgniteCache<Integer, String> c2 = dc2.cache(CACHE);

        // A TreeMap hands putAll its keys in ascending order.
        Map<Integer, String> batch = new TreeMap<>();

        // Keys 2 to 199 plus key 1 give 199 entries, the size the first wait expects.
        for (int i = 2; i < 200; i++)
            batch.put(i, "v" + i);

        c1.put(1, "a");
        c1.putAll(batch);

        // Two hubs may deliver batches out of order: each key is touched once per phase.
        awaitTrue(() -> "a".equals(c2.get(1)) && c2.size() == 199, "puts replicated");

        // Key 1 is overwritten, key -1 is refused by NonNegativeKeys, and keys 2, 3 and 4 are
        // removed, so 199 - 3 = 196 entries are expected remotely.
        c1.put(1, "b");
        c1.put(-1, "filtered");
        c1.remove(2);
        c1.removeAll(Set.of(3, 4));

        awaitTrue(() -> "b".equals(c2.get(1)) && c2.get(2) == null && c2.get(3) == null && c2.get(4) == null &&
            c2.size() == 196, "updates and removes replicated");

        // This is checked only after the other updates have arrived, so the absent key shows that
        // it was never sent rather than that it is late.
        assertNull(c2.get(-1));

        // The batch send size for CACHE is 100, and the first phase alone wrote 199 entries, so at
        // least two batches must have gone out in total over the data-centre-1 nodes.
        assertTrue(sum(CACHE, CacheDrSenderMetrics::batchesSent) >= 2);
        // Round-robin balancing with setPreferLocalSender(false) is expected to give each hub at
        // least one batch.
        assertTrue(dr(hub1).senderInMetrics(CACHE).batchesReceived() > 0, "round robin reaches hub 1");
        assertTrue(dr(hub2).senderInMetrics(CACHE).batchesReceived() > 0, "round robin reaches hub 2");
        // Acks can lag behind the data, so this is polled. Equality means every entry sent has
        // been acknowledged.
        awaitTrue(() -> sum(CACHE, CacheDrSenderMetrics::entriesAcked) == sum(CACHE, CacheDrSenderMetrics::entriesSent),
            "all acknowledged");
        assertTrue(sum(CACHE, CacheDrSenderMetrics::entriesFiltered) >= 1);
        // 196 is the final remote size. The receiver count also includes the earlier puts and
        // overwrites, hence a lower bound.
        assertTrue(dr(dc2).receiverCacheMetrics(CACHE).entriesReceived() >= 196);

        CacheDrMBean mbean = mbean(data, CACHE);

        // The MBean and the facade read the same counter on the data node, and nothing is written
        // between the two reads, so the values must match.
        assertEquals(dr(data).senderCacheMetrics(CACHE).entriesSent(), mbean.getEntriesSent());
        // Both hubs are still running here; the hub-loss test later expects 1.
        assertEquals(2, mbean.getSenderHubsCount());
    }

    /** Job 2: pause and resume through the facade and the MBean; events reach a local listener. */
    @Test
    @Order(2)
    void pausesAndResumes() {
        IgniteCache<Integer, String> c1 = data.cache(CACHE);
        IgniteCache<Integer, String> c2 = dc2.cache(CACHE);

        // Cleared so that indexes 0 and 1 below are the events of this pause and resume.
        evts.clear();

        // The stop is requested on hub 1, but awaitStatus checks USER_REQUEST on every running
        // data-centre-1 node, so the pause must reach the data node as well.
        dr(hub1).stopReplication(CACHE);

        awaitStatus(CACHE, CacheDrPauseReason.USER_REQUEST);

        // Written during the pause. The check after the resume expects it never to reach data
        // centre 2.
        c1.put(1000, "paused");

        CacheDrMBean mbean = mbean(data, CACHE);

        assertTrue(mbean.isPaused());
        assertEquals("USER_REQUEST", mbean.getPauseReason());

        // The resume goes through the data node's MBean rather than the facade, so both control
        // paths are covered.
        mbean.start();

        awaitStatus(CACHE, null);

        c1.put(1001, "resumed");

        awaitTrue(() -> c2.get(1001) != null, "update after resume replicated");
        // Key 1001 has already arrived, so key 1000, which was written earlier during the pause,
        // is expected to stay absent.
        assertNull(c2.get(1000));

        awaitTrue(() -> evts.size() >= 2, "events");

        // The cast succeeds only if the first recorded event is a replication event; the test
        // expects it to carry the pause reason.
        DrCacheReplicationEvent stopped = (DrCacheReplicationEvent)evts.get(0);

        assertEquals(1022, stopped.type());
        assertEquals(CacheDrPauseReason.USER_REQUEST, stopped.reason());
        assertEquals(1023, evts.get(1).type());
    }

    /** Job 3: a full state transfer sends what was written while replication was paused. */
    @Test
    @Order(3)
    void stateTransferSendsCurrentContent() {
        IgniteCache<Integer, String> c1 = data.cache(FST_CACHE);
        IgniteCache<Integer, String> c2 = dc2.cache(FST_CACHE);

        // The 50 puts below happen inside a pause, so the transfer is what the test relies on to
        // deliver them.
        dr(data).stopReplication(FST_CACHE);

        for (int i = 0; i < 50; i++)
            c1.put(i, "v" + i);

        dr(data).startReplication(FST_CACHE);

        // The transfer starts only after every data-centre-1 node reports the cache as active.
        awaitStatus(FST_CACHE, null);

        // Cleared after the resume, so only events raised from here on are left for the check
        // below.
        evts.clear();

        // Transfer to data centre 2 with the boolean flag false. get blocks for up to 30 seconds
        // on its future.
        dr(data).stateTransfer(FST_CACHE, false, (byte)2).get(30_000);

        awaitTrue(() -> c2.size() == 50, "all entries transferred");

        // Only types from 1024 upward are kept. The transfer must have raised exactly 1024 and
        // then 1025 on the data node.
        assertEquals(List.of(1024, 1025), evts.stream().map(Event::type).filter(t -> t >= 1024).toList());
        // The first event must be a state-transfer event whose target set holds only data centre
        // 2.
        assertEquals(List.of((byte)2), new ArrayList<>(((DrCacheFstEvent)evts.get(0)).dataCenterIds()));
        // A finished transfer is no longer listed.
        assertTrue(dr(data).listStateTransfers(FST_CACHE).isEmpty());
    }

    /** Job 3: a slow state transfer is listed, stopped through the near cache, and its future fails. */
    @Test
    @Order(4)
    void stateTransferIsListedAndStopped() {
        // The throttle is set on every data-centre-1 node so the transfer runs slowly enough to be
        // seen and stopped. It is set back to 0 at the end of the test.
        for (Ignite node : List.of(data, hub1, hub2))
            mbean(node, FST_CACHE).setStateTransferThrottle(10_000);

        IgniteFuture<?> fut = dr(data).stateTransfer(FST_CACHE, false, (byte)2);

        // The transfer was started on the data node, but its listing is read on hub 2.
        awaitTrue(() -> !dr(hub2).listStateTransfers(FST_CACHE).isEmpty(), "transfer listed");

        CacheDrStateTransfer st = dr(hub2).listStateTransfers(FST_CACHE).iterator().next();

        // The stop is issued from hub 2, using the id taken from that node's own listing.
        dr(hub2).stopStateTransfer(FST_CACHE, st.id()).get(30_000);

        // Once stopped, the future returned to the starter must complete with an exception.
        assertThrows(Exception.class, () -> fut.get(30_000));
        assertEquals(1026, evts.get(evts.size() - 1).type());
        // Polled, because the entry is not required to vanish at the same moment the future fails.
        awaitTrue(() -> dr(data).listStateTransfers(FST_CACHE).isEmpty(), "transfer gone");

        for (Ignite node : List.of(data, hub1, hub2))
            mbean(node, FST_CACHE).setStateTransferThrottle(0);
    }

    /** Pause reasons on hub loss and failover to the remaining hub. */
    @Test
    @Order(5)
    void hubLossPausesAndFailsOver() {
        IgniteCache<Integer, String> c1 = data.cache(CACHE);
        IgniteCache<Integer, String> c2 = dc2.cache(CACHE);

        // Stopping the hubs changes the shared nodes permanently, which is why this test runs
        // last.
        Ignition.stop("dc1-hub1", true);

        // The hubs keep their batches in memory: losing one while another remains pauses with BATCH_FAILED.
        awaitStatus(CACHE, CacheDrPauseReason.BATCH_FAILED);
        // Only hub 2 is left, as the data node's MBean hub count shows.
        assertEquals(1, mbean(data, CACHE).getSenderHubsCount());

        // The BATCH_FAILED pause is lifted through the facade before the next write.
        dr(data).startReplication(CACHE);

        awaitStatus(CACHE, null);

        c1.put(2000, "through hub2");

        // With hub 1 gone, key 2000 can only have gone through hub 2.
        awaitTrue(() -> c2.get(2000) != null, "failover to the other hub");

        Ignition.stop("dc1-hub2", true);

        // With no hub left, the pause reason becomes NO_SND_HUBS.
        awaitStatus(CACHE, CacheDrPauseReason.NO_SND_HUBS);

        // Unlike the resume after BATCH_FAILED, a resume with no sender hub is refused with
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> dr(data).startReplication(CACHE));
        assertFalse(evts.isEmpty());
    }

    /**
     * @param cache Cache name.
     * @param f Metric.
     * @return Sender metric summed over the nodes of data centre 1 still running.
     */
    private long sum(String cache, ToLongFunction<CacheDrSenderMetrics> f) {
        // Nodes are matched by the dc1 name prefix, so stopped hubs drop out and dc2 is never
        // counted. The sum covers the data node plus whichever hubs are running.
        return Ignition.allGrids().stream().filter(n -> n.name().startsWith("dc1"))
            .mapToLong(n -> f.applyAsLong(dr(n).senderCacheMetrics(cache))).sum();
    }

    /**
     * @param node Node.
     * @return Replication facade.
     */
    private static GridDr dr(Ignite node) {
        // Looks the plug-in up by name; the type argument fixes the cast.
        return node.<GridGain>plugin("GridGain").dr();
    }

    /**
     * @param node Node.
     * @param cache Cache name.
     * @return Cache replication MBean.
     */
    private static CacheDrMBean mbean(Ignite node, String cache) {
        try {
            MBeanServer srv = ManagementFactory.getPlatformMBeanServer();

            // Every registered name is scanned, and the first one whose instance, group and name
            // keys all match is used. When none matches, orElseThrow throws, and the catch turns
            // that into an AssertionError.
            ObjectName name = srv.queryNames(null, null).stream()
                .filter(n -> node.name().equals(n.getKeyProperty("igniteInstanceName")) &&
                    cache.equals(n.getKeyProperty("group")) &&
                    String.valueOf(n.getKeyProperty("name")).contains("Cache data replication"))
                .findFirst().orElseThrow();

            // The proxy forwards each call to the registered bean, so every getter reads the
            // current value.
            return JMX.newMBeanProxy(srv, name, CacheDrMBean.class);
        }
        catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * @return Sender hub configuration.
     */
    private static DrSenderConfiguration hubCfg() {
        // Each hub gets one connection, to data centre 2 at the receiver address opened by the dc2
        // node.
        return new DrSenderConfiguration().setConnectionConfiguration(new DrSenderConnectionConfiguration[] {
            new DrSenderConnectionConfiguration().setDataCenterId((byte)2).setReceiverAddresses("127.0.0.1:49350")});
    }

    /**
     * @param hub Sender hub configuration or {@code null}.
     * @return Plug-in configuration of data centre 1.
     */
    private static GridGainConfiguration dc1Cfg(DrSenderConfiguration hub) {
        // A null argument gives a data-centre-1 node with no hub role.
        return new GridGainConfiguration().setDataCenterId((byte)1).setDrSenderConfiguration(hub);
    }

    /**
     * @param name Instance name.
     * @param dc Data centre.
     * @param discoPort First discovery port.
     * @param commPort First communication port.
     * @return Node configuration with both caches.
     */
    private static IgniteConfiguration node(String name, int dc, int discoPort, int commPort) {
        // Discovery uses a range of 10 ports, and the IP finder lists the first port through the
        // first port + 9, so nodes given the same first port find each other. For example, 49150
        // gives 49150..49159. Client and REST connectors are turned off.
        return new IgniteConfiguration()
            .setIgniteInstanceName(name)
            .setLocalHost("127.0.0.1")
            .setPluginProviders(new TestGridGainPluginProvider())
            .setIncludeEventTypes(EVTS)
            .setClientConnectorConfiguration(null)
            .setConnectorConfiguration(null)
            .setDiscoverySpi(new TcpDiscoverySpi().setLocalPort(discoPort).setLocalPortRange(10)
                .setIpFinder(new TcpDiscoveryVmIpFinder().setAddresses(List.of("127.0.0.1:" + discoPort + ".." +
                    (discoPort + 9)))))
            .setCommunicationSpi(new TcpCommunicationSpi().setLocalPort(commPort).setLocalPortRange(10))
            .setCacheConfiguration(cache(CACHE, dc, 100, new NonNegativeKeys()),
                cache(FST_CACHE, dc, 10, null).setNearConfiguration(new NearCacheConfiguration<>()));
    }

    /**
     * @param name Cache name.
     * @param dc Data centre.
     * @param batch Batch send size.
     * @param filter Entry filter.
     * @return Cache configuration: sending in data centre 1, receiving in data centre 2.
     */
    private static CacheConfiguration<Integer, String> cache(String name, int dc, int batch,
        CacheDrEntryFilter<Integer, String> filter) {
        GridGainCacheConfiguration ccfg = new GridGainCacheConfiguration();

        // Only data-centre-1 nodes get sender settings; in data centre 2 the plug-in cache
        // configuration stays empty.
        if (dc == 1) {
            // Round robin over the hubs with no preference for a local sender. The batch size is
            // 100 entries for CACHE and 10 for FST_CACHE, and the send frequency is 200.
            ccfg.setDrSenderConfiguration(new CacheDrSenderConfiguration()
                .setPreferLocalSender(false)
                .setLoadBalancingMode(DrSenderLoadBalancingMode.DR_ROUND_ROBIN)
                .setBatchSendSize(batch)
                .setBatchSendFrequency(200)
                .setEntryFilter(filter));
        }

        // Atomic with one backup, the same on both sides apart from the plug-in settings.
        return new CacheConfiguration<Integer, String>(name)
            .setAtomicityMode(CacheAtomicityMode.ATOMIC)
            .setBackups(1)
            .setPluginConfigurations(ccfg);
    }

    /**
     * @param cache Cache name.
     * @param reason Pause reason expected on every running node of data centre 1, {@code null} for active.
     */
    private static void awaitStatus(String cache, CacheDrPauseReason reason) {
        // Each running data-centre-1 node is awaited in turn, so the whole wait can take up to 30
        // seconds per node. A null reason matches a node that reports no pause.
        for (Ignite node : Ignition.allGrids()) {
            if (node.name().startsWith("dc1"))
                awaitTrue(() -> dr(node).status(cache).reason() == reason, node.name() + " status " + reason);
        }
    }

    /**
     * @param cond Condition.
     * @param what What is awaited.
     */
    private static void awaitTrue(BooleanSupplier cond, String what) {
        // The condition is checked before each sleep, so one that already holds returns at once.
        // It fails only when it is still false after 30 seconds, polling every 100 ms.
        long end = System.currentTimeMillis() + 30_000;

        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting for: " + what);

            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Filter that sends only entries with non-negative keys. */
    private static class NonNegativeKeys implements CacheDrEntryFilter<Integer, String>, Serializable {
        /** */
        private static final long serialVersionUID = 0L;

        /** {@inheritDoc} */
        @Override public boolean accept(CacheDrEntry<Integer, String> entry) {
            // The key is unboxed; zero is accepted, and negative keys such as -1 in the first test
            // are refused.
            return entry.key() >= 0;
        }
    }
}
