/*
 * Loads the two example XML configurations and first checks that a node started from one of them
 * alone is refused, with a licence exception somewhere in the cause chain. It then starts both
 * nodes with the test plug-in provider and polls for up to 30 seconds until a put on the
 * data-centre-1 node shows up on the data-centre-2 node. Every node is stopped after each test.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import java.nio.file.Files;
import java.nio.file.Path;
import org.apache.ignite2.Ignite;
import org.apache.ignite2.IgniteCache;
import org.apache.ignite2.Ignition;
import org.apache.ignite2.configuration.IgniteConfiguration;
import org.apache.ignite2.internal.IgnitionEx;
import org.apache.ignite2.internal.util.typedef.X;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.melvalia.grid.internal.TestGridGainPluginProvider;
import org.melvalia.grid.product.ProductLicenseException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job 5: the example configs {@code config/dc1.xml} and {@code config/dc2.xml} set up two data centres that replicate
 * the cache "replicated"; started with the product's own provider, a node is refused for want of a licence.
 */
public class ExampleConfigsTest {
    /** Stops the nodes. */
    @AfterEach
    void stop() {
        Ignition.stopAll(true);
    }

    /** The two example data centres replicate; the plain start is refused. */
    @Test
    void exampleConfigsReplicate() throws Exception {
        // X.hasCause below searches the whole cause chain of this exception for the licence
        // exception.
        Exception refused = assertThrows(Exception.class, () -> Ignition.start(load("dc2.xml")));

        assertTrue(X.hasCause(refused, ProductLicenseException.class));

        // setPluginProviders replaces the providers of the loaded configuration with the test
        // provider. Data centre 2 starts first here as well.
        Ignite dc2 = Ignition.start(load("dc2.xml").setPluginProviders(new TestGridGainPluginProvider()));
        Ignite dc1 = Ignition.start(load("dc1.xml").setPluginProviders(new TestGridGainPluginProvider()));

        dc1.cache("replicated").put(1, "from dc1");

        IgniteCache<Object, Object> c2 = dc2.cache("replicated");

        long end = System.currentTimeMillis() + 30_000;

        // The loop ends on the value or on the deadline; the assertEquals after it reports a miss.
        while (c2.get(1) == null && System.currentTimeMillis() < end)
            Thread.sleep(100);

        assertEquals("from dc1", c2.get(1));
    }

    /**
     * @param file Config file name.
     * @return Node configuration.
     * @throws Exception If failed.
     */
    private static IgniteConfiguration load(String file) throws Exception {
        // The path is relative to the working directory. The parent's config directory is tried
        // first, and if it holds no such file the local config directory is used.
        Path path = Path.of("../config", file);

        if (!Files.exists(path))
            path = Path.of("config", file);

        // get1 takes the configuration from the first element of the loaded pair.
        return IgnitionEx.loadConfiguration(path.toString()).get1();
    }
}
