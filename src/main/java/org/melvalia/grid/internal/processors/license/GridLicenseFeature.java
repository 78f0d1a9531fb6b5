package org.melvalia.grid.internal.processors.license;

/**
 * Features a licence can enable.
 */
public enum GridLicenseFeature {
    /** Data centre replication. */
    DATA_REPLICATION,

    /** Security (authentication and authorization). */
    SECURITY,

    /** Snapshots. */
    SNAPSHOTS,

    /** Rolling upgrade. */
    ROLLING_UPGRADE
}
