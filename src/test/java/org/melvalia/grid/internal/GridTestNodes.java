/*
 * Builds node configurations shared by the tests. Every node stays on loopback with fixed port
 * ranges, writes to a work directory under target/, and runs with the client and REST connectors
 * and metrics logging switched off. messages() flattens an exception's cause chain into one
 * string, so tests can search for a message however deeply a failed start wraps it.
 */
package org.melvalia.grid.internal;

import java.nio.file.Paths;
import java.util.Collections;

import org.apache.ignite2.configuration.IgniteConfiguration;
import org.apache.ignite2.plugin.PluginProvider;
import org.apache.ignite2.spi.communication.tcp.TcpCommunicationSpi;
import org.apache.ignite2.spi.discovery.tcp.TcpDiscoverySpi;
import org.apache.ignite2.spi.discovery.tcp.ipfinder.vm.TcpDiscoveryVmIpFinder;
import org.melvalia.grid.configuration.GridGainConfiguration;

/**
 * Node configurations for tests: loopback, discovery 48100-48149, communication 48200-48299, work directory under
 * target/.
 */
public final class GridTestNodes {
    /** */
    private GridTestNodes() {
        // No-op.
    }

    /**
     * @param name Instance name.
     * @param ggCfg Plug-in configuration.
     * @param providers Plug-in providers; none to let Ignite find them through {@code META-INF/services}.
     * @return Node configuration.
     */
    public static IgniteConfiguration config(String name, GridGainConfiguration ggCfg, PluginProvider<?>... providers) {
        TcpDiscoveryVmIpFinder ipFinder = new TcpDiscoveryVmIpFinder();

        // Only the first ten discovery ports are listed, so nodes find each other only while they
        // bind within 48100-48109, though the local range below allows 50 ports.
        ipFinder.setAddresses(Collections.singletonList("127.0.0.1:48100..48109"));

        TcpDiscoverySpi disco = new TcpDiscoverySpi();

        disco.setIpFinder(ipFinder);
        disco.setLocalPort(48100);
        // With a range of 50 the node may bind anywhere from 48100 to 48149.
        disco.setLocalPortRange(50);

        TcpCommunicationSpi comm = new TcpCommunicationSpi();

        comm.setLocalPort(48200);
        // A range of 100 gives communication ports 48200 to 48299, so they never overlap the
        // discovery range.
        comm.setLocalPortRange(100);

        IgniteConfiguration cfg = new IgniteConfiguration()
            .setIgniteInstanceName(name)
            .setWorkDirectory(Paths.get("target", "ignite-work").toAbsolutePath().toString())
            .setLocalHost("127.0.0.1")
            .setDiscoverySpi(disco)
            .setCommunicationSpi(comm)
            .setClientConnectorConfiguration(null)
            .setConnectorConfiguration(null)
            .setMetricsLogFrequency(0)
            .setPluginConfigurations(ggCfg);

        // Providers are set only when given; left unset, Ignite loads them from META-INF/services,
        // which is what the licence refusal test relies on.
        if (providers.length > 0)
            cfg.setPluginProviders(providers);

        return cfg;
    }

    /**
     * @param name Instance name.
     * @param rollingUpdates Whether rolling updates are enabled.
     * @return Configuration of a node with the test provider.
     */
    public static IgniteConfiguration testConfig(String name, boolean rollingUpdates) {
        return config(name, new GridGainConfiguration().setRollingUpdatesEnabled(rollingUpdates),
            new TestGridGainPluginProvider());
    }

    /**
     * @param e Error.
     * @return Messages of the error and its causes, one per line.
     */
    public static String messages(Throwable e) {
        StringBuilder sb = new StringBuilder();

        // Walks causes until one is null or is its own cause, so a throwable that reports itself
        // as its cause cannot loop forever.
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause())
            sb.append(t.getClass().getName()).append(": ").append(t.getMessage()).append('\n');

        return sb.toString();
    }
}
