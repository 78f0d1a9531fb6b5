/*
 * Runs the control utility's --dr-cache command in-process and checks both its printed output and
 * its effect on replication. Two small clusters share one JVM, and the command connects over the
 * thin-client port of a chosen node. The clusters start once for the class. The tests share them
 * in a fixed order: listing first sends 100 entries, actions pause, resume and transfer them, and
 * error cases run last. Cross-node progress is awaited by polling for up to 30 s per condition,
 * and every test and lifecycle method is limited to 180 s.
 */
package org.melvalia.grid.internal.visor.dr.console;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.StreamSupport;
import org.apache.ignite2.Ignite;
import org.apache.ignite2.Ignition;
import org.apache.ignite2.configuration.CacheConfiguration;
import org.apache.ignite2.configuration.ClientConnectorConfiguration;
import org.apache.ignite2.configuration.IgniteConfiguration;
import org.apache.ignite2.internal.IgniteEx;
import org.apache.ignite2.internal.commandline.CommandHandler;
import org.apache.ignite2.internal.management.api.Command;
import org.apache.ignite2.logger.NullLogger;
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
import org.melvalia.grid.cache.dr.CacheDrSenderConfiguration;
import org.melvalia.grid.configuration.DrReceiverConfiguration;
import org.melvalia.grid.configuration.DrSenderConfiguration;
import org.melvalia.grid.configuration.GridGainCacheConfiguration;
import org.melvalia.grid.configuration.GridGainConfiguration;
import org.melvalia.grid.dr.DrSenderConnectionConfiguration;
import org.melvalia.grid.internal.TestGridGainPluginProvider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The replication cache command run through the control utility against two data centres in one JVM: data
 * centre 1 holds two nodes that are sender hubs and hold data, data centre 2 a receiver hub. Ports: discovery 49500-49559,
 * thin clients 49590-49592, communication 49600-49659, receiver hub 49700.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@Timeout(180)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class DrCacheCommandTest {
    /** Replicated cache. */
    private static final String CACHE = "repl";

    /** Cache without replication. */
    private static final String PLAIN = "plain";

    /** Nodes. */
    private Ignite hub, data, dc2;

    /** Starts the clusters. */
    @BeforeAll
    void start() {
        dc2 = Ignition.start(node("v-dc2", 49550, 49650, 49592, new GridGainConfiguration().setDataCenterId((byte)2)
            .setDrReceiverConfiguration(new DrReceiverConfiguration().setLocalInboundHost("127.0.0.1")
                .setLocalInboundPort(49700)), false));

        // Both data centre 1 nodes share the first discovery and communication ports, so they form
        // one cluster. Each takes its own thin-client port: 49590 for hub and 49591 for data.
        hub = Ignition.start(node("v-dc1-hub", 49500, 49600, 49590, dc1(), true));
        data = Ignition.start(node("v-dc1-data", 49500, 49600, 49591, dc1(), true));

        // Waits until replication is not stopped on data and both senders hold a connection to
        // data centre 2, so the first test's puts can be replicated.
        await(() -> !dr(data).status(CACHE).stopped() && dr(hub).localSender().hasConnection((byte)2) &&
            dr(data).localSender().hasConnection((byte)2), "active");
    }

    /** Stops the clusters. */
    @AfterAll
    void stop() {
        // Stopped by instance name, so each node that did start is stopped even if start() failed
        // before all fields were assigned.
        for (String name : List.of("v-dc1-data", "v-dc1-hub", "v-dc2"))
            Ignition.stop(name, true);
    }

    /** Job 1: replicated caches matching the regex, with configuration and metrics summed over the nodes. */
    @Test
    @Order(1)
    void listsCaches() {
        // The cache has one backup, so with two nodes every key is held on both data centre 1
        // nodes.
        for (int i = 0; i < 100; i++)
            data.cache(CACHE).put(i, "v" + i);

        await(() -> dc2.cache(CACHE).size() == 100, "replicated");
        // This is the same total over both senders that the command reports as EntriesSent=100.
        await(() -> sentEntries() == 100, "sent");

        // The regex .* matches every cache, yet only repl is listed, because the plain cache does
        // not replicate.
        String out = run(49590, ".*", "--config", "--metrics");

        // Checks that the node's command registry holds DrCacheCommand.
        Iterable<Map.Entry<String, Command<?, ?>>> nodeCmds = () -> ((IgniteEx)hub).commandsRegistry().commands();

        assertTrue(StreamSupport.stream(nodeCmds.spliterator(), false).anyMatch(e -> e.getValue() instanceof DrCacheCommand));
        assertTrue(out.contains("Data Center ID: 1"), out);
        assertTrue(out.contains("1 matching cache(s): [repl]"), out);
        // BatchSendSize=7 comes from the cache sender configuration set in node().
        assertTrue(out.contains("Sender configuration of cache \"repl\":") && out.contains("  BatchSendSize=7"), out);
        assertTrue(out.contains("Receiver configuration of cache \"repl\":\n  ReceiverEnabled=true"), out);
        assertTrue(out.contains("Sender metrics of cache \"repl\":") && out.contains("  EntriesSent=100\n") &&
            out.contains("  EntriesReceived=100\n"), out);

        // "re" is a prefix of "repl" but matches nothing, so the regex must match the whole cache
        // name.
        assertTrue(run(49590, "re", "--metrics").contains("0 matching cache(s): []"));
        // The filters combine: sender group "default" with the SENDING state still matches repl,
        // while another sender group matches nothing.
        assertTrue(run(49590, CACHE, "--sender-group", "default", "--cache-filter", "SENDING").contains("[repl]"));
        assertTrue(run(49590, CACHE, "--sender-group", "other").contains("0 matching cache(s)"));
        // Through dc2's port 49592, the receiving side lists repl under RECEIVING.
        assertTrue(run(49592, CACHE, "--cache-filter", "RECEIVING").contains("1 matching cache(s): [repl]"));
    }

    /** Job 2: pause and resume of the caches and of one remote data centre, and a full state transfer. */
    @Test
    @Order(2)
    void performsActions() {
        // The PAUSE is sent through hub's port, yet both data centre 1 nodes are awaited as
        // paused.
        assertTrue(run(49590, CACHE, "--action", "PAUSE").contains("PAUSE requested."));

        for (Ignite node : List.of(hub, data))
            await(() -> dr(node).status(CACHE).stopped(), "paused on " + node.name());

        assertTrue(run(49590, CACHE, "--cache-filter", "PAUSED").contains("1 matching cache(s): [repl]"));

        // Put while replication is paused. It is looked for on dc2 only after the full state
        // transfer at the end.
        data.cache(CACHE).put(1000, "while paused");

        // Sent through data's port this time, so an action is shown to take effect from either
        // node.
        run(49591, CACHE, "--action", "RESUME");

        for (Ignite node : List.of(hub, data))
            await(() -> !dr(node).status(CACHE).stopped(), "resumed on " + node.name());

        assertTrue(run(49590, CACHE, "--cache-filter", "PAUSED").contains("0 matching cache(s)"));

        // Pauses sending to data centre 2, not the cache. The check just below does not wait, so
        // the pause must hold on both senders by the time the command returns.
        run(49590, CACHE, "--action", "PAUSE", "--remote-data-center-id", "2");

        assertTrue(dr(hub).localSender().paused((byte)2) && dr(data).localSender().paused((byte)2));

        run(49590, CACHE, "--action", "RESUME", "--remote-data-center-id", "2");

        // A resumed data centre is online again once its hub has reconnected.
        await(() -> !dr(hub).localSender().paused((byte)2) && !dr(data).localSender().paused((byte)2), "dc resumed");

        // The output of the --sync run must announce the request and report no failure.
        String out = run(49590, CACHE, "--action", "FULL_STATE_TRANSFER", "--sync");

        assertTrue(out.contains("FULL_STATE_TRANSFER requested.") && !out.contains("Failed"), out);

        // The entry put while paused reaches dc2 after the transfer.
        await(() -> "while paused".equals(dc2.cache(CACHE).get(1000)), "transferred");
    }

    /** Job 3: an invalid regex, a cache that does not replicate and failing actions, as the task reports them. */
    @Test
    @Order(3)
    void reportsErrors() {
        // "[" is not a valid regex. It is reported as matching nothing, and run still requires
        // exit code 0.
        assertTrue(run(49590, "[", "--config").contains("0 matching cache(s): []"));
        // The plain cache does not replicate, so the PAUSE matches no cache.
        assertTrue(run(49590, PLAIN, "--action", "PAUSE").contains("0 matching cache(s): []"));

        // Data centre 5 is not configured. The failure is reported per node in the output while
        // the exit code stays 0.
        String out = run(49590, CACHE, "--action", "RESUME", "--remote-data-center-id", "5");

        assertTrue(out.contains("Problem occurred on nodes [") &&
            out.contains("  Data center replication for data center 5 is not configured."), out);

        // Run through dc2, where repl has no sender configuration, so the transfer is refused for
        // that cache.
        out = run(49592, CACHE, "--action", "FULL_STATE_TRANSFER");

        assertTrue(out.contains("  Failed to execute full state transfer for cache \"repl\": Data center " +
            "replication is not configured for cache: repl"), out);
    }

    /**
     * Runs the command through the control utility.
     *
     * @param port Thin client port of the node to connect to.
     * @param args Command arguments.
     * @return What the command printed.
     */
    private static String run(int port, String... args) {
        // The handler's info and error lines go into one buffer, so failures reported by the task
        // appear in the returned text.
        StringBuilder out = new StringBuilder();

        CommandHandler hnd = new CommandHandler(new NullLogger() {
            @Override public void info(String msg) {
                out.append(msg).append('\n');
            }

            @Override public void error(String msg, Throwable e) {
                out.append(msg).append('\n');
            }
        });

        List<String> cmd = new ArrayList<>(List.of("--host", "127.0.0.1", "--port", String.valueOf(port), "--dr-cache"));

        cmd.addAll(List.of(args));

        // Exit code 0 is required even in the error cases, and a failure shows the collected
        // output.
        assertEquals(0, hnd.execute(cmd), out::toString);

        return out.toString();
    }

    /** @return Entries sent by the nodes of data centre 1. */
    private long sentEntries() {
        // Totals entriesSent from both data centre 1 senders.
        return dr(hub).senderCacheMetrics(CACHE).entriesSent() + dr(data).senderCacheMetrics(CACHE).entriesSent();
    }

    /**
     * @param node Node.
     * @return Replication facade.
     */
    private static GridDr dr(Ignite node) {
        return node.<GridGain>plugin("GridGain").dr();
    }

    /** @return Plug-in configuration of a node of data centre 1: a sender hub that holds data too. */
    private static GridGainConfiguration dc1() {
        // Data centre 1, sending to data centre 2 at the address dc2's receiver listens on.
        return new GridGainConfiguration().setDataCenterId((byte)1).setDrSenderConfiguration(
            new DrSenderConfiguration().setConnectionConfiguration(new DrSenderConnectionConfiguration[] {
                new DrSenderConnectionConfiguration().setDataCenterId((byte)2).setReceiverAddresses("127.0.0.1:49700")}));
    }

    /**
     * @param name Instance name.
     * @param disco First discovery port.
     * @param comm First communication port.
     * @param cliPort Thin client port.
     * @param gg Plug-in configuration.
     * @param snd Whether the replicated cache sends.
     * @return Node configuration.
     */
    private static IgniteConfiguration node(String name, int disco, int comm, int cliPort, GridGainConfiguration gg,
        boolean snd) {
        // Only when snd is set does the replicated cache get a sender configuration: batches of 7
        // entries with a send frequency of 100.
        GridGainCacheConfiguration ccfg = new GridGainCacheConfiguration();

        if (snd)
            ccfg.setDrSenderConfiguration(new CacheDrSenderConfiguration().setBatchSendSize(7).setBatchSendFrequency(100));

        // A port range of 0 pins the thin-client port to cliPort, which run relies on. Discovery
        // and communication take ranges of 9 above their first ports. The IP finder lists exactly
        // the discovery range, so nodes given the same first port find each other. The connector
        // configuration is set to null, and only the repl cache carries the plug-in cache
        // configuration.
        return new IgniteConfiguration()
            .setIgniteInstanceName(name)
            .setLocalHost("127.0.0.1")
            .setGridLogger(new NullLogger())
            .setPluginProviders(new TestGridGainPluginProvider())
            .setPluginConfigurations(gg)
            .setConnectorConfiguration(null)
            .setClientConnectorConfiguration(new ClientConnectorConfiguration().setHost("127.0.0.1").setPort(cliPort)
                .setPortRange(0))
            .setDiscoverySpi(new TcpDiscoverySpi().setLocalPort(disco).setLocalPortRange(9)
                .setIpFinder(new TcpDiscoveryVmIpFinder().setAddresses(List.of("127.0.0.1:" + disco + ".." +
                    (disco + 9)))))
            .setCommunicationSpi(new TcpCommunicationSpi().setLocalPort(comm).setLocalPortRange(9))
            .setCacheConfiguration(new CacheConfiguration<Integer, String>(CACHE).setBackups(1)
                .setPluginConfigurations(ccfg), new CacheConfiguration<Integer, String>(PLAIN));
    }

    /**
     * @param cond Condition.
     * @param what What is awaited.
     */
    private static void await(BooleanSupplier cond, String what) {
        // Polls every 100 ms for up to 30 s. The assertion inside the loop fails with the name of
        // what was awaited, and an interruption is turned into an AssertionError.
        long end = System.currentTimeMillis() + 30_000;

        while (!cond.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "Timed out waiting for: " + what);

            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
