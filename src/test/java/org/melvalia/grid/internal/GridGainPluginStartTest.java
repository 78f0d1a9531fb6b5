/*
 * Starts real nodes built by GridTestNodes and checks how the product plug-in takes part in node
 * start. With the shipped provider, loaded from META-INF/services or passed explicitly, the
 * licence processor aborts the start because the blocked licences list is missing. With
 * TestGridGainPluginProvider, which skips the licence processor, the node starts, and the test
 * inspects the plug-in's configuration, processors, node attributes and discovery validation
 * processor. stopAll after each test frees the fixed ports the configurations use.
 */
package org.melvalia.grid.internal;

import org.apache.ignite2.Ignite;
import org.apache.ignite2.Ignition;
import org.apache.ignite2.internal.IgniteEx;
import org.apache.ignite2.internal.processors.nodevalidation.DiscoveryNodeValidationProcessor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.melvalia.grid.GridGain;
import org.melvalia.grid.configuration.GridGainConfiguration;
import org.melvalia.grid.internal.processors.license.GridEntLicenseProcessor;
import org.melvalia.grid.internal.processors.nodevalidation.GridEntDiscoveryNodeValidationProcessor;
import org.melvalia.grid.product.ProductLicenseException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job 1: the plug-in starts with the node, and its licence processor refuses the node.
 */
public class GridGainPluginStartTest {
    /** */
    @AfterEach
    public void stopAll() {
        // Runs even after a failed start, so a node left half-started cannot hold the fixed
        // discovery and communication ports needed by the next test.
        Ignition.stopAll(true);
    }

    /** The product provider, found through META-INF/services, refuses the node with the licence message. */
    @Test
    public void productProviderRefusesNodeWithLicenceMessage() {
        // No provider is passed, so Ignite must find the product provider through
        // META-INF/services for the licence check to run at all.
        Exception e = assertThrows(Exception.class,
            () -> Ignition.start(GridTestNodes.config("refused", new GridGainConfiguration())));

        // The licence exception arrives wrapped in start-up exceptions, so the whole cause chain
        // is flattened to one string before searching it.
        String msgs = GridTestNodes.messages(e);

        assertTrue(msgs.contains(ProductLicenseException.class.getName() +
            ": Blocked licenses list is missing: blocked-licenses.xml"), msgs);
        // A refused start must leave no node registered with Ignition.
        assertTrue(Ignition.allGrids().isEmpty());
    }

    /** Passed explicitly, the product provider refuses the node the same way. */
    @Test
    public void explicitProductProviderRefusesNode() {
        Exception e = assertThrows(Exception.class, () -> Ignition.start(
            GridTestNodes.config("refused", new GridGainConfiguration(), new GridGainPluginProvider())));

        assertTrue(GridTestNodes.messages(e).contains("Blocked licenses list is missing"), GridTestNodes.messages(e));
    }

    /** Without the licence start, the plug-in is in place: configuration, processors, node validation. */
    @Test
    public void pluginWiring() {
        GridGainConfiguration ggCfg = new GridGainConfiguration().setRollingUpdatesEnabled(true);
        TestGridGainPluginProvider prov = new TestGridGainPluginProvider();

        Ignite ignite = Ignition.start(GridTestNodes.config("wired", ggCfg, prov));

        // The plug-in is looked up by the provider's NAME, the same name the node registers it
        // under.
        GridGain gg = ignite.plugin(GridGainPluginProvider.NAME);

        assertSame(ggCfg, gg.configuration());
        // The licence processor is still first in the list even though the test provider never
        // starts it.
        assertInstanceOf(GridEntLicenseProcessor.class, prov.processors().get(0));
        assertEquals("1.0.0", ignite.cluster().localNode().attribute("plugins.gg.build.ver"));
        // The rolling updates flag set on the configuration must reach the local node as an
        // attribute, here with the value Boolean.TRUE.
        assertEquals(Boolean.TRUE, ignite.cluster().localNode().attribute("plugins.ggrolling.updates"));

        // Counting every DiscoveryNodeValidationProcessor and expecting exactly one, which the
        // next check shows to be the plug-in's, proves that the plug-in's validator replaces
        // Ignite's default rather than being added next to it.
        long validators = ((IgniteEx)ignite).context().components().stream()
            .filter(c -> c instanceof DiscoveryNodeValidationProcessor).count();

        assertEquals(1, validators);
        assertTrue(((IgniteEx)ignite).context().components().stream()
            .anyMatch(c -> c instanceof GridEntDiscoveryNodeValidationProcessor));
    }
}
