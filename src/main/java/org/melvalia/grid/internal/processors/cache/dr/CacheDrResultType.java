package org.melvalia.grid.internal.processors.cache.dr;

/**
 * Result of a replication batch sent to a sender hub.
 */
public enum CacheDrResultType {
    /** The batch was acknowledged by a sender hub. */
    ACKNOWLEDGED,

    /** The batch was not sent. */
    IGNORED,

    /** All sender hubs failed to process the batch. */
    FAILED
}
