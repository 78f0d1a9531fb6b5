package org.melvalia.grid.internal.processors.license;

import java.io.IOException;

import org.apache.ignite2.IgniteLogger;
import org.melvalia.grid.product.ProductLicenseException;

/**
 * A licence source the licence processor trusts (no signature check), to reach the checks after loading. Active only
 * where a test lists it in {@code META-INF/services} of the context class loader and sets {@link #xml}.
 */
public class TestLicenseProvider implements LicenseProvider {
    /** Licence text to provide, {@code null} for none. */
    static volatile String xml;

    /** {@inheritDoc} */
    @Override public int priority() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override public boolean canProvideLicense() {
        return xml != null;
    }

    /** {@inheritDoc} */
    @Override public GridLicenseV2 loadLicense(IgniteLogger log) throws ProductLicenseException {
        try {
            return GridLicenseUtil.createXmlMapper().readValue(xml, GridLicenseV2Adapter.class);
        }
        catch (IOException e) {
            throw new ProductLicenseException("Test licence is unreadable.", null, e);
        }
    }

    /** {@inheritDoc} */
    @Override public boolean requiresIntegrityVerification() {
        return false;
    }
}
