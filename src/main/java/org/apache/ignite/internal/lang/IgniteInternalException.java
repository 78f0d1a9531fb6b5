/*
 * Unchecked counterpart of IgniteInternalCheckedException; IgniteInternalExceptionHandler answers
 * it with a 500 problem that carries only the message and drops any cause.
 */
package org.apache.ignite.internal.lang;

/**
 * Unchecked internal error of a node, reported by the REST API as a server error.
 */
public class IgniteInternalException extends RuntimeException {
    private static final long serialVersionUID = 0L;

    public IgniteInternalException(String msg) {
        super(msg);
    }

    public IgniteInternalException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
