package org.melvalia.grid.internal;

import org.melvalia.grid.internal.processors.license.GridEntLicenseProcessor;

/**
 * The product's plug-in provider, less the licence processor's start (no licence ships with the build). Tests pass it
 * through {@code IgniteConfiguration.setPluginProviders(...)}, which keeps Ignite from loading the product provider
 * from {@code META-INF/services} as well.
 */
public class TestGridGainPluginProvider extends GridGainPluginProvider {
    /** {@inheritDoc} */
    @Override protected boolean skipStart(GridPluginProcessorAdapter proc) {
        return proc instanceof GridEntLicenseProcessor;
    }
}
