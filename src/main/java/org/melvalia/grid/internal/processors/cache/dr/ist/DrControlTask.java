package org.melvalia.grid.internal.processors.cache.dr.ist;

/**
 * Control task run by the strictly ordered executor of the incremental replication manager.
 */
public interface DrControlTask {
    /**
     * @throws Exception If failed.
     */
    public void run() throws Exception;

    /** Called after a successful run. */
    public default void onDone() {
        // No-op.
    }

    /**
     * @param err Error.
     */
    public default void onError(Throwable err) {
        // No-op.
    }
}
