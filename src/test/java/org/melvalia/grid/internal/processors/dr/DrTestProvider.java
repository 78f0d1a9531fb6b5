package org.melvalia.grid.internal.processors.dr;

import org.melvalia.grid.internal.GridGainPluginProvider;
import org.melvalia.grid.internal.GridPluginProcessorAdapter;
import org.melvalia.grid.internal.processors.license.GridEntLicenseProcessor;

/**
 * Test-only provider: the product provider with all its wiring, skipping only the licence processor's
 * start.
 */
public class DrTestProvider extends GridGainPluginProvider {
    /** {@inheritDoc} */
    @Override protected boolean skipStart(GridPluginProcessorAdapter proc) {
        return proc instanceof GridEntLicenseProcessor;
    }
}
