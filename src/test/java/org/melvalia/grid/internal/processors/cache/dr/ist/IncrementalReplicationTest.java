/*
 * Starts two clusters in one JVM with the incremental replication system property on and checks,
 * in a fixed order, that the data-centre-1 nodes run incremental managers. These send puts and
 * removes to data centre 2 through two round-robin hubs, clean their update logs once
 * acknowledged, copy watermarks to backups, pause and resume, run a state transfer and survive
 * losing a hub. The tests share the nodes, and each depends on the data left by the earlier ones.
 * Helpers reach into the internal cache context, the manager's partition state (read from a
 * private field) and each partition's update log. The property is restored after all tests.
 */
package org.melvalia.grid.internal.processors.cache.dr.ist;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;
import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import org.apache.ignite2.Ignite;
import org.apache.ignite2.IgniteCache;
import org.apache.ignite2.Ignition;
import org.apache.ignite2.cache.CacheAtomicityMode;
import org.apache.ignite2.cache.affinity.rendezvous.RendezvousAffinityFunction;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.configuration.CacheConfiguration;
import org.apache.ignite2.configuration.IgniteConfiguration;
import org.apache.ignite2.internal.IgniteEx;
import org.apache.ignite2.internal.processors.cache.GridCacheContext;
import org.apache.ignite2.internal.processors.cache.tree.updatelog.UpdateLog;
import org.apache.ignite2.internal.processors.cache.tree.updatelog.UpdateLogRow;
import org.apache.ignite2.internal.util.typedef.internal.U;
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
import org.melvalia.grid.cache.dr.CacheDrMBean;
import org.melvalia.grid.cache.dr.CacheDrPauseReason;
import org.melvalia.grid.cache.dr.CacheDrSenderConfiguration;
import org.melvalia.grid.configuration.DrReceiverConfiguration;
import org.melvalia.grid.configuration.DrSenderConfiguration;
import org.melvalia.grid.configuration.GridGainCacheConfiguration;
import org.melvalia.grid.configuration.GridGainConfiguration;
import org.melvalia.grid.dr.DrSenderConnectionConfiguration;
import org.melvalia.grid.dr.DrSenderLoadBalancingMode;
import org.melvalia.grid.internal.TestGridGainPluginProvider;
import org.melvalia.grid.internal.processors.cache.dr.ist.messages.DrPartitionStatesMessage;
import org.melvalia.grid.internal.processors.cache.dr.ist.messages.DrStateRecord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Incremental replication mode between two clusters in one JVM: data centre 1 holds two sender hubs and a data node
 * (all three hold the cache, one backup), data centre 2 a node that is the receiver hub. The mode's system property
 * is on for these tests only. Ports: discovery 49900-49959, communication 50000-50059, receiver hub 50100.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@Timeout(180)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class IncrementalReplicationTest {
    /** Mode's system property. */
    private static final String PROP = "GG_INCREMENTAL_DR_ENABLED";

    /** Cache. */
    private static final String CACHE = "ist";

    /** Previous value of the property. */
    private String oldProp;

    /** Nodes. */
    private Ignite data, dc2;

    /** Starts the clusters with the mode on. */
    @BeforeAll
    void start() {
        // setProperty returns the previous value, which stop() uses to restore or clear the
        // property. It is set before any node starts.
        oldProp = System.setProperty(PROP, "true");

        // The discovery range 49950-49959 keeps this node apart from the data-centre-1 cluster on
        // 49900-49909.
        dc2 = Ignition.start(node("ist-dc2", 2, 49950, 50050).setPluginConfigurations(new GridGainConfiguration()
            .setDataCenterId((byte)2)
            .setDrReceiverConfiguration(new DrReceiverConfiguration().setLocalInboundHost("127.0.0.1")
                .setLocalInboundPort(50100))));

        // The hubs also hold the cache, since node() gives every node the cache with one backup.
        for (String hub : List.of("ist-dc1-hub1", "ist-dc1-hub2"))
            Ignition.start(node(hub, 1, 49900, 50000).setPluginConfigurations(dc1Cfg(true)));

        data = Ignition.start(node("ist-dc1-data", 1, 49900, 50000).setPluginConfigurations(dc1Cfg(false)));

        // Waits until every data-centre-1 node's cache has an IncrementalCacheDrManager and
        // reports itself as not stopped.
        awaitTrue(() -> dc1().allMatch(n -> mgr(n) instanceof IncrementalCacheDrManager && !status(n).stopped()),
            "incremental managers active");

        // Rows a primary has not sent yet are not handed over with its partition: write on a settled topology.
        awaitTrue(IncrementalReplicationTest::settled, "rebalance finished");
    }

    /** Stops the clusters and restores the property. */
    @AfterAll
    void stop() {
        for (String name : List.of("ist-dc1-data", "ist-dc1-hub1", "ist-dc1-hub2", "ist-dc2")) {
            try {
                Ignition.stop(name, true);
            }
            catch (RuntimeException ignored) {
                // Already stopped.
            }
        }

        // A missing old value is restored by clearing the property, so it does not stay set for
        // other tests in the same JVM.
        if (oldProp == null)
            System.clearProperty(PROP);
        else
            System.setProperty(PROP, oldProp);
    }

    /** Job 1: puts and removes reach data centre 2; acks advance the watermarks, which clean the primaries' log. */
    @Test
    @Order(1)
    void replicatesAndCleansUpdateLog() {
        IgniteCache<Integer, String> c1 = data.cache(CACHE);
        IgniteCache<Integer, String> c2 = dc2.cache(CACHE);

        // Keys 0 to 299 spread over the 32 partitions set in node(), so many primaries get rows.
        IntStream.range(0, 300).forEach(i -> c1.put(i, "v" + i));

        // Hubs ack a batch once stored, so two hubs may deliver out of order: each key is touched once per phase.
        awaitTrue(() -> c2.size() == 300, "puts replicated");

        // One remove and one overwrite: 300 - 1 = 299 entries remotely, with key 8 now holding w.
        c1.remove(7);
        c1.put(8, "w");

        awaitTrue(() -> c2.size() == 299 && c2.get(7) == null && "w".equals(c2.get(8)), "updates replicated");

        // For every primary partition on every data-centre-1 node, the low watermark must equal
        // the last counter the update log issued for this cache, and no rows may remain in the
        // counter range 0 to Long.MAX_VALUE. This is polled because acks and cleaning follow
        // delivery.
        awaitTrue(() -> dc1().allMatch(n -> primaries(n).allMatch(p -> {
            UpdateLog log = log(n, p);

            return states(n).lwm(p) == log.lastCounter(cctx(n).cacheId()) && rows(log, cctx(n).cacheId()) == 0;
        })), "primaries' watermarks at their last counters, logs cleaned");
    }

    /** Branch of job 1: backups get the primaries' watermarks. */
    @Test
    @Order(2)
    void syncsWatermarksToBackups() {
        // At least one primary must already hold a positive watermark from the previous test's
        // updates.
        assertTrue(dc1().anyMatch(n -> primaries(n).anyMatch(p -> states(n).lwm(p) > 0)));

        // nodesByPartition lists the primary first, so skip(1) leaves the backups. Each backup's
        // watermark for the partition, or -1 if it holds none, must match the primary's.
        awaitTrue(() -> dc1().allMatch(n -> primaries(n).allMatch(p -> {
            long lwm = states(n).lwm(p);

            return cctx(n).affinity().nodesByPartition(p, cctx(n).affinity().affinityTopologyVersion()).stream().skip(1)
                .allMatch(b -> states(grid(b)).lwmOrDefault(p, -1) == lwm);
        })), "backups' watermarks equal the primary's");

        // A record for a partition the node holds no state of (evicted) is skipped.
        int evicted = IntStream.range(0, 32).filter(p -> states(data).lwmOrDefault(p, -1) == -1).findFirst()
            .orElseThrow();

        // The partition chosen above is one the data node holds no state for (lwmOrDefault gives
        // -1); orElseThrow fails the test if all 32 partitions have state.
        DrPartitionStatesMessage msg = new DrPartitionStatesMessage(cctx(data).affinity().affinityTopologyVersion());

        msg.addPartState(new DrStateRecord(evicted, 0, 5));

        // The handler is called directly on the data node's manager, with dc2's node id as sender
        // and byte 0.
        states(data).onMessage(dc2.cluster().localNode().id(), msg, (byte)0);

        // The node must still hold no state for that partition after handling the record.
        assertEquals(-1, states(data).lwmOrDefault(evicted, -1));
    }

    /** Job 2: paused through the API, resumed through the MBean; updates made while paused are sent after resume. */
    @Test
    @Order(3)
    void pausesAndResumes() throws Exception {
        dr(data).stopReplication(CACHE);

        // The pause requested through the data node's facade must show as USER_REQUEST on every
        // data-centre-1 node.
        awaitTrue(() -> dc1().allMatch(n -> status(n).reason() == CacheDrPauseReason.USER_REQUEST), "paused");

        data.cache(CACHE).put(1000, "paused");

        // The fixed one-second sleep gives a sent update time to arrive, so the null check below
        // is meaningful.
        Thread.sleep(1000);

        assertNull(dc2.cache(CACHE).get(1000));

        // A state transfer is refused while paused.
        assertThrows(Exception.class, () -> dr(data).stateTransfer(CACHE, false, (byte)2).get(30_000));

        CacheDrMBean mbean = mbean(data);

        assertTrue(mbean.isPaused());
        assertEquals("USER_REQUEST", mbean.getPauseReason());

        mbean.start();

        awaitTrue(() -> dc1().noneMatch(n -> status(n).stopped()), "resumed");
        // Unlike the key-by-key mode, a write made during the pause is expected to arrive after
        // the resume.
        awaitTrue(() -> "paused".equals(dc2.cache(CACHE).get(1000)), "update made while paused sent");
    }

    /** Job 3: a state transfer sends the existing content, completes and is no longer listed. */
    @Test
    @Order(4)
    void stateTransferSendsContent() {
        IgniteCache<Integer, String> c2 = dc2.cache(CACHE);

        // Clearing the remote cache leaves the transfer as the only way to refill it.
        c2.clear();

        assertEquals(0, c2.size());

        dr(data).stateTransfer(CACHE, false, (byte)2).get(60_000);

        // 300 entries are the 299 left by the first test plus key 1000 from the pause test; key 8
        // must carry its overwritten value w.
        awaitTrue(() -> c2.size() == 300 && "w".equals(c2.get(8)), "content transferred");
        assertTrue(dr(data).listStateTransfers(CACHE).isEmpty());
    }

    /** Job 4 and the rollback branch: batches of a hub that leaves are rolled back and sent through the other. */
    @Test
    @Order(5)
    void hubLeavesBatchesResent() {
        IgniteCache<Integer, String> c1 = data.cache(CACHE);

        // These 300 puts are followed at once by the stop of hub 1, so some of their batches may
        // still be with that hub and must be rolled back and sent through hub 2.
        IntStream.range(2000, 2300).forEach(i -> c1.put(i, "h" + i));

        Ignition.stop("ist-dc1-hub1", true);

        // These 100 puts come after the stop and can only go through hub 2.
        IntStream.range(3000, 3100).forEach(i -> c1.put(i, "h" + i));

        IgniteCache<Integer, String> c2 = dc2.cache(CACHE);

        // Each key is checked on its own rather than by size, because keys from earlier tests are
        // also present.
        awaitTrue(() -> IntStream.concat(IntStream.range(2000, 2300), IntStream.range(3000, 3100))
            .allMatch(i -> c2.get(i) != null), "every update delivered");

        // Unlike the key-by-key test, losing one of two hubs must leave replication active here.
        assertFalse(dc1().anyMatch(n -> status(n).stopped()));
    }

    /** @return Whether every node of data centre 1 owns every partition its current assignment gives it. */
    private static boolean settled() {
        // A node counts as settled when the ideal assignment equals the assignment at the current
        // affinity version and every local partition is OWNING, so no rebalance is in progress.
        return dc1().allMatch(n -> {
            GridCacheContext<?, ?> cctx = cctx(n);

            return cctx.affinity().idealAssignment().equals(cctx.affinity().assignments(
                cctx.affinity().affinityTopologyVersion())) && cctx.topology().localPartitions().stream()
                .allMatch(p -> p.state() == org.apache.ignite2.internal.processors.cache.distributed.dht.topology
                    .GridDhtPartitionState.OWNING);
        });
    }

    /** */
    private static CacheDrMBean mbean(Ignite n) {
        try {
            MBeanServer srv = ManagementFactory.getPlatformMBeanServer();

            // The first registered name whose instance, group and name keys match this node and
            // CACHE is used; none matching ends in an AssertionError through the catch.
            ObjectName name = srv.queryNames(null, null).stream().filter(o ->
                n.name().equals(o.getKeyProperty("igniteInstanceName")) && CACHE.equals(o.getKeyProperty("group")) &&
                String.valueOf(o.getKeyProperty("name")).contains("Cache data replication")).findFirst().orElseThrow();

            return JMX.newMBeanProxy(srv, name, CacheDrMBean.class);
        }
        catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** @return Running nodes of data centre 1. */
    private static java.util.stream.Stream<Ignite> dc1() {
        // The ist-dc1 prefix picks the hubs and the data node that are still running.
        return Ignition.allGrids().stream().filter(n -> n.name().startsWith("ist-dc1"));
    }

    /** */
    private static GridDr dr(Ignite n) {
        return n.<GridGain>plugin("GridGain").dr();
    }

    /** */
    private static org.melvalia.grid.cache.dr.CacheDrStatus status(Ignite n) {
        return dr(n).status(CACHE);
    }

    /** */
    private static GridCacheContext<?, ?> cctx(Ignite n) {
        // The cast to IgniteEx reaches the internal cache context of CACHE on that node.
        return ((IgniteEx)n).context().cache().internalCache(CACHE).context();
    }

    /** */
    private static Object mgr(Ignite n) {
        return cctx(n).dr();
    }

    /** */
    private static CachePartitionStateManager states(Ignite n) {
        // Reads the manager's private partStateMgr field by reflection; the result type comes from
        // the method's return type.
        return U.field(mgr(n), "partStateMgr");
    }

    /** */
    private static java.util.stream.Stream<Integer> primaries(Ignite n) {
        GridCacheContext<?, ?> cctx = cctx(n);

        // Primary partitions at the current affinity version, so the set changes once hub 1 has
        // left.
        return cctx.affinity().primaryPartitions(cctx.localNodeId(), cctx.affinity().affinityTopologyVersion())
            .stream();
    }

    /** */
    private static UpdateLog log(Ignite n, int part) {
        // The update log held in the data store of the local partition.
        return UpdateLog.of(cctx(n).offheap().dataStore(cctx(n).topology().localPartition(part)));
    }

    /** */
    private static int rows(UpdateLog log, int cacheId) {
        try {
            int cnt = 0;

            // The bounds cover counters 0 to Long.MAX_VALUE for this cache id, so the cursor walks
            // every row of the cache in that partition.
            for (var cur = log.find(new UpdateLogRow(cacheId, 0), new UpdateLogRow(cacheId, Long.MAX_VALUE));
                cur.next(); )
                cnt++;

            return cnt;
        }
        catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** */
    private static Ignite grid(ClusterNode node) {
        // Maps a cluster node back to the running instance with the same id; orElseThrow fails if
        // that instance has stopped.
        return Ignition.allGrids().stream().filter(g -> g.cluster().localNode().id().equals(node.id())).findFirst()
            .orElseThrow();
    }

    /** */
    private static GridGainConfiguration dc1Cfg(boolean hub) {
        return new GridGainConfiguration().setDataCenterId((byte)1).setDrSenderConfiguration(!hub ? null :
            new DrSenderConfiguration().setConnectionConfiguration(new DrSenderConnectionConfiguration[] {
                new DrSenderConnectionConfiguration().setDataCenterId((byte)2).setReceiverAddresses("127.0.0.1:50100")}));
    }

    /** */
    private static IgniteConfiguration node(String name, int dc, int discoPort, int commPort) {
        GridGainCacheConfiguration ccfg = new GridGainCacheConfiguration();

        if (dc == 1) {
            // Sender settings go only on data-centre-1 nodes: batches of 50, a send frequency of
            // 100, and a backup sync frequency of 200, which drives the watermark copy checked in
            // the second test.
            ccfg.setDrSenderConfiguration(new CacheDrSenderConfiguration().setPreferLocalSender(false)
                .setLoadBalancingMode(DrSenderLoadBalancingMode.DR_ROUND_ROBIN).setBatchSendSize(50)
                .setBatchSendFrequency(100).setBackupSyncFrequency(200));
        }

        // Both port ranges hold 10 ports. The affinity uses 32 partitions, the range the
        // evicted-partition search in the second test scans.
        return new IgniteConfiguration()
            .setIgniteInstanceName(name)
            .setLocalHost("127.0.0.1")
            .setPluginProviders(new TestGridGainPluginProvider())
            .setClientConnectorConfiguration(null)
            .setConnectorConfiguration(null)
            .setDiscoverySpi(new TcpDiscoverySpi().setLocalPort(discoPort).setLocalPortRange(10)
                .setIpFinder(new TcpDiscoveryVmIpFinder().setAddresses(List.of("127.0.0.1:" + discoPort + ".." +
                    (discoPort + 9)))))
            .setCommunicationSpi(new TcpCommunicationSpi().setLocalPort(commPort).setLocalPortRange(10))
            .setCacheConfiguration(new CacheConfiguration<Integer, String>(CACHE)
                .setAtomicityMode(CacheAtomicityMode.ATOMIC).setBackups(1).setPluginConfigurations(ccfg)
                .setAffinity(new RendezvousAffinityFunction(false, 32)));
    }

    /** */
    private static void awaitTrue(BooleanSupplier cond, String what) {
        // Checks the condition before each 100 ms sleep and fails once 30 seconds have passed with
        // it still false.
        long end = System.currentTimeMillis() + 30_000;

        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting for: " + what);

            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
