/*
 * Plug-in point for supplying a licence from somewhere other than the licence file. An
 * implementation reports its priority and whether it applies in the current environment, and
 * loadLicense returns an already parsed GridLicenseV2 or throws ProductLicenseException.
 */
package org.melvalia.grid.internal.processors.license;

import org.apache.ignite2.IgniteLogger;
import org.melvalia.grid.product.ProductLicenseException;

/**
 * A source of licences, found through {@code META-INF/services}. The licence processor tries the providers by
 * descending {@link #priority()} before the licence file.
 */
public interface LicenseProvider {
    /** @return Priority: higher is tried first. */
    public int priority();

    /** @return Whether this provider can provide a licence in the current environment. */
    public boolean canProvideLicense();

    /**
     * @param log Logger.
     * @return Licence.
     * @throws ProductLicenseException If the licence cannot be loaded.
     */
    public GridLicenseV2 loadLicense(IgniteLogger log) throws ProductLicenseException;

    /** @return Whether the licence's certificate signature must be verified (it must unless the source is trusted). */
    public default boolean requiresIntegrityVerification() {
        // True by default, so an implementation must override this for its licence to skip the
        // certificate signature check.
        return true;
    }
}
