/*
 * Checked exception a sender hub store raises when a new batch does not fit; the STOP overflow
 * mode refers to it for refusing that batch.
 */
package org.melvalia.grid.dr.store;

import org.apache.ignite2.IgniteCheckedException;

/**
 * The store has no room for a batch.
 */
public class DrSenderStoreOverflowException extends IgniteCheckedException {
    /** */
    private static final long serialVersionUID = 0L;

    /** @param msg Message. */
    public DrSenderStoreOverflowException(String msg) {
        super(msg);
    }

    /**
     * @param msg Message.
     * @param cause Cause.
     */
    public DrSenderStoreOverflowException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
