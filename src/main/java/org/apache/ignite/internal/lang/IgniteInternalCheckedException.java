/*
 * Checked error carrying a message and optionally a cause; IgniteInternalCheckedExceptionHandler
 * turns it into a 500 problem whose detail is only the message, never the cause.
 */
package org.apache.ignite.internal.lang;

/**
 * Checked internal error of a node, reported by the REST API as a server error.
 */
public class IgniteInternalCheckedException extends Exception {
    private static final long serialVersionUID = 0L;

    public IgniteInternalCheckedException(String msg) {
        super(msg);
    }

    public IgniteInternalCheckedException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
