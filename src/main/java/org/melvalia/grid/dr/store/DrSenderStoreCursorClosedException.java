/*
 * Checked exception that DrAbstractSenderStore's cursor throws from next() once it is closed or
 * the store was cleared after it opened; the caller must open a fresh cursor.
 */
package org.melvalia.grid.dr.store;

import org.apache.ignite2.IgniteCheckedException;

/**
 * The cursor was invalidated (the store was cleared); open a new one.
 */
public class DrSenderStoreCursorClosedException extends IgniteCheckedException {
    /** */
    private static final long serialVersionUID = 0L;

    /** @param msg Message. */
    public DrSenderStoreCursorClosedException(String msg) {
        super(msg);
    }

    /**
     * @param msg Message.
     * @param cause Cause.
     */
    public DrSenderStoreCursorClosedException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
