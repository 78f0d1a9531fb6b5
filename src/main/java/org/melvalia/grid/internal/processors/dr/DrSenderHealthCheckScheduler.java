/*
 * Starts one background worker that sleeps for the configured health-check frequency, then submits
 * a task to the sender hub that calls onHealthCheck on every registered connection state
 * processor. Processors are added with add and kept in a copy-on-write list, so the submitted task
 * can iterate over it while others are added; stop clears the list. start and stop are
 * synchronized and return at once when the worker is already running or already absent.
 */
package org.melvalia.grid.internal.processors.dr;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.internal.IgniteInterruptedCheckedException;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.apache.ignite2.internal.util.worker.GridWorker;
import org.apache.ignite2.thread.IgniteThread;

/**
 * Runs the health check of every receiver hub connection at the configured frequency, as a task of the
 * sender hub worker.
 */
public class DrSenderHealthCheckScheduler {
    /** */
    private final DrProcessor proc;

    /** */
    private final IgniteLogger log;

    /** */
    private final Collection<DrSenderRemoteDataCenterNodeStateProcessor> procs = new CopyOnWriteArrayList<>();

    /** */
    private GridWorker worker;

    /** @param proc DR processor. */
    DrSenderHealthCheckScheduler(DrProcessor proc) {
        this.proc = proc;

        log = proc.context().log(DrSenderHealthCheckScheduler.class);
    }

    /** @param stateProc Connection state processor to check. */
    void add(DrSenderRemoteDataCenterNodeStateProcessor stateProc) {
        procs.add(stateProc);
    }

    /** Starts the checks. */
    synchronized void start() {
        if (worker != null)
            return;

        // Read once and passed to U.sleep as milliseconds; a change in the configuration takes
        // effect only at the next start.
        long freq = proc.ggConfig().getDrSenderConfiguration().getHealthCheckFrequency();

        worker = new GridWorker(proc.igniteInstanceName(), "dr-sender-health-check", log) {
            @Override protected void body() {
                while (!isCancelled()) {
                    try {
                        U.sleep(freq);
                    }
                    catch (IgniteInterruptedCheckedException ignored) {
                        // An interrupt during the sleep, such as the one from U.cancel in stop,
                        // ends the loop at once.
                        return;
                    }

                    try {
                        // The checks run as a sender hub task, not on this thread. If the submit
                        // fails, for example while the hub is stopping, that round is skipped and
                        // logged only at debug level.
                        proc.senderHub().submit(() -> {
                            for (DrSenderRemoteDataCenterNodeStateProcessor p : procs)
                                p.onHealthCheck();
                        });
                    }
                    catch (Exception e) {
                        if (log.isDebugEnabled())
                            log.debug("Health check is not scheduled: " + e);
                    }
                }
            }
        };

        new IgniteThread(worker).start();
    }

    /**
     * Stops the checks.
     *
     * @throws IgniteCheckedException If interrupted.
     */
    synchronized void stop() throws IgniteCheckedException {
        if (worker == null)
            return;

        // join waits until the worker thread ends, so worker is reset and the processors are
        // cleared only after no further rounds can be submitted from it.
        U.cancel(worker);
        U.join(worker);

        worker = null;

        procs.clear();
    }
}
