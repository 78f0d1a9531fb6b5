package org.melvalia.grid;

import org.melvalia.grid.product.ProductLicense;
import org.melvalia.grid.product.ProductLicenseException;

/**
 * The product a node runs: its version and licence.
 */
public interface GridProduct {
    /** @return Product version. */
    public String version();

    /** @return Copyright line. */
    public String copyright();

    /** @return The licence in force. */
    public ProductLicense license();

    /**
     * Replaces the licence in force, and its file, with the given one.
     *
     * @param lic Licence text (XML).
     * @throws ProductLicenseException If the licence is refused.
     */
    public void updateLicense(String lic) throws ProductLicenseException;

    /** @return Minutes of grace (burst) period left, -1 if none is running. */
    public long gracePeriodLeft();
}
