/*
 * Exposes a cache's replication manager as an MBean. Operations delegate to the manager, and each
 * metric getter takes a fresh metrics copy from it and reads one counter. No state is kept besides
 * the manager, so every call reflects the manager at that moment.
 */
package org.melvalia.grid.internal.processors.cache.dr;

import java.util.ArrayList;
import java.util.Collection;
import org.apache.ignite2.IgniteException;
import org.apache.ignite2.IgniteCheckedException;
import org.melvalia.grid.cache.dr.CacheDrMBean;
import org.melvalia.grid.cache.dr.CacheDrStatus;

/**
 * MBean of a replicated cache, backed by its replication manager.
 */
public class CacheDrMBeanAdapter implements CacheDrMBean {
    /** Manager. */
    private final GridGainCacheDrManager mgr;

    /**
     * @param mgr Manager.
     */
    public CacheDrMBeanAdapter(GridGainCacheDrManager mgr) {
        this.mgr = mgr;
    }

    /** {@inheritDoc} */
    @Override public void stop() {
        mgr.stopReplication();
    }

    /** {@inheritDoc} */
    @Override public void start() {
        mgr.startReplication();
    }

    /** {@inheritDoc} */
    @Override public void transferTo(String dataCenterIds) {
        Collection<Byte> ids = new ArrayList<>();

        // Accepts comma-separated IDs with optional spaces, so " 1, 2 " gives [1, 2]. A part that
        // is not a number, or lies outside -128..127, throws NumberFormatException before any
        // transfer starts.
        for (String id : dataCenterIds.split(","))
            ids.add(Byte.parseByte(id.trim()));

        try {
            // Blocks the MBean caller until the transfer future completes; sync is passed as
            // false, so the wait comes from get() here.
            mgr.startStateTransfer(ids, false).get();
        }
        catch (IgniteCheckedException e) {
            // MBean operations cannot throw the checked exception, so it is wrapped with the same
            // message.
            throw new IgniteException(e.getMessage(), e);
        }
    }

    /** {@inheritDoc} */
    @Override public boolean isPaused() {
        return mgr.drStatus().stopped();
    }

    /** {@inheritDoc} */
    @Override public String getPauseReason() {
        CacheDrStatus status = mgr.drStatus();

        // Returns the pause reason's enum name, or null when the status holds no reason.
        return status.reason() == null ? null : status.reason().name();
    }

    /** {@inheritDoc} */
    @Override public int getBatchesSent() {
        // Each getter fetches its own copy, so two getters called one after another may read
        // different moments.
        return mgr.metrics().drSendMetrics0().batchesSent();
    }

    /** {@inheritDoc} */
    @Override public long getEntriesSent() {
        return mgr.metrics().drSendMetrics0().entriesSent();
    }

    /** {@inheritDoc} */
    @Override public int getBatchesAcked() {
        return mgr.metrics().drSendMetrics0().batchesAcked();
    }

    /** {@inheritDoc} */
    @Override public long getEntriesAcked() {
        return mgr.metrics().drSendMetrics0().entriesAcked();
    }

    /** {@inheritDoc} */
    @Override public int getBatchesFailed() {
        return mgr.metrics().drSendMetrics0().batchesFailed();
    }

    /** {@inheritDoc} */
    @Override public long getEntriesFiltered() {
        return mgr.metrics().drSendMetrics0().entriesFiltered();
    }

    /** {@inheritDoc} */
    @Override public long getEntriesReceived() {
        CacheDrReceiverMetricsAdapter rcv = mgr.metrics().drReceiveMetrics0();

        // Returns 0 when the cache keeps no receiver metrics.
        return rcv == null ? 0 : rcv.entriesReceived();
    }

    /** {@inheritDoc} */
    @Override public int getQueuedKeysCount() {
        return mgr.queuedKeysCount();
    }

    /** {@inheritDoc} */
    @Override public int getSenderHubsCount() {
        return mgr.senderHubsCount();
    }

    /** {@inheritDoc} */
    @Override public long getStateTransferThrottle() {
        return mgr.getStateTransferThrottle();
    }

    /** {@inheritDoc} */
    @Override public void setStateTransferThrottle(long throttle) {
        mgr.setStateTransferThrottle(throttle);
    }
}
