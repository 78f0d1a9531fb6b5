package org.melvalia.grid.cache.dr;

/**
 * Reason why replication of a cache is paused.
 */
public enum CacheDrPauseReason {
    /** Paused on user request. */
    USER_REQUEST,

    /** Paused because a batch could not be processed by any sender hub. */
    BATCH_FAILED,

    /** Paused because no sender hub is available. */
    NO_SND_HUBS
}
