package org.melvalia.grid.internal.processors.dr.fst;

/**
 * Local part of a full state transfer, run in the replication processor's state transfer pool.
 */
public interface StateTransferTask extends Runnable {
    /**
     * Cancels the task.
     */
    public void cancel();
}
