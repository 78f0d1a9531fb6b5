/*
 * Wraps a fixed-size executor under a numeric IO policy id, so the communication layer can route
 * messages sent with that policy to these threads; the id also appears in the thread names as
 * dr-io- followed by the id. The executor is created in the constructor and lives until stop shuts
 * it down at once.
 */
package org.melvalia.grid.internal.processors.dr;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.apache.ignite2.plugin.extensions.communication.IoPool;
import org.apache.ignite2.thread.IgniteThreadFactory;

/**
 * Thread pool for one of the replication IO policies ({@link DrProcessor#DR_IO_POLICY},
 * {@link DrProcessor#DR_STREAMER_IO_POLICY}); every node registers both.
 */
public class DrIoPool implements IoPool {
    /** */
    private final byte id;

    /** */
    private final ExecutorService exec;

    /**
     * @param igniteInstanceName Ignite instance name.
     * @param id Policy.
     * @param threads Threads.
     */
    public DrIoPool(String igniteInstanceName, byte id, int threads) {
        this.id = id;

        // Executors.newFixedThreadPool throws IllegalArgumentException unless threads is positive.
        exec = Executors.newFixedThreadPool(threads, new IgniteThreadFactory(igniteInstanceName, "dr-io-" + id));
    }

    /** {@inheritDoc} */
    @Override public byte id() {
        return id;
    }

    /** {@inheritDoc} */
    @Override public ExecutorService executor() {
        return exec;
    }

    /** @param log Logger. */
    public void stop(IgniteLogger log) {
        U.shutdownNow(DrIoPool.class, exec, log);
    }
}
