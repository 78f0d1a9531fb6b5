/*
 * Unchecked error whose message alone describes a migration request that cannot be done;
 * MigrateExceptionHandler answers it with status 400.
 */
package org.apache.ignite.internal.disaster.system.exception;

/**
 * A migration request that cannot be carried out as asked.
 */
public class MigrateException extends RuntimeException {
    private static final long serialVersionUID = 0L;

    public MigrateException(String msg) {
        super(msg);
    }
}
