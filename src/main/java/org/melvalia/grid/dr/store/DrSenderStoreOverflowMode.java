package org.melvalia.grid.dr.store;

/**
 * What a full sender hub store does with a new batch.
 */
public enum DrSenderStoreOverflowMode {
    /** Refuse the new batch ({@link DrSenderStoreOverflowException}). */
    STOP,

    /** Drop the oldest batches to make room. */
    REMOVE_OLDEST
}
