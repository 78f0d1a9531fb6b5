/*
 * Stands in for the product's plug-in provider in tests so that nodes can start without a licence.
 * start and onIgniteStart walk processors() in order and forward each call to every processor
 * except the licence processor. The licence processor stays in the list, so tests can still find
 * it there, but it never starts and never refuses the node.
 */
package org.melvalia.grid.internal;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.plugin.PluginContext;
import org.melvalia.grid.internal.processors.license.GridEntLicenseProcessor;

/**
 * The product's plug-in provider, with {@link #start} and {@link #onIgniteStart} overridden to drive every processor
 * of {@link #processors()} but the licence processor (no licence ships with the build). Tests pass it through
 * {@code IgniteConfiguration.setPluginProviders(...)}, which keeps Ignite from loading the product provider from
 * {@code META-INF/services} as well.
 */
public class TestGridGainPluginProvider extends GridGainPluginProvider {
    /** {@inheritDoc} */
    @Override public void start(PluginContext ctx) throws IgniteCheckedException {
        for (GridPluginProcessorAdapter proc : processors()) {
            // Only the call is skipped; the processor remains in processors(), so index 0 is still
            // the licence processor.
            if (!(proc instanceof GridEntLicenseProcessor))
                proc.start();
        }
    }

    /** {@inheritDoc} */
    @Override public void onIgniteStart() throws IgniteCheckedException {
        for (GridPluginProcessorAdapter proc : processors()) {
            // The same processors as in start() get this call, so a processor that was never
            // started never receives onIgniteStart either.
            if (!(proc instanceof GridEntLicenseProcessor))
                proc.onIgniteStart();
        }
    }
}
