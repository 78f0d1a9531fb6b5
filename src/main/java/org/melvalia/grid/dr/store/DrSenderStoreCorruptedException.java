/*
 * Checked IgniteCheckedException signalling that a sender store's kept bytes could not be read
 * back; both constructors pass their arguments straight to the parent.
 */
package org.melvalia.grid.dr.store;

import org.apache.ignite2.IgniteCheckedException;

/**
 * The store's data cannot be read back.
 */
public class DrSenderStoreCorruptedException extends IgniteCheckedException {
    /** */
    private static final long serialVersionUID = 0L;

    /** @param msg Message. */
    public DrSenderStoreCorruptedException(String msg) {
        super(msg);
    }

    /**
     * @param msg Message.
     * @param cause Cause.
     */
    public DrSenderStoreCorruptedException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
