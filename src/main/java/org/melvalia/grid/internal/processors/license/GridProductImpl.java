package org.melvalia.grid.internal.processors.license;

import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.melvalia.grid.GridProduct;
import org.melvalia.grid.internal.GridGainPluginProvider;
import org.melvalia.grid.internal.util.GridGainProperties;
import org.melvalia.grid.product.ProductLicense;
import org.melvalia.grid.product.ProductLicenseException;

/**
 * The product of a node whose licence has been loaded.
 */
public class GridProductImpl implements GridProduct {
    /** Kernal context. */
    private final GridKernalContext ctx;

    /** Licence processor. */
    private final LicenseProcessor licProc;

    /**
     * @param ctx Kernal context.
     * @param licProc Licence processor.
     */
    public GridProductImpl(GridKernalContext ctx, LicenseProcessor licProc) {
        this.ctx = ctx;
        this.licProc = licProc;
    }

    /** {@inheritDoc} */
    @Override public String version() {
        return GridGainProperties.get("gridgain.version");
    }

    /** {@inheritDoc} */
    @Override public String copyright() {
        return ctx.pluginProvider(GridGainPluginProvider.NAME).copyright();
    }

    /** {@inheritDoc} */
    @Override public ProductLicense license() {
        return licProc.license();
    }

    /** {@inheritDoc} */
    @Override public void updateLicense(String lic) throws ProductLicenseException {
        // A refused licence reaches the caller unchanged as the processor's
        // ProductLicenseException.
        licProc.updateLicense(lic);
    }

    /** {@inheritDoc} */
    @Override public long gracePeriodLeft() {
        return licProc.gracePeriodLeft();
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        // The version is not a field, so it is added explicitly under the name ver next to the
        // printed fields.
        return S.toString(GridProductImpl.class, this, "ver", version());
    }
}
