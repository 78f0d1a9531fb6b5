package org.melvalia.grid.internal.processors.license;

/**
 * Licence terms a node can violate.
 */
public enum LicenseField {
    /** Expiry date. */
    EXPIRE_DATE,

    /** Issue date (in the future). */
    ISSUE_DATE,

    /** Maintenance period (the release is newer than it allows). */
    MAINTENANCE_TIME,

    /** Maximum up-time. */
    MAX_UPTIME,

    /** Product version regular expression. */
    VERSION_REGEXP,

    /** Maximum number of CPUs. */
    MAX_CPUS,

    /** Maximum number of nodes. */
    MAX_NODES,

    /** Maximum number of hosts. */
    MAX_COMPUTERS,

    /** Client mode of the licensed nodes. */
    CLIENT_MODE,

    /** Attribute value of the licensed nodes. */
    ATTRIBUTE_VALUE
}
