package org.melvalia.grid.internal.processors.license;

import org.jetbrains.annotations.Nullable;
import org.melvalia.grid.GridProduct;
import org.melvalia.grid.product.ProductLicense;
import org.melvalia.grid.product.ProductLicenseException;

/**
 * Licence processor: loads and checks the licence the node runs with.
 */
public interface LicenseProcessor {
    /**
     * Replaces the licence in force, and its file, with the given one.
     *
     * @param licTxt Licence text (XML).
     * @throws ProductLicenseException If the licence is refused.
     */
    public void updateLicense(String licTxt) throws ProductLicenseException;

    /** @return The licence in force. */
    public @Nullable ProductLicense license();

    /** @return Minutes of grace (burst) period left, -1 if none is running. */
    public long gracePeriodLeft();

    /** @return The product, {@code null} before the processor has started. */
    public GridProduct product();
}
